/*
 * Lets subclasses receive each response already parsed into a JSONObject. The two-argument
 * onFinish converts a byte-array, String or JSONObject response and forwards it to the abstract
 * three-argument onFinish. onStart does nothing. The onException variant that takes an
 * HttpResponse ignores the response and delegates to the two-argument form.
 */
package com.evrotia.commerce.tokencoin.integralshop.http.base;

import com.gau.a.a.c_2;
import com.gau.a.a.d.a_2;
import com.gau.a.a.e.b;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * onFinish方法的参数为JSONObject，子类实现此Listener时更加方便使用
 */
public abstract class BaseConnectListener implements c_2 {

	public abstract void onFinish(a_2 request, b result, JSONObject jsonObject);

	public void onException(a_2 request, HttpResponse response, int ecp) {
		onException(request, ecp);
	}

	@Override
	public void onStart(a_2 request) {

	}

	@Override
	public void onFinish(a_2 request, b result) {
	    // The type codes are 1 for UTF-8 bytes, 3 for a String and 4 for a JSONObject. Any other
	    // type, or a parse error caught below, leaves json null, so subclasses must accept a null
	    // third argument.
	    Object response = result.getResponse();
	    JSONObject json = null;
	    try {
	        // 1: byte[]，4: JSONObject，3: String
	        if (result.getResponseType() == 1) {
	            json = new JSONObject(new String((byte[])response, "utf-8"));
	        } else if (result.getResponseType() == 4) {
	            json = (JSONObject) response;
	        } else if (result.getResponseType() == 3) {
	            json = new JSONObject((String)response);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    onFinish(request, result, json);
	}
}
