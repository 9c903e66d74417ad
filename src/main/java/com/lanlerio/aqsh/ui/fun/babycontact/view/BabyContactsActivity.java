/*
 * Screen for editing a list of contact numbers, wired to BabyContactsPresenter, which reaches the
 * list and the submit button through the getters. On create it starts the contacts-permission
 * check through BabyContactsPermissions and forwards permission results back to it; the annotated
 * methods are the callbacks that helper invokes. When a picked contact comes back from another
 * activity, its numbers are read, stripped of spaces and hyphens, and then either applied directly
 * or offered in a chooser through the presenter.
 */
package com.lanlerio.aqsh.ui.fun.babycontact.view;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.module.fun.babycontact.presenter.BabyContactsPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.dawoodwatches.R;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@Router("device/babyContact")
@RuntimePermissions
public class BabyContactsActivity extends BaseActivity<BabyContactsPresenter> {
    RecyclerView contactList;
    Button submitButton;

    /**
     * Called by BabyContactsPermissions once READ_CONTACTS is already held or has just been
     * granted.
     */
    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    public void requestPermission(){

    }

    // Shown before the permission request; goes straight on to the request.
    @OnShowRationale(Manifest.permission.READ_CONTACTS)
    void showRationaleForRecord(PermissionRequest request) {
        request.proceed();
    }

    // User refused a read contacts permission
    @OnPermissionDenied(Manifest.permission.READ_CONTACTS)
    void onPermissionDenied() {
        // Also reached from PendingPermissionRequest.cancel and from a refused result when a
        // rationale may still be shown.
        showShortToast(R.string.permission_has_been_denied);
    }

    // User forbid ask again a read contacts permission
    @OnNeverAskAgain(Manifest.permission.READ_CONTACTS)
    void onNeverAskAgain() {
        // Reached when the request is refused and the system says no rationale should be shown,
        // which is how a permanent refusal appears.
        showShortToast(R.string.permission_has_been_denied);
    }

    @Override
    public boolean showDialogAdv() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_baby_contacts;
    }

    @Override
    public BabyContactsPresenter getAction() {
        return new BabyContactsPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        contactList = (RecyclerView) findViewById(R.id.baby_contacts_rv_contacts);
        submitButton = (Button) findViewById(R.id.submit);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result that carries an intent is handled; a cancelled pick does
        // nothing.
        if (resultCode == RESULT_OK && intent != null) {
            Uri data = intent.getData();
            Cursor query = getContentResolver().query(data, null, null, null, null);
            // At least one row must come back from the picked URI; a null or empty cursor skips
            // everything below.
            if (query != null && query.getCount() >= 1 && !query.isClosed()) {
                String[] readContactPhones = DeviceUtils.readContactPhones(this, query);
                if(readContactPhones!=null){
                    for (int i = 0; i < readContactPhones.length; i++) {
                        // Separators are removed, so for example "12 34-56" becomes "123456"
                        // before the presenter sees it.
                        readContactPhones[i] = readContactPhones[i].replaceAll(" ", "");
                        readContactPhones[i] = readContactPhones[i].replaceAll("-", "");
                    }
                }
                // The cursor is closed once the numbers are read and before the presenter is
                // called.
                if (!query.isClosed()) {
                    query.close();
                }
                if (readContactPhones != null && readContactPhones.length > 0) {
                    // A single number goes straight to the presenter; two or more are offered in a
                    // chooser. Either way requestCode is passed along unchanged.
                    if (readContactPhones.length == 1) {
                        mAction.updateContactPhone(requestCode, readContactPhones[0]);
                    } else {
                        mAction.showPhoneChooser(requestCode, readContactPhones);
                    }
                }
            }
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitleBarTitle(R.string.baby_contacts);
        BabyContactsPermissions.checkContactsPermission(BabyContactsActivity.this);
    }

    public void onRequestPermissionsResult(int i, @NonNull String[] strArr, @NonNull int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Without this forward, the permission flow started in onCreate would never reach its
        // callbacks.
        BabyContactsPermissions.handlePermissionResult(this, i, iArr);
    }

    public RecyclerView getContactList() {
        return contactList;
    }

    public Button getSubmitButton() {
        return submitButton;
    }

}
