/*
 * Orders int arrays through CameraCapture.compareIntArrays, exposed as one shared instance.
 */
package com.tencent.liteav.videoproducer.capture.sort;

import java.util.Comparator;

/**
 * 数组的比较
 */
final class IntArrayComparator implements Comparator<int[]> {
    /**
     * Holds no state, so one instance serves every caller of getInstance.
     */
    private static final IntArrayComparator instance = new IntArrayComparator();

    private IntArrayComparator() {
        // Empty private constructor to enforce singleton pattern
    }

    public static Comparator<int[]> getInstance() {
        return instance;
    }

    @Override
    public int compare(int[] lhsArray, int[] rhsArray) {
        return CameraCapture.compareIntArrays(lhsArray, rhsArray);
    }

}
