/*
 * Single-method callback: given a marker's id, title, snippet and coordinates, it returns that
 * marker's info window view.
 */
package map.lib.core.options.listener;

import android.view.View;

/**
 * Builds the view shown above a marker when its info window opens; null keeps the default window.
 */
public interface InfoWindowProvider {
    View getInfoView(String id, String title, String snippet, double latitude, double longitude);
}
