/*
 * Screen that turns pasted share text into a link and a code, sends them to BdDhCodePresenter, and
 * shows the returned code for copying. Paste reads the clipboard's first item, puts the raw text
 * in one field, and splits it into the link and code fields by one of two text layouts. OK
 * requires both fields and checks the link against a fixed set of prefixes and host names before
 * sending. Once showDhCode runs, the paste area gives way to the copy area and OK only closes the
 * screen.
 */
package com.lanlerio.aqsh.ui.fun.bdwp;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

@Router("bd_wp_dhcode")
public class BdDhCodeActivity extends BaseActivity<BdDhCodePresenter> implements BdDhCodeView, View.OnClickListener {

    private View pasteLayout;
    private View copyLayout;
    private EditText bdUrlEdit;
    private EditText linkEdit;
    private EditText codeEdit;
    private TextView dhCodeText;
    private com.lanlerio.library.ui.widget.TextView okButton;

    /**
     * Set by showDhCode; it switches the OK button from sending to finishing.
     */
    private boolean resultShown;

    /**
     * A substring test: text containing the fixed share prefix, or any host that isTeraboxLink
     * knows, anywhere in it, passes.
     */
    private boolean isBaiduLink(String url) {
        return url.contains("https://pan.baidu.com/s/") || isTeraboxLink(url);
    }

    private void fillLinkFromText(String pasteString) {
        linkEdit.setText(pasteString.trim());
    }

    /**
     * Plain substring checks against a fixed list of host names, matched anywhere in the text.
     */
    private boolean isTeraboxLink(String text) {
        return text.contains("terabox.com") || text.contains("teraboxapp.com")
                || text.contains("tibibox.com") || text.contains("nephobox.com")
                || text.contains("momerybox.com") || text.contains("teraboxapp.com")
                || text.contains("terabox.app") || text.contains("1024tera.com");
    }

    @Override
    public void showDhCode(String dhCode) {
        dhCodeText.setText(dhCode);
        pasteLayout.setVisibility(View.GONE);
        copyLayout.setVisibility(View.VISIBLE);
        okButton.setText(R.string.ok);
        resultShown = true;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.bd_wp_dh_code_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_bd_dh_code;
    }

