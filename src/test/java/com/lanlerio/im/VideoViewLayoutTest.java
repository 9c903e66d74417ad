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
public class VideoViewLayoutTest {
    @Test
    public void aTileAddedAfterTheTilesWereClearedTakesTheCentreCell() {
        VideoViewLayout layout = new VideoViewLayout(AppDriver.app(), null);
        layout.addView(new View(AppDriver.app()));
        layout.addView(new View(AppDriver.app()));
        layout.removeAllViews();
        View tile = new View(AppDriver.app());
        layout.addView(tile);
        layOut(layout);
        assertEquals(200, tile.getLeft());
        assertEquals(400, tile.getWidth());
    }

    @Test
    public void aTileIsMeasuredToItsCell() {
        VideoViewLayout layout = new VideoViewLayout(AppDriver.app(), null);
        View video = addTileWithVideo(layout);
        layOut(layout);
        assertEquals(400, video.getWidth());
        assertEquals(400, video.getHeight());
    }

    @Test
    public void aZoomedTileIsMeasuredToTheWholeLayout() {
        VideoViewLayout layout = new VideoViewLayout(AppDriver.app(), null);
        View video = addTileWithVideo(layout);
        layout.setZoomInView((View) video.getParent());
        layOut(layout);
        assertEquals(800, video.getWidth());
        assertEquals(800, video.getHeight());
    }

    @Test
    public void whenTheZoomedTileLeavesTheOtherTileIsShownInItsCell() {
        VideoViewLayout layout = new VideoViewLayout(AppDriver.app(), null);
        View zoomed = new View(AppDriver.app());
        View tile = new View(AppDriver.app());
        layout.addView(zoomed);
        layout.addView(tile);
        layout.setZoomInView(zoomed);
        layout.removeView(zoomed);
        layOut(layout);
        assertEquals(View.VISIBLE, tile.getVisibility());
        assertEquals(200, tile.getLeft());
        assertEquals(400, tile.getWidth());
    }

    /** Adds a tile holding a video view that fills it; returns the video view. */
    private static View addTileWithVideo(VideoViewLayout layout) {
        FrameLayout tile = new FrameLayout(AppDriver.app());
        View video = new View(AppDriver.app());
        tile.addView(video, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        layout.addView(tile);
        return video;
    }

    /** Measures the layout exactly to 800 x 800 and lays it out there. */
    private static void layOut(VideoViewLayout layout) {
        int size = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        layout.measure(size, size);
        layout.layout(0, 0, 800, 800);
    }
}
