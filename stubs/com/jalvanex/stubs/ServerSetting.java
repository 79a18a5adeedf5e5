// Stand-in setting for the maker's web servers: when the system property "camera.server" holds a base
// address (e.g. http://127.0.0.1:PORT, set by LocalServer.start), the outside HTTP replacements send every
// request there, keeping path and query. Unset, the URL is used as given.
package com.jalvanex.stubs;

import java.net.URI;

public final class ServerSetting {
    public static final String PROPERTY = "camera.server";

    private ServerSetting() {
    }

    public static String route(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        return base + uri.getRawPath() + query;
    }
}
