// Stand-in for the AppLovin SDK (not rebuilt here).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
