// Stand-in for the Juphoon JC SDK: network change callback.
package com.juphoon.cloud;

public interface JCNetCallback {
    void onNetChange(int current, int old);
}
