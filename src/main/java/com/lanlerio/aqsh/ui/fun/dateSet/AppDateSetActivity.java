/*
 * Lets the user choose one of a fixed list of date pattern strings and stores the choice in
 * AppSettings. initViews fills the formats list, hands it to SelectionAdapter and then calls
 * loadSelectedFormat, which maps the stored pattern back to a list index. Row clicks come back to
 * onClick with the row position in the view tag. saveSelectedFormat then persists the pattern at
 * that index and pushes the index to the adapter so the radio buttons redraw.
 */
package com.lanlerio.aqsh.ui.fun.dateSet;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.fun.course_new.BaseItemDecoration;
import com.lanlerio.aqsh.utils.AppSettings;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

@Router("app/date")
public class AppDateSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index into formats of the checked row; it stays -1 when the stored pattern matches no entry,
     * which leaves every radio unchecked.
     */
    private int selectedIndex = -1;

    private SelectionAdapter adapter;

    RecyclerView recyclerView;

    private List<String> formats = new ArrayList<>();

    private void saveSelectedFormat() {
        //保存选择的日期格式。
        if (selectedIndex < formats.size()) {
            String format = formats.get(selectedIndex);
            LogHelper.print("------日期格式改变了---------" + format);
            AppSettings.getInstance().setDateFormat(format);
            refresh();
        }

    }


    /**
     * Matching is by exact string, so the stored selection survives a reordering of formats but
     * not a change in a pattern's text.
     */
    private void loadSelectedFormat() {
        String dateFormat = AppSettings.getInstance().getDateFormat();
        if (!TextUtils.isEmpty(dateFormat)) {
            for (int i = 0; i < formats.size(); i++) {
                String realFormat = formats.get(i);
                if (realFormat.equals(dateFormat)) {
                    LogHelper.print("------------当前日期格式为--------------" + realFormat);
                    selectedIndex = i;
                    break;
                }
            }
        }
        updateSelection();
    }

    private  void refresh(){
        updateSelection();
    }

    private void updateSelection() {
        if(adapter!=null){
            //设置选择
            adapter.setSelectedPosition(selectedIndex);
            // Rebinds every row so convert re-evaluates which radio is checked.
            adapter.notifyDataSetChanged();
        }
    }



    @Override
    public String getTitleString() {
        return getString(R.string.my_dateformat);
    }

    @Override
    protected void initViews() {
        super.initViews();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new BaseItemDecoration(getContext(), R.drawable.item_divider_grey));

        // List order defines the row positions, and thus the values of selectedIndex and of the
        // view tags.
        formats.add("yyyy-MM-dd");
        formats.add("yyyy/MM/dd");

        formats.add("MM-dd-yyyy");
        formats.add("MM/dd/yyyy");

        formats.add("dd-MM-yyyy");
        formats.add("dd/MM/yyyy");

        formats.add("MM-dd");
        formats.add("MM/dd");

        formats.add("dd-MM");
        formats.add("dd/MM");

        adapter = new SelectionAdapter(getContext(), formats, this);
        recyclerView.setAdapter(adapter);

        //先加载之前保存的日期格式选择。
        loadSelectedFormat();
    }

    @Override
    public void onClick(View v) {

        int vId = v.getId();
        if (vId == R.id.group_language_sel) {
            // The tag is the Integer position set in SelectionAdapter.convert.
            selectedIndex = (int) v.getTag();
            saveSelectedFormat();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.act_app_date_set;
    }

}
