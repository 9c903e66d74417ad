/*
 * Adds or edits one phone-book entry for the app's current device, picking its presenter and
 * layout by device type (TbFive, TbThreeOrFour, others). A PARAM id above zero makes onCreate ask
 * the presenter to load the entry, which comes back through onTelBookDeleted or onContactDeleted
 * to fill the form. The contact picker, the camera and the document picker fill the name, the
 * number and the icon. Camera or document crops set cropUri in takeSuccess, and resolveImageFile
 * later turns cropUri or captureUri into the file to upload. The OK button validates the form and
 * sends either a TelBookX save or a Contact save, and onTelBookUpdated returns the entry to the
 * caller.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.github.mzule.activityrouter.annotation.Router;
import com.jph.takephoto.model.TResult;
import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.TelBookX;
import com.lanlerio.aqsh.image.ui.ActionSheet;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseTakePhotoActivity;
import com.lanlerio.aqsh.ui.fun.deviceinfo.relation.RelationItem;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.utils.image.ImageCompressor;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@Router(value = {"device/editPhoneBook"}, intParams = "PARAM")
@RuntimePermissions
public class PhoneBookEditActivity extends BaseTakePhotoActivity<PhoneBookActionCallback> implements ContactEditCallback, View.OnClickListener {

    private ImageView iconView;
    private EditText phoneEdit;
    private PhoneBookHeadPicker iconPicker;
    private EditText nameEdit;
    private Uri cropUri;

    // Entry id from the PARAM extra; the default of -1, like 0, means a new entry is being added.
    private int phoneBookId = -1;
    // Set to 1 here and not reassigned in this class, so the nickname check in onClick always runs
    // and presenters always receive 1.
    private int contactType = 1;
    private Contact contact;
    private TelBookX telBook;
    // One-based role icon index sent with TelBookX saves; 0 means no built-in role icon is chosen.
    private int iconIndex = 0;
    private Uri captureUri;

    // With a null entry or a null path the URL is null, so only the placeholder or error drawable
    // is shown.
    private void loadTelBookIcon(TelBookX telBook) {
        ImageLoader.ImageOptions imageOptions = ImageLoader.getInstance().newBuilder(this)
                .setUrl(telBook == null || telBook.path == null ? null : ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), getApp().getCurrentDevice().did, telBook.path));
        String signature = "";
        if (telBook != null) {
            String time = telBook.upload_time == null ? "" : telBook.upload_time;
            // The signature changes whenever the upload time changes, so a replaced photo is not
            // served from the memory cache; for example, id 12 with a null upload_time gives "12".
            signature = telBook.id + time;
        }
        // The session cookie is sent as a header so the download URL is fetched with the user's
        // login, and the disk cache is off.
        imageOptions.setSignature(signature)
                .setHeaders(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                .setErrorRes(R.drawable.phone_book_icon_role_other)
                .setPlaceholder(R.drawable.phone_book_icon_role_other)
                .setDiskCache(false)
                .into(iconView);
    }


    @NeedsPermission({"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"})
    public void takePhotoWithPermission() {
        pickImageFromCamera();
    }

    @NeedsPermission({"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"})
    public void pickImageWithPermission() {
        pickImageFromCamera();
    }


    @OnPermissionDenied({"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void onCameraPermissionDenied() {
        showShortToast(R.string.permission_has_been_denied);
    }

    @OnPermissionDenied({"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"})
    void onMediaPermissionDenied() {
        showShortToast(R.string.permission_has_been_denied);
    }


    // 删除该 uri 对应的内容
    private void deleteImageUri(Context mContext, Uri imageUri) {
        ContentResolver resolver = mContext.getContentResolver();
        resolver.delete(imageUri, null, null);
    }


    // Builds <head image dir>/<device did>/<millis>.jpg as the crop output, creates its parent
    // folders when missing, then lets the user pick an image to crop; the result arrives in
    // takeSuccess.
    private void pickImageFromDocuments() {
        String fileFullName = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s%4$s"
                , StorageUtils.getAppDirectory(getContext(), "DEVICE_HEADIMG_DIR_KEY")
                , getApp().getCurrentDevice().did
                , System.currentTimeMillis()
                , ".jpg");

        File file = new File(fileFullName);
        if(!file.getParentFile().exists()){
            if (file.getParentFile().mkdirs()) {
                LogHelper.print("-----------文件夹创建成功------------");
            }
        }
        //图片地址
        Uri uri = Uri.fromFile(file);
        configureCompress(takePhoto);
        configureOptions(takePhoto);
        //打开图库
        takePhoto.onPickFromDocumentsWithCrop(uri, createCropOptions());
    }


    @Override
    public PhoneBookActionCallback getAction() {
        if (isLimitedPhoneBook(getApp().getCurrentDevice())) {
            return new TelBookXPresenter(this);
        }
        return new PhoneBookPresenter2(this);
    }


    @NeedsPermission("android.permission.READ_CONTACTS")
    public void pickContactWithPermission() {
        LogHelper.info("--------------读取联系人----------------");
        DeviceUtils.pickContact(this, 1101);
    }


    @OnShowRationale({"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void showCameraRationale(final PermissionRequest request) {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.tip_permission_carmera1)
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PhoneBookPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnPermissionDenied("android.permission.READ_CONTACTS")
    void onContactsPermissionDenied() {
        showShortToast(R.string.permission_has_been_denied);
    }


    @OnShowRationale({"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"})
    void showMediaRationale(final PermissionRequest request) {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.tip_permission_carmera1)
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

    // 压缩图片文件，压缩后仍大于 15KB 时返回 null
    private File compressImageFile(String path) {
        // Whatever the compressor returns is checked again below, so a file that is still too
        // large is dropped rather than uploaded.
        File file = ImageCompressor.compressImageFile(path, 15L, 350, 450);

        if (file == null) {
            return null;
        }

        // Integer division truncates the size to whole kilobytes: 15,999 bytes gives 15 and is
        // kept, while 16,384 bytes gives 16 and is rejected.
        long fileSize = file.length() / 1024;
        if (fileSize > 15) {
            LogHelper.info("compressed size:" + fileSize);
            return null;
        }
        return file;
    }

    private void showPhoneNumbers(final String[] phoneNumbers) {
        // onActivityResult only calls this with more than one number, so the toast covers direct
        // calls with null, empty or single-entry arrays.
        if (phoneNumbers == null || phoneNumbers.length <= 1) {
            showShortToast(getString(R.string.contact_no_data));
        } else {
            PhoneSelectDialog dialog = new PhoneSelectDialog(this, phoneNumbers, new PhoneSelectDialog.OnPhoneNumberSelectListener() {
                @Override
                public void onPhoneNumberSelected(int position) {
                    // The chosen number replaces whatever is in the phone field.
                    PhoneBookEditActivity.this.phoneEdit.setText(phoneNumbers[position]);
                }
            });
            dialog.show();
        }
    }

    // With value 0 the caller gets a bare RESULT_OK; any other value puts the entry on the
    // launching intent under PARAM2 so the caller can update its list.
    private void finishWithResult(int value, TelBookX telBook) {
        if (value == 0) {
            setResult(RESULT_OK);
            finish();
        } else {
            Intent intent = getIntent();
            intent.putExtra("PARAM2", telBook);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onTelBookUpdated(TelBookX telBook, String message) {
        showShortToast(message);
        // Passes 1, so the updated entry travels back under PARAM2.
        finishWithResult(1, telBook);
    }


    // In edit mode the entry, the resolved image file (or null) and iconIndex go to
    // onTelBookSaved; otherwise the contact and contactType go to onContactSaved.
    private void submitPhoneBook(boolean isEdit, String name, String number, boolean isUploadIcon) {
        if (isEdit) {
            showLoadingDialog(R.string.command_sending);
            File file = resolveImageFile();
            mAction.onTelBookSaved(telBook, getApp().getCurrentDevice(), file, name, number, iconIndex);
        } else {
            showLoadingDialog(R.string.command_sending);
            mAction.onContactSaved(contact, getApp().getCurrentDevice(), contactType, name, number);
        }
    }

    // Prefers the cropped image, which is used as is. Otherwise a captured image is copied into
    // the capture folder under a new millisecond name and compressed. Null comes back when neither
    // URI is set, the copy fails, the compressed file is over 15 KB or the crop path throws.
    private File resolveImageFile() {
        if (cropUri != null) {
            try {
                String filePath = cropUri.getPath();
                LogHelper.info("path:" + filePath);
                return new File(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (captureUri != null) {
            String path = StorageUtils.getPathFromUri(getContext(), captureUri);
            String filePath = StorageUtils.getAppDirectory(getContext(), "CAPTURE_DIR_KEY") + File.separator + System.currentTimeMillis() + ".jpg";
            LogHelper.info("filePath:" + filePath);
            if (StorageUtils.copyFile(path, filePath)) {
                return compressImageFile(filePath);
            }
        }
        return null;
    }

    @Override
    public boolean showDialogAdv() {
        return false;
    }

    // Same path scheme as pickImageFromDocuments, <head image dir>/<device did>/<millis>.jpg, but
    // opens the camera with crop; the cropped result also arrives in takeSuccess.
    private void pickImageFromCamera() {
        String fileFullName = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s%4$s",
                StorageUtils.getAppDirectory(getContext(), "DEVICE_HEADIMG_DIR_KEY"),
                getApp().getCurrentDevice().did,
                System.currentTimeMillis(),
                ".jpg");
        File file = new File(fileFullName);
        if(!file.getParentFile().exists()){
            if (file.getParentFile().mkdirs()) {
                LogHelper.print("-----------文件夹创建成功------------");
            }
        }
        //图片地址
        Uri uri = Uri.fromFile(file);
        configureCompress(takePhoto);
        configureOptions(takePhoto);
        //打开相机
        takePhoto.onPickFromCaptureWithCrop(uri, createCropOptions());
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public int getLayoutId() {
        // TbFive devices use the second edit layout, which also carries the clickable icon group
        // bound in initViews.
        if (isPhoneBookSupported(getApp().getCurrentDevice())) {
            return R.layout.act_phone_book_edit2;
        }
        return R.layout.act_phone_book_edit;
    }

    @Override
    public void onTelBookDeleted(TelBookX telBook) {
        this.telBook = telBook;
        if (telBook != null) {
            nameEdit.setText(telBook.name);
            phoneEdit.setText(this.telBook.tel);

            // A positive path_type names a built-in role icon, and getRoleIconRes takes it
            // zero-based: path_type 3 sets iconIndex 3 and shows getRoleIconRes(2). Otherwise the
            // uploaded photo is downloaded.
            if (telBook.path_type > 0) {
                iconIndex = telBook.path_type;
                iconView.setImageResource(AppHelper.getRoleIconRes(telBook.path_type - 1));
            } else {
                loadTelBookIcon(telBook);

            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        findViewById(R.id.btn_ok).setOnClickListener(this);
        View editButton = findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);

        findViewById(R.id.btn_pick).setOnClickListener(this);
        // The edit button is made visible only for TbThreeOrFour and TbFive devices.
        if (isLimitedPhoneBook(getApp().getCurrentDevice())) {
            editButton.setVisibility(View.VISIBLE);
        }
        nameEdit = findViewById(R.id.et_name);
        // Non-TbFive layouts hint the name with the device nickname; any exception while
        // formatting is caught and the layout's own hint stays.
        if (!isPhoneBookSupported(getApp().getCurrentDevice())) {

            try {
                nameEdit.setHint(getString(R.string.phone_book_edit_name_format,
                        StringHelper.ellipsize(getApp().getCurrentDevice().nickname)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        phoneEdit = findViewById(R.id.et_phone);
        iconView = findViewById(com.bytedance.R.id.icon);
        // TbFive starts with role 1 and its icon, matching the one-based iconIndex that the head
        // picker later updates.
        if (isPhoneBookSupported(getApp().getCurrentDevice())) {
            iconIndex = 1;
            iconView.setImageResource(R.drawable.icon_father_new);
            findViewById(R.id.group_icon).setOnClickListener(this);
        } else {
            iconView.setImageResource(R.drawable.phone_book_icon_role_other);
        }

        if (phoneEdit != null) {
            phoneEdit.setHint(R.string.act_phone_book_edit_add_tips1);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.info("dev requestCode =" + requestCode);
        // Request 101 handles a camera result tied to captureUri: a cancel deletes that content,
        // and success clears cropUri so resolveImageFile falls back to captureUri.
        if (requestCode == 101) {
            if (resultCode == RESULT_CANCELED) {
                deleteImageUri(getActivity(), captureUri);
                showShortToast(R.string.apply_cancel_take);
            } else {
                try {
                    cropUri = null;
                    showImageUri(captureUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Request 1101 is the contact pick started by pickContactWithPermission.
        if (requestCode == 1101 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            Uri contactData = data.getData();
            if (contactData == null) {
                return;
            }
            Cursor cursor = getContentResolver().query(contactData, null, null, null,
                    null);
            // A null cursor is reported with the contact permission message.
            if (cursor == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.permission_contact), Toast.LENGTH_SHORT).show();
                return;
            }
            int count = cursor.getCount();
            if (count < 1) {
                cursor.close();
                return;
            }
            if (cursor.isClosed()) {
                return;
            }
            String[] phones = DeviceUtils.readContactPhones(this, cursor);
            Map contactFields = DeviceUtils.readContactFields(this, cursor,
                    new String[]{"display_name"});
            LogHelper.print("--------读取的联系人信息： " + contactFields);
            // Spaces and hyphens are stripped from each number, so "555 01-23" becomes "5550123"
            // before it reaches the phone field.
            if (phones != null) {
                for (int i = 0; i < phones.length; i++) {
                    phones[i] = phones[i].replaceAll(" ", "");
                    phones[i] = phones[i].replaceAll("-", "");
                }
            }
            if (contactFields != null && contactFields.containsKey("display_name")) {
                nameEdit.setText((CharSequence) contactFields.get("display_name"));
            }
            // The cursor is closed once both reads are done and before any dialog opens.
            if (!cursor.isClosed()) {
                cursor.close();
            }
            // One number goes straight into the field and several open a chooser; with none, the
            // field stays empty because btn_pick cleared it.
            if (phones != null && phones.length > 0) {
                if (phones.length == 1) {// 直接赋值
                    phoneEdit.setText(phones[0]);
                } else {// 弹出一个选择的列表
                    showPhoneNumbers(phones);
                }
            }

        }
    }

    private boolean isPhoneBookSupported(Device device) {
        return DeviceStatusUtils.isTbFive(device);
    }

    private boolean isLimitedPhoneBook(Device device) {
        return DeviceStatusUtils.isTbThreeOrFour(device) || isPhoneBookSupported(device);
    }

    private void showImageUri(Uri outputUri) {
        ImageLoader.getInstance().newBuilder(this)
                .setUri(outputUri)
                .setErrorRes(R.drawable.phone_book_icon_role_other)
                .setPlaceholder(R.drawable.phone_book_icon_role_other)
                .setDiskCache(false)
                .into(iconView);
    }

    @Override
    public void onClick(View v) {
        // btn_edit and group_icon share one handler whose behaviour depends on the device type.
        switch (v.getId()) {
            case R.id.btn_edit:
            case R.id.group_icon: {
                Device device = getApp().getCurrentDevice();
                if (isPhoneBookSupported(device)) {
                    // The picker is built once and opened on iconIndex - 1, so with the default
                    // iconIndex 1 it starts on position 0.
                    if (iconPicker == null) {
                        iconPicker = new PhoneBookHeadPicker(this, iconIndex - 1);
                        iconPicker.setListener(new PhoneBookHeadPicker.OnHeadSelectedListener() {
                            @Override
                            public void onSelected(int position) {
                                // Stored one-based and capped at 5: position 6 gives 7, saved as
                                // 5, while the shown icon still comes from position 6.
                                iconIndex = position + 1;
                                if (iconIndex > 5) {
                                    iconIndex = 5;
                                }
                                iconView.setImageResource(AppHelper.getRoleIconRes(position));
                            }
                        });
                    }
                    iconPicker.show(getActivity().getWindow().getDecorView());
                } else if (isLimitedPhoneBook(device)) {
                    ActionSheet dialog = new ActionSheet(getContext())
                            .createDialog()
                            .addItem(getString(R.string.apply_take), ActionSheet.SheetColor.THEME, new ActionSheet.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    if (AppHelper.isAndroid13Plus()) {
                                        PhoneBookPermissions.requestMediaPermissions(PhoneBookEditActivity.this);
                                    } else {
                                        PhoneBookPermissions.requestStoragePermissions(PhoneBookEditActivity.this);
                                    }

                                }
                            })
                            .addItem(getString(R.string.apply_pike), ActionSheet.SheetColor.THEME, new ActionSheet.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    pickImageFromDocuments();
                                }
                            });
                    dialog.setCancelable(false).show();
                } else {
                    // Other devices pick a relation type, starting from the one matching the
                    // current name. Type 13 only resets the icon to the generic role and keeps the
                    // typed name, while any other type replaces both name and icon.
                    RelationItem relationItem = RelationItem.fromName(this, nameEdit.getText().toString());
                    RelationUtils.show2(getSupportFragmentManager(), relationItem.type, new RelationUtils.OnRelationTypeSelectedListener() {
                        @Override
                        public void onRelationTypeSelected(int type) {
                            if (type != 13) {
                                RelationItem relationItem = RelationItem.ofType(type);
                                PhoneBookEditActivity.this.nameEdit.setText(relationItem.nameRes);
                                PhoneBookEditActivity.this.iconView.setImageResource(relationItem.iconRes);
                            } else {
                                PhoneBookEditActivity.this.iconView.setImageResource(R.drawable.phone_book_icon_role_other);
                            }
                        }
                    });

                }

                break;
            }
            case R.id.btn_ok: {
                // On TbThreeOrFour and TbFive devices the form is always sent in edit mode, so it
                // reaches onTelBookSaved with the resolved image and iconIndex.
                if (isLimitedPhoneBook(getApp().getCurrentDevice())) {
                    String name = nameEdit.getText().toString();
                    String phone = phoneEdit.getText().toString();
                    if (contactType == 1 && !StringHelper.isValidNickname(name)) {
                        showShortToast(R.string.phone_name_format_error);
                        return;
                    }
                    // A number passes if either the phone-number check or the code check accepts
                    // it.
                    if (!StringHelper.isValidPhoneNumber(phone) && !StringHelper.isValidCode(phone)) {
                        showShortToast(R.string.temp_new_temp_phone_num);
                        return;
                    }
                    if (isPhoneBookSupported(getApp().getCurrentDevice())) {
                        submitPhoneBook(true, name, phone, false);
                    } else {
                        submitPhoneBook(true, name, phone, false);
                    }
                } else {
                    String name = nameEdit.getText().toString();
                    String phone = phoneEdit.getText().toString();
                    if (contactType == 1 && !StringHelper.isValidNickname(name)) {
                        showShortToast(R.string.phone_name_format_error);
                        return;
                    }
                    if (!StringHelper.isValidPhoneNumber(phone) && !StringHelper.isValidCode(phone)) {
                        showShortToast(R.string.temp_new_temp_phone_num);
                        return;
                    }
                    showLoadingDialog(R.string.command_sending);
                    mAction.onContactSaved(contact, getApp().getCurrentDevice(), contactType, name, phone);
                }
                break;
            }

            case R.id.btn_pick: {
                // Both fields are cleared before the contact permission request, so values from a
                // previous entry never mix with the picked contact.
                phoneEdit.setText("");
                nameEdit.setText("");
                PhoneBookPermissions.requestContactsPermissions(this);
                break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate; a value above zero selects the edit title and loads the
        // entry, and anything else selects the add title with no load.
        phoneBookId = getIntent().getIntExtra("PARAM", -1);
        super.onCreate(savedInstanceState);
        if (phoneBookId > 0) {
            setTitleBarTitle(R.string.phone_book_edit1);
        } else {
            setTitleBarTitle(R.string.phone_book_add_title);
        }

        if (phoneBookId > 0) {
            mAction.onDeviceAction(getApp().getCurrentDevice(), contactType, phoneBookId);
        }
    }

    @OnShowRationale("android.permission.READ_CONTACTS")
    void showRationaleForRecord(final PermissionRequest request) {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.permission_read_contact)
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
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        LogHelper.info("dev 裁剪图片成功");
        // Uses the compressed path of the result image and stores it as cropUri, so
        // resolveImageFile uploads that file without compressing it again.
        if (result != null) {
            if (result.getImage() != null) {
                String imagePath = result.getImage().getCompressPath();
                cropUri = Uri.fromFile(new File(imagePath));
                showImageUri(cropUri);
            }
        }
    }


    @Override
    public void onContactDeleted(Contact contact) {
        this.contact = contact;
        if (contact != null) {
            nameEdit.setText(contact.name);
            phoneEdit.setText(this.contact.phone);
        }

    }
}
