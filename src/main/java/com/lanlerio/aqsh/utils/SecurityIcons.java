/*
 * Maps a list position to a security icon drawable resource.
 */
package com.lanlerio.aqsh.utils;

import com.lanlerio.dawoodwatches.R;

public class SecurityIcons {
    public static final Integer[] securityIcons = {
            R.drawable.ic_security_unknown,
            R.drawable.ic_security_home,
            R.drawable.ic_security_school
    };

    public static int getSecurityIcon(int position) {
        // Out-of-range positions, such as 3 or -1, fall back to index 0.
        if (position > securityIcons.length - 1 || position < 0) {
            position = 0;
        }
        return securityIcons[position];
    }
}
