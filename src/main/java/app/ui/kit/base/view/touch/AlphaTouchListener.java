/*
 * Touch listener that gives pressed feedback through alpha. Its only state is the fixed pressed
 * alpha, so one instance can serve several views.
 */
package app.ui.kit.base.view.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims the touched view to the given alpha while it is pressed and restores full opacity when
 * the finger lifts or the gesture is cancelled. The touch is not consumed, so the view's own
 * click handling still runs.
 */
public class AlphaTouchListener implements View.OnTouchListener {

    private final float pressedAlpha;

    public AlphaTouchListener(float pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getActionMasked drops the pointer index. A second finger's ACTION_POINTER_DOWN or
        // ACTION_POINTER_UP therefore falls to default and leaves the alpha unchanged until the
        // whole gesture ends.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(pressedAlpha);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
            default:
                break;
        }
        return false;
    }
}
