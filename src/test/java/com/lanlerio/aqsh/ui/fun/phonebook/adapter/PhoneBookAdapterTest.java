package com.lanlerio.aqsh.ui.fun.phonebook.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookAdapterTest {

    /** Each contact gets a row with its name and number, and a row's select button reports its position. */
    @Test
    public void rowsShowTheContactsAndReportTheTappedOne() {
        int[] tapped = {-1};
        RecyclerView list = list(new PhoneBookAdapter(AppDriver.app(), contacts(), position -> tapped[0] = position));
        assertRows(list);
        list.getChildAt(1).findViewById(R.id.phone_book_item_btn_select).performClick();
        assertEquals(1, tapped[0]);
    }

    @Test
    public void rowsShowTheContactsAndReportTheTappedOneInTheEditableList() {
        int[] tapped = {-1};
        RecyclerView list = list(new PhoneBookAdapter2(AppDriver.app(), contacts(), position -> tapped[0] = position));
        assertRows(list);
        list.getChildAt(1).findViewById(R.id.phone_book_item_btn_select).performClick();
        assertEquals(1, tapped[0]);
    }

    private static List<Contact> contacts() {
        List<Contact> contacts = new ArrayList<>();
        for (String[] entry : new String[][]{{"Grandma", "13800000000"}, {"Grandpa", "13800000001"}}) {
            Contact contact = new Contact();
            contact.name = entry[0];
            contact.phone = entry[1];
            contacts.add(contact);
        }
        return contacts;
    }

    private static RecyclerView list(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(AppDriver.app());
        list.setLayoutManager(new LinearLayoutManager(AppDriver.app()));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list;
    }

    private static void assertRows(RecyclerView list) {
        assertEquals(2, list.getChildCount());
        assertEquals("Grandpa", ((EditText) list.getChildAt(1).findViewById(R.id.phone_book_item_et_name)).getText().toString());
        assertEquals("13800000001", ((EditText) list.getChildAt(1).findViewById(R.id.phone_book_item_et_value)).getText().toString());
    }
}