    @Override
    public BdDhCodePresenter getAction() {
        return new BdDhCodePresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();

        pasteLayout = findViewById(R.id.ll_paste);
        copyLayout = findViewById(R.id.ll_copy);

        findViewById(R.id.tv_paste).setOnClickListener(this);
        findViewById(R.id.tv_copy).setOnClickListener(this);

        bdUrlEdit = (EditText) findViewById(R.id.et_enter_bdurl);
        linkEdit = (EditText) findViewById(R.id.et_wp_link);
        codeEdit = (EditText) findViewById(R.id.et_wp_tqcode);

        okButton = (com.lanlerio.library.ui.widget.TextView) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        dhCodeText = (TextView) findViewById(R.id.tv_dh_code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_paste:
                String pasteString = readClipboardText(this.getContext());
                if (TextUtils.isEmpty(pasteString)) {
                    showShortToast(R.string.bd_wp_no_content);
                    return;
                }
                bdUrlEdit.setText(pasteString);
                // Text that names one of these hosts is split by scheme, spaces and colons; any
                // other text is split by the two fixed text markers further down.
                if (isTeraboxLink(pasteString)) {
                    if (pasteString.contains("https://")) {
                        pasteString = pasteString.trim();
                        int start = pasteString.indexOf("https://");
                        int end = pasteString.length();
                        String withoutScheme = pasteString.replace("https://", "");
                        LogHelper.info("pasteString:" + pasteString);
                        // A colon left after the scheme is removed means a code follows. The link
                        // runs from the scheme to the first space, and the code is what follows
                        // the last colon, with colons and spaces removed and cut to four
                        // characters. For text ending "...abc code: ab12cd", the code becomes
                        // "ab12".
                        if (withoutScheme.contains(":")) {
                            String link;
                            String code;
                            try {
                                link = pasteString.substring(start, pasteString.indexOf(" ")).trim();
                                code = pasteString.substring(pasteString.lastIndexOf(":"), end).trim().replace(":", "").replace(" ", "");
                                if (code.length() > 4) {
                                    code = code.substring(0, 4);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                fillLinkFromText(pasteString);
                                return;
                            }
                            linkEdit.setText(link);
                            codeEdit.setText(code);
                        } else {
                            // No code is present, so the link is everything from the scheme to the
                            // end.
                            String link = pasteString.substring(start, end).trim();
                            linkEdit.setText(link);
                        }
                    } else {
                        linkEdit.setText(pasteString.trim());
                    }
                } else {
                    // In the marker layout, the link is the text between the first and second
                    // markers and the code is the rest after the second marker, cut to four
                    // characters. Without the second marker, everything after the first is the
                    // link. Trimming runs before each marker is removed, so a space right after a
                    // marker can remain; the OK handler trims both fields when it reads them.
                    if (pasteString.contains("\u94fe\u63a5:")) {
                        String pasteString2 = pasteString;
                        int start2 = pasteString2.indexOf("\u94fe\u63a5:");
                        int end2 = pasteString2.length();
                        if (pasteString2.contains("\u63d0\u53d6\u7801:")) {
                            int tqcodeIndex = pasteString2.indexOf("\u63d0\u53d6\u7801:");
                            String link2 = pasteString2.substring(start2, tqcodeIndex).trim().replace("\u94fe\u63a5:", "");
                            String tqcode = pasteString2.substring(tqcodeIndex, end2).trim().replace("\u63d0\u53d6\u7801:", "");
                            if (tqcode.length() > 4) {
                                tqcode = tqcode.substring(0, 4);
                            }
                            linkEdit.setText(link2);
                            codeEdit.setText(tqcode);
                        } else {
                            String link2 = pasteString2.substring(start2, end2).trim().replace("\u94fe\u63a5:", "");
                            linkEdit.setText(link2);
                        }
                    } else {
                        linkEdit.setText(pasteString.trim());
                    }
                }
                break;
            case R.id.tv_copy:
                try {
                    // A failed copy is caught and reported by a toast instead of ending the
                    // screen.
                    DeviceUtils.copyToClipboard(dhCodeText.getText().toString());
                    showShortToast(R.string.copy_success);
                } catch (Exception e) {
                    e.printStackTrace();
                    showShortToast(R.string.copy_fail);
                }
                break;
            case R.id.btn_ok:
                // After a code has been shown, OK only closes the screen and sends nothing.
                if (resultShown) {
                    finish();
                    return;
                }
                String link = linkEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                // Both fields must be non-empty after trimming before the link format is checked.
                if (TextUtils.isEmpty(link) || TextUtils.isEmpty(code)) {
                    showShortToast(R.string.bd_wp_not_empty);
                    return;
                }
                if (isBaiduLink(link)) {
                    mAction.requestDhCode(link, code);
                    return;
                } else {
                    showShortToast(R.string.error_format);
                    return;
                }
            default:
                break;
        }
    }

    public String readClipboardText(Context context) {
        String lable = "";
        String text = "";
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        // With no clip the result is an empty string, which the paste handler reports as no
        // content.
        if (!clipboardManager.hasPrimaryClip()) {
            return "";
        }
        ClipData clipData = clipboardManager.getPrimaryClip();
        ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();
        // The label is read only for the log line below.
        CharSequence label = clipDescription.getLabel();
        if (label != null) {
            lable = label.toString();
        }
        // Only the first item is used; an item without text leaves the result empty.
        ClipData.Item item = clipData.getItemAt(0);
        CharSequence charSequence = item.getText();
        if (charSequence != null) {
            text = charSequence.toString();
        }
        LogHelper.info("剪切板内容lable:"+lable+"text:"+text);
        return text;
    }
}
