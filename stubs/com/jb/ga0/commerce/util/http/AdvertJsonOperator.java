// Replacement for the maker's utility library (com.jb.ga0.commerce.util.http.AdvertJsonOperator): turns an
// answer body into a JSONObject (type 4), or keeps it as a String (type 3) when it is not JSON.
package com.jb.ga0.commerce.util.http;

import com.gau.a.a.e.b;

import org.json.JSONObject;

public class AdvertJsonOperator {
    public AdvertJsonOperator(boolean compressed, boolean encrypted) {
    }

    public b operate(byte[] body) {
        String text = new String(body, java.nio.charset.StandardCharsets.UTF_8);
        Object json;
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            json = null;
        }
        final int type = json != null ? 4 : 3;
        final Object value = json != null ? json : text;
        return new b() {
            @Override
            public int getResponseType() {
                return type;
            }

            @Override
            public Object getResponse() {
                return value;
            }
        };
    }
}
