// Replacement for the maker's HTTP library (com.tortetix.http.dns.DNSUtils): looks a host up in the background
// and keeps the addresses found (none when the request goes to the local server that ServerSetting names).
package com.tortetix.http.dns;

import com.jalvanex.stubs.ServerSetting;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DNSUtils {
    private static final Map<String, InetAddress[]> sCache = new ConcurrentHashMap<String, InetAddress[]>();

    public static void cache(boolean refresh, final String host) {
        if (System.getProperty(ServerSetting.PROPERTY) != null || (!refresh && sCache.containsKey(host))) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sCache.put(host, InetAddress.getAllByName(host));
                } catch (Exception ignored) {
                }
            }
        }).start();
    }
}
