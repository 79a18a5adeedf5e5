// Stand-in for the maker's notification SDK set-up builder com.commerce.notification.a.b.a_2:
// a(int) = product key, b = version, c = channel, a(String) = device id, a(boolean) = allowed,
// a(Bundle) = extra data, a() = build.
package com.commerce.notification.a.b;

import android.os.Bundle;

public class a_2 {
    public int key;
    public String version;
    public String channel;
    public String deviceId;
    public boolean allowed;
    public Bundle data;

    public a_2 a(int key) { this.key = key; return this; }
    public a_2 b(String version) { this.version = version; return this; }
    public a_2 c(String channel) { this.channel = channel; return this; }
    public a_2 a(String deviceId) { this.deviceId = deviceId; return this; }
    public a_2 a(boolean allowed) { this.allowed = allowed; return this; }
    public a_2 a(Bundle data) { this.data = data; return this; }
    public a_2 a() { return this; }
}
