/*
 * A time zone list entry with a name, GMT text and row type; items sort by name through
 * String.compareTo, which is case-sensitive.
 */
package com.lanlerio.aqsh.activity.temp;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class TimeZoneItem implements MultiItemEntity, Comparable<TimeZoneItem> {
	public String name;
	public String gmt;

	private int itemType;

	@Override
	public int compareTo(TimeZoneItem another) {
		return this.name.compareTo(another.name);
	}

	@Override
	public int getItemType() {
		return itemType;
	}
}
