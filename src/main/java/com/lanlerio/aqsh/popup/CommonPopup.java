/*
 * A PopupWindow that can only be created through its Builder. The Builder gathers settings in a
 * PopupHelper.PopupParams and, in build(), applies them to the PopupHelper owned by the new popup:
 * content, size, outside touch, window dim and animation. It then calls the optional shown
 * listener and measures the content. After that, getWidth and getHeight report the content's
 * measured size rather than any size given to setSize. Dismissing always resets the host window
 * alpha to full.
 */
package com.lanlerio.aqsh.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class CommonPopup extends PopupWindow{

    /**
     * Called once from build(), after the content is inflated but before it is measured, so
     * changes made here count toward the measured size.
     */
    public interface OnShownListener {
        void onShown(View contentView, int layoutRes, int yOffset);
    }

    /**
     * The helper is created before the Builder applies anything, and it is bound to this window.
     */
    private CommonPopup(Context context){
        helper = new PopupHelper(context, this);
    }

    /**
     * Returns the measured content height, which build() sets, not the height passed to setSize.
     */
    @Override
    public int getHeight() {
        return helper.contentView.getMeasuredHeight();
    }

    @Override
    public int getWidth() {
        return helper.contentView.getMeasuredWidth();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The literal 1L widens to 1.0f, which matches the exact check in setWindowAlpha, so the
        // dim flag is cleared.
        helper.setWindowAlpha(1L);
    }

    public static class Builder {

        private final PopupHelper.PopupParams params;
        private OnShownListener listener;

        public Builder(Context context){
            params = new PopupHelper.PopupParams(context);
        }

        /**
         * The Builder has no setter for a custom view, so without setContentLayout, apply() throws
         * IllegalArgumentException.
         */
        public CommonPopup build(){
            CommonPopup result = new CommonPopup(params.context);
            params.apply(result.helper);
            // The y offset passed is always the params default of 0, because no builder method
            // changes it.
            if(listener != null && params.layoutRes != 0){
                listener.onShown(result.helper.contentView, params.layoutRes, params.yOffset);
            }
            // Measuring last makes getWidth and getHeight valid as soon as build() returns.
            PopupHelper.measureView(result.helper.contentView);
            return result;
        }

        /**
         * 设置PopupWindow进出动画
         *
         * @param animationStyle
         * @return
         */
        public Builder setAnimationStyle(int animationStyle) {
            // Animation is applied only when this setter has been called; otherwise the window's
            // default is kept.
            params.animationEnabled = true;
            params.animationStyle = animationStyle;
            return this;
        }

        /**
         * 设置window后面的透明度
         *
         * @param alpha 遮罩的范围:1.0-0.0 1.0表示不透明，当值为0.0则完全透明
         * @return
         */
        public Builder setBackgroundAlpha(float alpha) {
            // The alpha is applied to the activity window during build(), not when the popup is
            // shown.
            params.alphaEnabled = true;
            params.alpha = alpha;
            return this;
        }

        /**
         * 是否屏幕外可点击以取消
         *
         * @param outsideTouchable
         * @return
         */
        public Builder setOutsideTouchable(boolean outsideTouchable) {
            params.outsideTouchable = outsideTouchable;
            return this;
        }

        /**
         * 设置Title
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        /**
         * 设置布局资源Id
         * @param layoutRes 布局资源Id
         * @return
         */
        public Builder setContentLayout(int layoutRes) {
            // Clearing the custom view keeps the layout resource as the only content source.
            params.customView = null;
            params.layoutRes = layoutRes;
            return this;
        }

        /**
         * 设置OnShownListener，创建视图后的回调
         * @param listener OnShownListener
         * @return
         */
        public Builder setOnShowListener(OnShownListener listener){
            // The listener is invoked only when a layout resource has been set.
            this.listener = listener;
            return this;
        }

        /**
         * 设置PopupWindow的大小
         *
         * @param width
         * @param height
         * @return
         */
        public Builder setSize(int width, int height) {
            // Both values must be nonzero; if either is 0, applySize falls back to WRAP_CONTENT
            // for both.
            params.width = width;
            params.height = height;
            return this;
        }

    }

    /**
     * Owns the inflated content view, which getWidth, getHeight and dismiss read.
     */
    final PopupHelper helper;
}
