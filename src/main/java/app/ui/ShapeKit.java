/*
 * Holds only nested shape types; the private constructor keeps the holder itself from being
 * instantiated.
 */
package app.ui;

import android.graphics.Canvas;

/**
 * Shapes for views that draw themselves inside a shape.
 */
public final class ShapeKit {

    private ShapeKit() {
    }

    /**
     * A clip outline. resize is called with the view's size before drawing; clip then limits the
     * canvas to the outline and returns whether anything is left to draw.
     */
    public abstract static class ClipShape {

        public abstract boolean clip(Canvas canvas);

        public abstract void resize(int width, int height);
    }
}
