/*
 * Finds text in the dialog Robolectric recorded as shown last by walking its window's decor view
 * depth-first. clickText clicks the first view whose text equals the given one, and texts gathers
 * every non-empty text in tree order. Both read ShadowDialog.getLatestDialog, so they see only the
 * newest dialog, even one that is already dismissed.
 */
package com.lanlerio.aqsh.ui.fun;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.guardian.AppDriver;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The dialogs the function screens show: their texts, and a click on one of their labels. */
public final class Dialogs {
    private Dialogs() {
    }

    /** Clicks the view showing text in the dialog shown last. */
    public static void clickText(String text) {
        // This needs a dialog to have been shown. With none, getLatestDialog gives null and this
        // line throws before the assertion below is reached.
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in the dialog", found);
        found.performClick();
        AppDriver.idle();
    }

    /** The texts of the dialog shown last (a notice, a question, a list), or none. */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    public static View find(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled label text still
        // matches a plain string, but the whole text must match, not a part of it. The search is
        // depth-first, so if two labels read "OK", the one earlier in child order is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        // Empty labels are skipped, so blank TextViews add nothing. A parent's text comes before
        // its children's texts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
