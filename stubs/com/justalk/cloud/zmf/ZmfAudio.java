// Stand-in for the Juphoon/JusTalk ZMF audio layer (native): there is no audio output here; the started outputs
// are only kept by name.
package com.justalk.cloud.zmf;

import java.util.ArrayList;
import java.util.List;

public class ZmfAudio {
    private static final List<String> outputs = new ArrayList<>();

    public static void outputStart(String id, int sampleRate, int channels) {
        if (!outputs.contains(id)) {
            outputs.add(id);
        }
    }

    public static void outputStopAll() {
        outputs.clear();
    }
}
