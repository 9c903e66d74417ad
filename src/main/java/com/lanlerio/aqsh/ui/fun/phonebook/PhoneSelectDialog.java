/*
 * Modal dialog that lists phone numbers as plain text rows and reports the tapped row's index to a
 * listener, then closes. The constructor sizes the window before setting the content view, then
 * binds an inner adapter that reads the shared phoneNumbers array.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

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

    private String[] phoneNumbers;

    private OnPhoneNumberSelectListener listener;

    private ListView listView;

    public PhoneSelectDialog(@NonNull Context context, String[] phoneNumbers, OnPhoneNumberSelectListener listener) {
        super(context);

        // Runs before setContentView. It turns off cancel-on-outside-touch, sets a 0.5 dim and
        // sizes the window to 60% of screen width and 70% of height, so a 1080x1920 screen gives
        // 648x1344.
        configureWindow();

        this.phoneNumbers = phoneNumbers;
        this.listener = listener;

        setContentView(R.layout.add_contact_phone_select_diaglog);

        listView = getWindow().getDecorView().findViewById(R.id.phone_num_list);
        listView.setAdapter(new PhoneNumberAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null listener is allowed; the dialog still dismisses.
                if (listener != null)
                    listener.onPhoneNumberSelected(position);

                dismiss();
            }
        });
    }

    private void configureWindow() {
        setCanceledOnTouchOutside(false);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int mScreenHeight = dm.heightPixels;
        int mScreenWidth = dm.widthPixels;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        lp.width = (int) (mScreenWidth * 0.6);
        lp.height = (int) (mScreenHeight * 0.7);
        getWindow().setAttributes(lp);
    }

    public interface OnPhoneNumberSelectListener {

        /**
         * 选中了一个手机号码
         *
         * @param position 手机号码的位置
         */
        void onPhoneNumberSelected(int position);
    }

    /**
     * Row count, items and ids all come straight from phoneNumbers, and each id is the row
     * position.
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
            View v = convertView;
            if (v == null) {
                // Inflated only when there is no recycled row. The root of simple_list_item_1 is a
                // TextView, which the cast below relies on.
                v = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            TextView tv = (TextView) v;
            tv.setText(phoneNumbers[position]);
            return v;
        }
    }

}
