// Stand-in for Tencent XP2P: the callback type XP2P.setCallback (native) takes. No member of it is called here.
package com.tencent.xnet;

/**
 * Empty here, while the real XP2P callback interface declares event methods.
 */
public interface XP2PCallback {
}
