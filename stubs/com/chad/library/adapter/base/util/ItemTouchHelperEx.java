// Small replacement for BaseRecyclerViewAdapterHelper: an androidx ItemTouchHelper driven by a callback
// with short method names (f). Rows are never swiped out of the list: the callback only sees the drag
// (to slide a row's menu open) and decides where the row rests when the gesture ends.
package com.chad.library.adapter.base.util;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchHelperEx extends ItemTouchHelper {

    public ItemTouchHelperEx(f callback) {
        super(new Bridge(callback));
    }

    /** The callback, under short names. */
    public abstract static class f {
        /** Movement flags of a row (see ItemTouchHelper.Callback.makeMovementFlags). */
        public abstract int E(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        /** A dragged row moves over target; answers whether it moved. */
        public abstract boolean z(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        /** A row was swiped out in the given direction. */
        public abstract void B(RecyclerView.ViewHolder viewHolder, int direction);

        /** Draws a row during a swipe or drag (dX, dY: how far the finger moved). */
        public void v(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }

        /** A row was picked up (or released: viewHolder null, ACTION_STATE_IDLE). */
        public void C(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        /** The gesture on a row has ended. */
        public void f(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        }
    }

    /** A callback with fixed drag and swipe directions. */
    public abstract static class i_2 extends f {
        private final int dragDirs;
        private final int swipeDirs;

        public i_2(int dragDirs, int swipeDirs) {
            this.dragDirs = dragDirs;
            this.swipeDirs = swipeDirs;
        }

        @Override
        public int E(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return ItemTouchHelper.Callback.makeMovementFlags(dragDirs, swipeDirs);
        }
    }

    private static class Bridge extends ItemTouchHelper.Callback {
        private final f callback;

        Bridge(f callback) {
            this.callback = callback;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            return callback.E(recyclerView, viewHolder);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            return callback.z(recyclerView, viewHolder, target);
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            callback.B(viewHolder, direction);
        }

        @Override
        public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
            // The androidx default is half the row width, but here no drag distance counts as a
            // swipe, and the escape velocity below means no fling does either. So onSwiped, and
            // with it B, is never reached by a gesture.
            return Float.MAX_VALUE;
        }

        @Override
        public float getSwipeEscapeVelocity(float defaultValue) {
            return Float.MAX_VALUE;
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            callback.v(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            callback.C(viewHolder, actionState);
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            callback.f(recyclerView, viewHolder);
        }
    }
}
