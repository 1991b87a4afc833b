// Stand-in for the Umeng share SDK (com.umeng.socialize), written for this app: the platform keys
// are taken and not used (no platform SDK is here).
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
