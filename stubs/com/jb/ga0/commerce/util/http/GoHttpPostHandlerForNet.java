// Replacement for the maker's utility library (com.jb.ga0.commerce.util.http.GoHttpPostHandlerForNet): base of
// the POST handlers; createPostParams gives the form: "phead" (the head plus the function codes) and "data"
// (the caller's map plus paging), both as JSON text.
package com.jb.ga0.commerce.util.http;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class GoHttpPostHandlerForNet {
    protected Context mContext;

    public GoHttpPostHandlerForNet(Context context) {
        mContext = context;
    }

    protected abstract JSONObject createHead();

    public HashMap<String, Object> createPostParams(HashMap<String, Object> map, int pageIndex, int pageSize,
            String serverFunctionType, String statFunctionCode, String extra) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        try {
            JSONObject head = createHead();
            if (head != null) {
                head.put("funid", serverFunctionType).put("statfuncode", statFunctionCode);
                params.put("phead", head.toString());
            }
            JSONObject data = map == null ? new JSONObject() : new JSONObject(map);
            data.put("pageIndex", pageIndex).put("pageSize", pageSize);
            params.put("data", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
