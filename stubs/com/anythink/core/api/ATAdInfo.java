// Stand-in for the AnyThink (TopOn) ad SDK: the description of a shown ad. The stand-in never
// fills an ad, so it never hands one of these to the app.
package com.anythink.core.api;

public class ATAdInfo {
}
