/*
 * Screen for editing up to five SOS phone numbers of the current device, filling them from the
 * contact book, checking them and sending them through the SosAction presenter. The fields first
 * show a default Setting; onCreate then asks the presenter to load the real one, and it calls back
 * through showSetting, setDeviceId, showResponseMessage and showError. A contact pick runs
 * onClick, then pickContact, then SosContactsPermission, then readContactsWithPermission, then
 * onActivityResult, which maps the request code back to one field. The setting field holds the
 * object shown on screen, and saveSosNumbers writes the edited numbers into it.
 */
package com.lanlerio.aqsh.sos;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.PhoneSelectDialog;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
@Router("device/sos")
public class SOSActivity extends BaseActivity<SosAction> implements SosView, View.OnClickListener{

    //sos号码1
    private EditText sosNumberEdit1;
    //sos号码2
    private EditText sosNumberEdit2;
    //sos号码3
    private EditText sosNumberEdit3;
    //sos号码4
    private EditText sosNumberEdit4;
    //sos号码5
    private EditText sosNumberEdit5;

    /**
     * Each pick button has its own request code, so onActivityResult knows which of the five
     * fields gets the chosen number; the five values must stay distinct.
     */
    private int pickRequestCode1 = 1101;
    private int pickRequestCode2 = 1102;
    private int pickRequestCode3 = 1103;
    private int pickRequestCode4 = 1104;
    private int pickRequestCode5 = 1105;

    /**
     * Replaced by showSetting only when a non-null Setting arrives; saveSosNumbers writes into
     * whichever object is held at the time.
     */
    private Setting setting;

    /**
     * Row of the fifth number; initViews makes it visible only when DeviceStatusUtils.isSoTwo
     * accepts the current device.
     */
    private View sos5Layout;
    private TextView highServiceView;

    /**
     * Set by the presenter through setDeviceId; while it is empty the advanced-service entry is
     * hidden and cannot open the web page.
     */
    private String deviceId;

    @Override
    public String getTitleString() {
        return getString(R.string.setting_sos);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_sos;
    }

    @Override
    public SosAction getAction() {
        return new SosNumberPresenter(this);
    }


