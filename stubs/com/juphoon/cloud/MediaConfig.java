// Stand-in for the Juphoon JC SDK: media configuration, kept as the mode it was generated from.
package com.juphoon.cloud;

public class MediaConfig {
    private final int mode;

    private MediaConfig(int mode) {
        this.mode = mode;
    }

    public static MediaConfig generateByMode(int mode) {
        return new MediaConfig(mode);
    }
}
