// Stand-in for the Unity Ads SDK: the interface of its ad unit activities (the app only tests for
// it with instanceof).
package com.unity3d.services.ads.adunit;

public interface IAdUnitActivity {
}
