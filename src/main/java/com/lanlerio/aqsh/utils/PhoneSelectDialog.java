/*
 * Shows a list of phone numbers in a dimmed dialog sized to 60% of the screen width and 70% of its
 * height, and reports the tapped row's position to a listener before dismissing. The inner adapter
 * reads the same array the constructor stores, so the array must be non-null and its rows appear
 * in array order. The listener may be null, in which case a tap only dismisses.
 */
package com.lanlerio.aqsh.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanlerio.dawoodwatches.R;

public class PhoneSelectDialog extends Dialog {
    private ListView listView;
    private String[] phoneNumbers;
    private OnPhoneSelectedListener listener;

    public PhoneSelectDialog(@NonNull final Context context, String[] phoneNumbers,
                             OnPhoneSelectedListener listener) {
        super(context);
        configureWindow();
        this.phoneNumbers = phoneNumbers;
        this.listener = listener;
        setContentView(R.layout.add_contact_phone_select_diaglog);

        listView = (ListView) getWindow().getDecorView().findViewById(R.id.phone_num_list);
        listView.setAdapter(new PhoneNumberAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is an index into phoneNumbers, since the adapter maps rows one to
                // one onto the array.
                if (null != PhoneSelectDialog.this.listener) {
                    PhoneSelectDialog.this.listener.onPhoneSelected(position);
                }
                dismiss();
            }
        });
    }

    private void configureWindow() {
        // Tapping outside does not close the dialog, so a row must be chosen or the dialog
        // cancelled another way.
        setCanceledOnTouchOutside(false);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Example: dimAmount 0.5 darkens what lies behind the dialog to half.
        lp.dimAmount = 0.5f;   // 背景半灰色   0.0 完全不暗 ,1.0 全暗
        // Example: a 1080×1920 screen gives a 648×1344 window; the casts truncate any fraction.
        lp.width = (int) (screenWidth * 0.6);
        lp.height = (int) (screenHeight * 0.7);
        getWindow().setAttributes(lp);

    }


    // 选择手机回调
    public interface OnPhoneSelectedListener {
        // 指定位置的号码被选中
        void onPhoneSelected(int position);
    }

    /**
     * Non-static inner class, so it reads the enclosing dialog's phoneNumbers and context.
     */
    public class PhoneNumberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return phoneNumbers.length;
        }

        @Override
        public Object getItem(int position) {
            return phoneNumbers[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Recycled rows are reused; new rows use the platform single-line item layout, whose
            // root is a TextView, which the cast below relies on.
            if (null == convertView)
                view = LayoutInflater.from(getContext()).inflate(
                        android.R.layout.simple_list_item_1, parent, false);
            else
                view = convertView;

            ((TextView) view).setText(phoneNumbers[position]);
            return view;
        }
    }
}