    @Override
    protected void initViews() {
        super.initViews();
        sosNumberEdit1 = (EditText) findViewById(R.id.edit_text1);
        sosNumberEdit2 = (EditText) findViewById(R.id.edit_text2);
        sosNumberEdit3 = (EditText) findViewById(R.id.edit_text3);
        sosNumberEdit4 = (EditText) findViewById(R.id.edit_text4);
        sosNumberEdit5 = (EditText) findViewById(R.id.edit_text5);

        sos5Layout = findViewById(R.id.ll_sos_5);

        TextView syncWechatView = (TextView) findViewById(R.id.tv_sync_wechat);
        highServiceView = (TextView) findViewById(R.id.lib_tv_right);
        highServiceView.setOnClickListener(this);
        String noteText = getString(R.string.sos_sync_wechat);

        SpannableString spannableString = new SpannableString(noteText);
        // Colors from character offset 12 to the end of the note, so the sos_sync_wechat text must
        // be at least 12 characters long or setSpan throws IndexOutOfBoundsException.
        spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(
                getResources(), R.color.libColorPrimary, getTheme())), 12, noteText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        syncWechatView.setText(spannableString);
        syncWechatView.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.tv_whats_sync_wechat).setOnClickListener(this);

        if(DeviceStatusUtils.isSoTwo(getApp().getCurrentDevice())){
            sos5Layout.setVisibility(View.VISIBLE);
            TextView tip1 = (TextView) findViewById(R.id.tv_tip1);
            // Replaces every "3" in the tip with "5", so a tip mentioning 3 numbers reads 5 on
            // devices that show the fifth row.
            String tip = getString(R.string.sos_tip1).replace("3","5");
            tip1.setText(tip);
        }


        findViewById(R.id.btn_pick1).setOnClickListener(this);
        findViewById(R.id.btn_pick2).setOnClickListener(this);
        findViewById(R.id.btn_pick3).setOnClickListener(this);
        findViewById(R.id.btn_pick4).setOnClickListener(this);
        findViewById(R.id.btn_pick5).setOnClickListener(this);


        // Built from the current device's did so the fields show defaults at once, before the
        // presenter's result reaches showSetting.
        setting = Setting.initDefaultSetting(getApp().getCurrentDevice().did);
        showSetting2(setting);
    }

    @Override
    public void showSetting(Setting setting) {
        // A null result is ignored, so the numbers already shown stay in place.
        if(setting != null){
            this.setting = setting;
            showSetting2(setting);
        }
    }

    /**
     * Copies all five numbers into the fields; a null Setting clears every field instead.
     */
    private void showSetting2(Setting setting){
        if(setting != null){
            sosNumberEdit1.setText(setting.sosNumber1);
            sosNumberEdit2.setText(setting.sosNumber2);
            sosNumberEdit3.setText(setting.sosNumber3);
            sosNumberEdit4.setText(setting.sosNumber4);
            sosNumberEdit5.setText(setting.sosNumber5);
        }
        else{
            sosNumberEdit1.setText(null);
            sosNumberEdit2.setText(null);
            sosNumberEdit3.setText(null);
            sosNumberEdit4.setText(null);
            sosNumberEdit5.setText(null);
        }
    }

    private void refreshHighService(){
        // The high-service query runs only when a value is stored under this preference key;
        // otherwise the right-hand title view stays hidden.
        String phone = PreferenceStore.getInstance(getContext()).getString("hsfyjfw");
        if(!TextUtils.isEmpty(phone)){
            mAction.queryHighService();
        }else{
            highServiceView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDeviceId(String deviceId){
        this.deviceId = deviceId;
        if(TextUtils.isEmpty(deviceId)){
            highServiceView.setVisibility(View.GONE);
        }else{
            highServiceView.setVisibility(View.VISIBLE);
            highServiceView.setText(R.string.sos_high_service);
        }
    }

    private void openHighServiceWeb(){

        // Appends the device id and the current device's nickname to the query string as given.
        String url="https://b.emergency.example/guardian/v1/web/emcy/h5?deviceUnionId=YOUR_UNION_ID&deviceId="+deviceId+"&deviceUser="+getApp().getCurrentDevice().nickname;

        LogHelper.debug("Hanor 拼接高级服务URL = "+url);

        // Resolves the router's web view screen and passes the page address and title as the URL
        // and TITLE extras.
        Intent intent = Routers.resolve(getContext(), "SecurityGuard://webView");
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", getString(R.string.sos_high_service));
        startActivity(intent);
    }

    private void saveSosNumbers() {

        String number1 = sosNumberEdit1.getText().toString();
        String number2 = sosNumberEdit2.getText().toString();
        String number3 = sosNumberEdit3.getText().toString();
        String number4 = sosNumberEdit4.getText().toString();
        String number5 = sosNumberEdit5.getText().toString();


        // Empty fields are allowed and skipped. Checks run in order from field 1 to 5 and stop at
        // the first bad one: with field 1 empty and field 2 set to "abc", field 2 gets the error,
        // fields 3 to 5 are not checked and nothing is sent.
        if(!TextUtils.isEmpty(number1) && !StringHelper.isValidPhoneNumber(number1)){
            sosNumberEdit1.setError(getString(R.string.format_error));
            return;
        }

        if(!TextUtils.isEmpty(number2) && !StringHelper.isValidPhoneNumber(number2)){
            sosNumberEdit2.setError(getString(R.string.format_error));
            return;
        }

        if(!TextUtils.isEmpty(number3) && !StringHelper.isValidPhoneNumber(number3)){
            sosNumberEdit3.setError(getString(R.string.format_error));
            return;
        }

        if(!TextUtils.isEmpty(number4) && !StringHelper.isValidPhoneNumber(number4)){
            // Fields 4 and 5 use the phone_format_error text, while fields 1 to 3 use
            // format_error.
            sosNumberEdit4.setError(getString(R.string.phone_format_error));
            return;
        }

        if(!TextUtils.isEmpty(number5) && !StringHelper.isValidPhoneNumber(number5)){
            sosNumberEdit5.setError(getString(R.string.phone_format_error));
            return;
        }

        // Reached only when every non-empty field passed; the loading message stays until the
        // presenter answers.
        showLoadingMsg(R.string.command_sending);
        setting.sosNumber1 = number1;
        setting.sosNumber2 = number2;
        setting.sosNumber3 = number3;
        setting.sosNumber4 = number4;
        // Field 5 is read and stored even when its row is hidden.
        setting.sosNumber5 = number5;

        // The Setting is changed in place before being passed to the presenter, so the held object
        // shows the new numbers even if the save later fails.
        mAction.saveSetting(getApp().getCurrentUser(), getApp().getCurrentDevice(), setting);
    }


    /**
     * 从通讯录选取电话号码
     */
    private void pickContact(int requestCode) {
        // SosContactsPermission handles the READ_CONTACTS check; the request code is passed along
        // so the pick result can be matched to a field.
        SosContactsPermission.requestContacts(this, requestCode);
    }




    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    public void readContactsWithPermission(int requestCode) {
        LogHelper.info("--------------读取联系人----------------");
        DeviceUtils.pickContact(this, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to SosContactsPermission so that it can go on to the picker or
        // to onContactDenied.
        SosContactsPermission.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnPermissionDenied(Manifest.permission.READ_CONTACTS)
    void onContactDenied() {
        showShortMessage(R.string.permission_has_been_denied);
    }

    @OnShowRationale(Manifest.permission.READ_CONTACTS)
    void showRationaleForRecord(final PermissionRequest request) {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.tip_permission_phone_book)
                .setPositiveButton(R.string.permission_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(com.jph.takephoto.R.string.permission_denied, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EditText numberEdit;
        LogHelper.info("requestCode ="+requestCode);
        // Cancelled picks or results without data are ignored, and request codes outside 1101 to
        // 1105 return before any contact query runs.
        if (resultCode == RESULT_OK && data != null) {
            if(requestCode == pickRequestCode1){
                numberEdit = sosNumberEdit1;
            }
            else if(requestCode == pickRequestCode2){
                numberEdit = sosNumberEdit2;
            }
            else if(requestCode == pickRequestCode3){
                numberEdit = sosNumberEdit3;
            }
            else if(requestCode == pickRequestCode4){
                numberEdit = sosNumberEdit4;
            }
            else if(requestCode == pickRequestCode5){
                numberEdit = sosNumberEdit5;
            }
            else{
                return;
            }
            Uri uri = data.getData();
            if (uri == null){
                return;
            }

            // A null cursor shows the contact permission message; an empty cursor is closed and
            // nothing changes.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.permission_contact), Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            if (cursor.getCount() < 1){
                cursor.close();
                return;
            }
            if (!cursor.isClosed()){
                // Reads the phone numbers while the cursor is still open, then logs the contact's
                // display_name from the same cursor.
                String[] phoneArray = DeviceUtils.readContactPhones(this, cursor);
                LogHelper.print("--------读取的联系人信息： "+DeviceUtils.readContactFields(this, cursor, new String[]{"display_name"}));
                if (phoneArray != null){
                    for (int i = 0; i < phoneArray.length; i++) {
                        // Removes spaces and then hyphens, so "555-01 23" becomes "5550123" before
                        // it is put in a field.
                        String phoneName = phoneArray[i].replaceAll(" ", "");
                        phoneArray[i] = phoneName.replaceAll("-", "");
                    }
                }
                // The cursor is closed once both reads are done, before any dialog opens.
                if (!cursor.isClosed()){
                    cursor.close();
                }
                if (phoneArray != null) {
                    if (phoneArray.length > 0) {
                        // One number goes straight into the field, several open a choice dialog,
                        // and an empty array changes nothing.
                        if (phoneArray.length == 1) {
                            numberEdit.setText(phoneArray[0]);
                        } else if (phoneArray.length > 1) {
                            showContactChoices(phoneArray, numberEdit);
                        }
                    }
                }
            }
        }
    }

    private void showContactChoices(final String[] choices, final EditText target) {
        // Only reached from onActivityResult with more than one number; any other input shows the
        // contact_no_data message instead.
        if(choices != null && choices.length > 1){
            PhoneSelectDialog phoneSelectDialog = new PhoneSelectDialog(this, choices, new PhoneSelectDialog.OnPhoneSelectedListener() {

                @Override
                public void onPhoneSelected(int phoneIndex) {
                    // The chosen index selects from the cleaned numbers, and the result is written
                    // to the field that started the pick.
                    target.setText(choices[phoneIndex]);
                }
            });

            phoneSelectDialog.show();
        }
        else{
            showShortMessage(getString(R.string.contact_no_data));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                saveSosNumbers();
                break;

            case R.id.btn_pick1:
                pickContact(pickRequestCode1);
                break;

            case R.id.btn_pick2:
                pickContact(pickRequestCode2);
                break;

            case R.id.btn_pick3:
                pickContact(pickRequestCode3);
                break;

            case R.id.btn_pick4:
                pickContact(pickRequestCode4);
                break;

            case R.id.btn_pick5:
                pickContact(pickRequestCode5);
                break;

            case R.id.lib_tv_right:
                // Opens the advanced-service page only when setDeviceId supplied an id; otherwise
                // the entry is hidden again.
                if(!TextUtils.isEmpty(deviceId)){
                    openHighServiceWeb();
                }else{
                    highServiceView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void showError(Throwable throwable) {
        // Shows the throwable's own message, so the text depends on where the failure came from.
        showShortMessage(throwable.getMessage());
    }

    @Override
    public void showResponseMessage(BaseResponse response) {
        // A status of 1 with the app language set to "tr" shows a fixed local text; every other
        // case shows the server's message.
        if(response.status == 1
                && AppUtils.isLanguage("tr",getContext())){
            showShortMessage("Ayarlandı");
        }
        else{
            showShortMessage(response.message);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the presenter to load and then find the setting for the current device, then checks
        // whether the high-service entry should be queried; replies come back through showSetting
        // and setDeviceId.
        mAction.loadSetting(getApp().getCurrentDevice());
        mAction.findSetting(getApp().getCurrentDevice());
        refreshHighService();
    }


}
