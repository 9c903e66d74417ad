// Small replacement for lib_zxing's scanner screen: there is no camera scanner here. A code given in the
// starting intent (string extra "PARAM", e.g. from the route URL "...qrcode/qrcode?PARAM=...") is handed
// straight back; otherwise the user types the code. The result is RESULT_OK with the code in the
// string extra "PARAM" (RESULT_CANCELED on back).
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    public static final String RESULT_STRING = "PARAM";

    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent() != null ? getIntent().getStringExtra(RESULT_STRING) : null;
        if (!TextUtils.isEmpty(code)) {
            deliver(code);
            return;
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        codeInput = new EditText(this);
        codeInput.setSingleLine(true);
        codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        codeInput.setHint("QR code");
        layout.addView(codeInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typed = codeInput.getText().toString().trim();
                if (!typed.isEmpty()) {
                    deliver(typed);
                }
            }
        });
        layout.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void deliver(String code) {
        setResult(RESULT_OK, new Intent().putExtra(RESULT_STRING, code));
        finish();
    }
}
