// Small replacement for SwipeToLoadLayout: a header or footer follows the pull through these calls
// (y: how far it is pulled, positive for the header, negative for the footer).
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    void onPrepare();

    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
