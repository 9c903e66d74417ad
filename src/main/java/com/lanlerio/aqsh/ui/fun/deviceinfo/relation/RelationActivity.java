/*
 * Lets the user pick their relation to a device wearer from a four-column grid of preset relations
 * plus one custom entry, and returns the choice to the caller. The chosen type and name start from
 * saved state or the "PARAM"/"PARAM2" launch extras. Icon taps or the custom-name dialog change
 * them, and they are saved under the same keys on state loss. Every change goes through
 * refreshRelationText, which rebinds the grid so the chosen icon is fully opaque and the rest
 * dimmed, and rewrites the summary line. The OK button sends back RESULT_OK with the same two
 * extras, but only once a relation is chosen.
 */
package com.lanlerio.aqsh.ui.fun.deviceinfo.relation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgPromptDialog;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;

import app.text.span.SpanFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the "device/relation" route, taking an int "PARAM" (relation type) and a string
 * "PARAM2" (relation name), the same keys onCreate reads and submit writes back.
 */
@Router(intParams = "PARAM", stringParams = "PARAM2", value = {"device/relation"})
public class RelationActivity extends BaseActivity<RelationAction> implements RelationView {

    protected TextView rightText;
    private TextView relationText;

    private final List<RelationItem> relations = new ArrayList<>(13);

    private BaseQuickAdapter<RelationItem, BaseViewHolder> relationAdapter;

    private View okButton;

    // -1 means nothing is chosen; submit rejects it. For preset types selectedName holds the
    // localized name, and for type 13 it holds the user's own text.
    private int selectedType = -1;
    private String selectedName;

    @Override
    public int getLayoutId() {
        return R.layout.act_relation;
    }

    @Override
    public RelationAction getAction() {
        return new RelationPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        rightText = findViewById(R.id.tv_right);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.device_bind_relation_pick);
        // Saved state wins over the launch extras, so a choice made before recreation is not reset
        // to the value the caller passed in.
        if (savedInstanceState != null) {
            selectedType = savedInstanceState.getInt("PARAM", -1);
            selectedName = savedInstanceState.getString("PARAM2");
        } else {
            selectedType = getIntent().getIntExtra("PARAM", -1);
            selectedName = getIntent().getStringExtra("PARAM2");
        }
        relationText = findViewById(R.id.tv_relation);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // The list order is the grid order, four per row; type 13 goes last so the custom entry is
        // the final cell, shown with the generic "other" icon and name from RelationItem.ofType.
        relations.clear();
        relations.add(RelationItem.ofType(1));
        relations.add(RelationItem.ofType(2));
        relations.add(RelationItem.ofType(3));
        relations.add(RelationItem.ofType(4));
        relations.add(RelationItem.ofType(7));
        relations.add(RelationItem.ofType(8));
        relations.add(RelationItem.ofType(9));
        relations.add(RelationItem.ofType(11));
        relations.add(RelationItem.ofType(14));
        relations.add(RelationItem.ofType(15));
        relations.add(RelationItem.ofType(13));

        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        relationAdapter = new BaseQuickAdapter<RelationItem, BaseViewHolder>(R.layout.item_device_header, relations) {
            @Override
            protected void m(BaseViewHolder helper, RelationItem item) {
                helper
                        .w(R.id.label, item.nameRes)
                        .q(com.bytedance.R.id.icon, item.iconRes)
                        .v(R.id.label, item.type == selectedType)
                        .c(com.bytedance.R.id.icon);
                // Selection is shown by opacity alone: the item whose type equals selectedType
                // gets alpha 1.0 and the rest 0.4. With a custom name chosen, selectedType is 13,
                // so the "other" cell is the one highlighted.
                if (item.type == selectedType) {
                    helper.j(com.bytedance.R.id.icon).setAlpha(1.0f);
                } else {
                    helper.j(com.bytedance.R.id.icon).setAlpha(0.4f);
                }
            }
        };
        relationAdapter.U(new BaseQuickAdapter.h_2() {

            @Override
            public boolean a(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on the icon view are handled, and the position is bounds-checked
                // before it indexes relations.
                if (view.getId() == com.bytedance.R.id.icon) {
                    int relationType;
                    if (position >= 0 && position < relations.size()) {
                        RelationItem relationItem = ((RelationItem) relations.get(position));
                        relationType = relationItem.type;
                        // A preset sets the selection at once. Type 13 leaves the current
                        // selection unchanged until the dialog confirms valid text.
                        if (relationType != 13) {
                            selectedType = relationType;
                            selectedName = getString(relationItem.nameRes);
                            refreshRelationText();
                        } else {
                            // type 13 is a custom relation entered by the user
                            showCustomRelationDialog(new SgPromptDialog.InputConfirmListener() {
                                @Override
                                public void onConfirm(SgPromptDialog dialog, String text) {
                                    // Empty text and text that fails StringHelper.isValidUsername
                                    // each show a toast. dismiss is called only for valid text,
                                    // and only then are the name, type 13 and the summary updated.
                                    if (TextUtils.isEmpty(text)) {
                                        showShortToast(R.string.no_empty);
                                    } else if (!StringHelper.isValidUsername(text)) {
                                        showShortToast(R.string.role_format_error);
                                    } else {
                                        dialog.dismiss();
                                        selectedName = text;
                                        selectedType = 13;
                                        refreshRelationText();
                                    }
                                }
                            });
                        }
                    }


                    return true;
                }
                return false;
            }
        });
        recyclerView.setAdapter(relationAdapter);

