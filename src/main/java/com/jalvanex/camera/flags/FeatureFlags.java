/*
 * Each switch reads a JVM system property through Boolean.getBoolean, which is true only when the
 * property exists and equals "true" ignoring case. A missing or different value leaves the switch
 * off. The property is read again on every call and nothing is cached.
 */
package com.jalvanex.camera.flags;

/**
 * Build switches for testing, all off unless the system property "camera.flag.NAME" is "true".
 */
public class FeatureFlags {
    private static boolean flag(String name) {
        // For example, forceAdType8 reads the property "camera.flag.forceAdType8".
        return Boolean.getBoolean("camera.flag." + name);
    }

    public static boolean forceAdTypes2And11() { return flag("forceAdTypes2And11"); }
    public static boolean forceAdType2Source1() { return flag("forceAdType2Source1"); }
    public static boolean forceAdType2Source2() { return flag("forceAdType2Source2"); }
    public static boolean forceAdType2Source3() { return flag("forceAdType2Source3"); }
    public static boolean forceAdType8() { return flag("forceAdType8"); }
    public static boolean forceAdType0() { return flag("forceAdType0"); }
    public static boolean forceAdType36() { return flag("forceAdType36"); }
    public static boolean forceAdTypes0And36() { return flag("forceAdTypes0And36"); }
    public static boolean forceAdType39() { return flag("forceAdType39"); }
    public static boolean isTestServer() { return flag("testServer"); }
    public static boolean isVpnDetectionDisabled() { return flag("vpnDetectionDisabled"); }
    public static boolean isTestChannel() { return flag("testChannel"); }
}
