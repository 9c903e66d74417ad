/*
 * Holds one tab's title and drawable resource ids in public mutable fields and returns them
 * through the TabEntity getters. The constructor fills only the title, selected and unselected
 * icons, so the secondary selected and indicator icons stay 0 unless assigned directly.
 */
package com.lanlerio.common.tabLayout.entity;

import com.lanlerio.common.tabLayout.listener.TabEntity;

public class SimpleTabEntity implements TabEntity {
	public String title;
	public int selectedIcon;
	public int secondarySelectedIcon;
	public int unselectedIcon;
	public int indicatorIcon;
	
	public SimpleTabEntity (String title, int selectedIcon, int unselectedIcon) {
		this.title = title;
		this.selectedIcon = selectedIcon;
		this.unselectedIcon = unselectedIcon;
	}

	@Override
	public int getSelectedIcon() {
		return selectedIcon;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int getSecondarySelectedIcon() {
		return secondarySelectedIcon;
	}

	@Override
	public int getUnselectedIcon() {
		return unselectedIcon;
	}
	
	@Override
	public int getIndicatorIcon() {
		return indicatorIcon;
	}

}
