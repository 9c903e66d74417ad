// Stand-in for Google Play services Maps (no map can load on a JVM): the map's gesture switches.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean allGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        this.allGesturesEnabled = enabled;
    }

    /** For tests. */
    public boolean isAllGesturesEnabled() {
        return allGesturesEnabled;
    }
}