        // This call must come after relationAdapter and relationText are assigned, because
        // refreshRelationText uses both. It shows the restored or passed-in selection before any
        // tap.
        refreshRelationText();

        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as the launch extras, so onCreate reads either source the same way.
        outState.putInt("PARAM", selectedType);
        outState.putString("PARAM2", selectedName);
        super.onSaveInstanceState(outState);
    }

    // Fails with a toast when the type is still -1 or the name is empty. Otherwise it puts the
    // result into the launching Intent itself, so any other extras the caller sent go back
    // unchanged.
    private void submit() {
        if (selectedType == -1 || TextUtils.isEmpty(selectedName)) {
            showShortToast(R.string.device_relation_pick_error);
            return;
        }
        Intent returnData = getIntent();
        returnData.putExtra("PARAM", selectedType);
        returnData.putExtra("PARAM2", selectedName);
        setResult(Activity.RESULT_OK, returnData);
        finish();
    }

    // Rebinds every grid cell so the opacity rule above follows the new selectedType, then
    // rebuilds the summary by formatting format_relation2 with selectedName in textColorDefault.
    private void refreshRelationText() {

        relationAdapter.notifyDataSetChanged();

        SpanFormatter formatter = new SpanFormatter();
        formatter.setColor(ResourcesCompat.getColor(getResources(), R.color.textColorDefault, getTheme()))
                .format(getString(R.string.format_relation2), selectedName);
        relationText.setText(formatter.build());
    }

    // Builds the custom-name prompt with empty initial text and a single-line field capped at the
    // length_relation integer resource. It is marked not cancelable and created with
    // setAutoDismiss(false), leaving dismissal to the confirm handler above.
    private void showCustomRelationDialog(SgPromptDialog.InputConfirmListener inputConfirmListener) {
        SgPromptDialog sgPromptDialog;
        sgPromptDialog = SgPromptDialog.newInstance("", inputConfirmListener);

        sgPromptDialog.setInitEditListener(new SgPromptDialog.EditTextInitializer() {
            @Override
            public void initEdit(EditText editText) {
                editText.setMaxLines(1);
                editText.setSingleLine();
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.length_relation))});
            }
        });
        sgPromptDialog.setHint(getString(R.string.relation)).setAutoDismiss(false).setEnsureTextColor(R.color.libColorPrimary);
        sgPromptDialog.setCancelable(false);
        sgPromptDialog.show(getSupportFragmentManager(), null);
    }
}
