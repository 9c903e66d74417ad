// Stand-in for the AnyThink (TopOn) ad SDK: download-confirm details of an ad network. Never
// handed out, since the stand-in fills no ad.
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
