// Replacement for the maker's HTTP library (com.tortetix.http.common.DeviceBuilder): the device JSON sent with
// a request, the caller's map plus the package, Android version and locale.
package com.tortetix.http.common;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBuilder {
    public static JSONObject build(Context context, Map<String, Object> deviceMap) throws JSONException {
        JSONObject device = new JSONObject();
        device.put("pkg_name", context.getPackageName());
        device.put("sdk", Build.VERSION.SDK_INT);
        device.put("lang", Locale.getDefault().getLanguage());
        device.put("country", Locale.getDefault().getCountry());
        for (Map.Entry<String, Object> e : deviceMap.entrySet()) {
            device.put(e.getKey(), e.getValue());
        }
        return device;
    }
}
