package com.lanlerio.aqsh.ui.common.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundImageViewTest {

    /** A round image with a colour list still shows its image after it has been pressed and let go. */
    @Test
    public void theImageStaysAfterAPress() {
        RoundImageView view = new RoundImageView(AppDriver.app(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.roundSrc, "@drawable/bg_interest_bg1")
                .addAttribute(R.attr.roundColor, "@color/map_selected_text")
                .build());
        view.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 48, 48);
        int shown = centre(view);
        view.setPressed(true);
        view.setPressed(false);
        assertEquals(Integer.toHexString(shown), Integer.toHexString(centre(view)));
    }

    private static int centre(View view) {
        Bitmap drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(24, 24);
    }
}
