// Small replacement for the shizhefei ViewPagerIndicator: holder of the banner adapter type b.
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

public class c {

    /**
     * Banner adapter: c() page count, l(..) a page's view, m(..) a page's tab view in the indicator,
     * g(..) removes a page that left the pager, n() tells the pager and indicator the pages changed.
     */
    public abstract static class b {

        private Runnable observer;

        public abstract int c();

        public abstract View l(int position, View convertView, ViewGroup container);

        public abstract View m(int position, View convertView, ViewGroup container);

        protected void g(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        public void n() {
            if (observer != null) {
                observer.run();
            }
        }

        void setObserver(Runnable observer) {
            this.observer = observer;
        }
    }
}
