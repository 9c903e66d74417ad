package com.lanlerio.im;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.example.guardian.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleVideoLayoutTest {
    @Test
    public void theBackgroundVideoIsMeasuredToTheWholeLayout() {
        SingleVideoLayout layout = new SingleVideoLayout(AppDriver.app());
        FrameLayout background = new FrameLayout(AppDriver.app());
        View video = new View(AppDriver.app());
        background.addView(video, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        layout.setBgHolder(background);
        layout.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 900, 1600);
        assertEquals(900, video.getWidth());
        assertEquals(1600, video.getHeight());
    }
}
