/*
 * Edits the love-heart reward count within 0..99 and submits it. heartCount starts from the
 * current user's redheart value. The plus and minus buttons step it within that range and write it
 * back into the edit text. afterTextChanged re-parses typed text into heartCount, so the buttons
 * step from what the field shows. The OK button passes the parsed, clamped value to
 * LoveHeartAction.modifyLoveHeart. Listeners are attached after super.onCreate, and the view
 * fields are used there directly, so they must already be bound by then.
 */
package com.lanlerio.aqsh.ui.fun.loveheart;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

@Router("device/loveBonus")
public class LoveHeartActivity extends BaseActivity<LoveHeartAction> implements View.OnClickListener, TextWatcher {

    EditText valueEdit;
    ImageView addButton;
    ImageView minButton;
    TextView okButton;

    /**
     * 爱心奖励数值
     */
    private int heartCount;

    /**
     * Sends the trimmed text, kept within 0..99. Empty or non-numeric input shows a toast and sends nothing.
     */
    private void submitValue() {
        valueEdit.clearFocus();
        String value = valueEdit.getText().toString().trim();

        int count;

        try {
            // Integer.valueOf throws for blank or non-digit text, so both cases reach the catch
            // and nothing is sent.
            count = Integer.valueOf(value);
        } catch (Exception e) {
            LogHelper.print(e);
            showShortToast(R.string.no_empty);
            return;
        }
        // Clamps the value, e.g. "120" becomes 99 and "-5" becomes 0.
        count = Math.max(Math.min(count, 99), 0);
        mAction.modifyLoveHeart(count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            int count = Integer.parseInt(s.toString());

            // Typing 150 sets heartCount to 99, but the field keeps showing 150 until a button
            // rewrites it.
            heartCount = Math.min(count, 99);
            heartCount = Math.max(heartCount, 0);
        } catch (Exception e) {
            // Unparsable text, including an empty field while the user clears it, resets
            // heartCount to 0, so the next plus press shows 1.
            heartCount = 0;
        }
    }

    @Override
    public LoveHeartAction getAction() {
        return new LoveHeartAction(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        valueEdit = findViewById(R.id.value);
        addButton = findViewById(R.id.btn_add);
        minButton = findViewById(R.id.btn_min);
        okButton = findViewById(R.id.btn_ok);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Puts the cursor after the initial value once the window is attached.
        valueEdit.setSelection(valueEdit.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                valueEdit.clearFocus();
                if (heartCount < 99)
                    ++heartCount;
                // setText fires afterTextChanged, which parses the same number back into
                // heartCount, so the field and the counter stay equal.
                valueEdit.setText(String.valueOf(heartCount));
                valueEdit.setSelection(valueEdit.getText().length());
                break;
            case R.id.btn_min:
                valueEdit.clearFocus();
                if (heartCount > 0)
                    --heartCount;
                valueEdit.setText(String.valueOf(heartCount));
                valueEdit.setSelection(valueEdit.getText().length());
                break;
            case R.id.btn_ok:
                submitValue();
                break;

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_love_heart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBarTitle(R.string.love_heart);
        addButton.setOnClickListener(this);
        minButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        valueEdit.addTextChangedListener(this);
        heartCount = getApp().getCurrentUser().getRedheart();
        // The watcher is already attached, so this setText also re-derives heartCount from the
        // text and clamps it to 0..99.
        valueEdit.setText(String.valueOf(heartCount));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
