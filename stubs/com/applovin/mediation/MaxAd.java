// Stand-in for the AppLovin MAX SDK (not rebuilt here).
package com.applovin.mediation;

public interface MaxAd {
}
