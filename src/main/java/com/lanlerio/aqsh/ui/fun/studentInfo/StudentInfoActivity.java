/*
 * Form for a student's school, grade, class and name, filled from the server and sent back through
 * StudentInfoAction. Creating the action in getAction starts the load, and onStudentInfoLoaded
 * copies each non-empty returned field into its input. Every input drops a typed newline, is
 * capped at 30 characters, and reports edits to this activity. After each edit, the submit button
 * is enabled only while all four fields hold text.
 */
package com.lanlerio.aqsh.ui.fun.studentInfo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.TextView;
import com.lanlerio.securitysdk.response.StudentInfoResponse;

@Router("student_info")
public class StudentInfoActivity extends BaseActivity<StudentInfoAction> implements StudentInfoView, TextWatcher {


    EditText schoolInput, gradeInput, classInput, nameInput;
    TextView submitButton;

    /**
     * The filter returns "" to drop the insertion only when the inserted text is exactly a single
     * newline, for example the Enter key; null keeps the input. Pasted text such as "a\nb" passes
     * through unchanged.
     */
    public void applyInputFilter(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                if (source.toString().contentEquals("\n")) {

                    return "";
                } else {
                    return null;
                }
            }
        };
        // setFilters replaces any filters already on the field with this one and a 30-character
        // cap.
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(30)});
        // The same watcher serves all four fields. Because it is attached here, the setText calls
        // in onStudentInfoLoaded also trigger afterTextChanged.
        editText.addTextChangedListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_student_info;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.fun_student_info);
    }

    @Override
    protected void initViews() {

        super.initViews();

        schoolInput = (EditText) findViewById(R.id.et_school);
        gradeInput = (EditText) findViewById(R.id.et_grade);
        classInput = (EditText) findViewById(R.id.et_class);
        nameInput = (EditText) findViewById(R.id.et_name);



        submitButton = (TextView) findViewById(R.id.btn_ok);

        // Sends the current text of all four fields; the enabled state of the button is the only
        // check that none is empty.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mAction.saveStudentInfo(
                        schoolInput.getText().toString(),
                        gradeInput.getText().toString(),
                        classInput.getText().toString(),
                        nameInput.getText().toString()
                );
            }
        });

        applyInputFilter(schoolInput);
        applyInputFilter(gradeInput);
        applyInputFilter(classInput);
        applyInputFilter(nameInput);

    }

    @Override
    public StudentInfoAction getAction() {
        return new StudentInfoAction(this);
    }

    @Override
    public void onStudentInfoLoaded(StudentInfoResponse.DataEntity data) {
        closeDialog();
        // Null, which the action sends on failure or when there is no data, leaves the form
        // untouched.
        if (data != null) {
            // Empty server values are skipped, so they never clear text the user has already
            // typed.
            if (!TextUtils.isEmpty(data.school)) {
                schoolInput.setText(data.school);
            }
            if (!TextUtils.isEmpty(data.grade_name)) {
                gradeInput.setText(data.grade_name);
            }
            if (!TextUtils.isEmpty(data.class_name)) {
                classInput.setText(data.class_name);
            }
            if (!TextUtils.isEmpty(data.name)) {
                nameInput.setText(data.name);
            }
            hasEmptyField();
        }
    }

    /**
     * True if any field is empty; for example, with school, grade and class filled but name blank,
     * it returns true.
     */
    boolean hasEmptyField() {
        return TextUtils.isEmpty(schoolInput.getText()) ||
                TextUtils.isEmpty(gradeInput.getText()) ||
                TextUtils.isEmpty(classInput.getText()) ||
                TextUtils.isEmpty(nameInput.getText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after an edit in any of the four fields and keeps the button in step with
     * hasEmptyField.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (hasEmptyField()) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }
}
