/*
 * Sends a verification-code request for an email receiver to a remote service and reports the
 * outcome through a ResultCallback. Every public verify overload fills in defaults (an empty code,
 * plus the global retry count and connect and read timeouts from Request) and ends in the
 * nine-argument version. That version validates the arguments and the network, builds a JSON body
 * with the receiver and optional code encrypted, and posts it as a signed request carrying app
 * key, encoded device and timestamp parameters. The reply arrives asynchronously through
 * HttpClient: a 2xx body yields its verify_code field, and anything else becomes an error on the
 * callback.
 */
package com.tortetix.services.mail;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tortetix.crypto.util.StringCipher;
import com.tortetix.api.ApiConfig;
import com.tortetix.api.ResultCallback;
import com.tortetix.api.exception.DataProcessException;
import com.tortetix.api.exception.InvalidArgumentException;
import com.tortetix.api.exception.NetworkUnavailableException;
import com.tortetix.api.exception.NullArgumentException;
import com.tortetix.api.exception.RequestFailedException;
import com.tortetix.http.Http;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.HttpClient;
import com.tortetix.http.call.AsyncCall;
import com.tortetix.http.common.DeviceBuilder;
import com.tortetix.http.common.Machine;
import com.tortetix.http.dns.DNSUtils;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;
import com.tortetix.http.security.Base64;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MailApi {


    /**
     * The same hostname is passed to DNSUtils.cache below, so the two must change together.
     */
    private static final String HOST = "https://verifycode.api.service.example";

    private static final String URI = "/api/v3/verify_codes";

    public static void verify(Context context,
							  Map<String, Object> deviceMap,
			 				  String receiver,
			 				  int id,
			 				  ResultCallback<String> listener)
            throws InvalidArgumentException, NullArgumentException, DataProcessException, NetworkUnavailableException {

        // Uses the global retry count and both global timeouts.
        verify(context, deviceMap, receiver, id, listener, Request.sGlobalRetryNum,
                Request.sGLOBAL_CONNECT_TIME_OUT_MILLISECOND, Request.sGLOBAL_READ_TIME_OUT_MILLISECOND);

    }

    public static void verify(Context context,
							  Map<String, Object> deviceMap,
			 				  String receiver,
			 				  int id, String code,
			 				  ResultCallback<String> listener)
            throws InvalidArgumentException, NullArgumentException, DataProcessException, NetworkUnavailableException {

        verify(context, deviceMap, receiver, id, code, listener, Request.sGlobalRetryNum,
                Request.sGLOBAL_CONNECT_TIME_OUT_MILLISECOND, Request.sGLOBAL_READ_TIME_OUT_MILLISECOND);

    }

    /**
     * Overrides only the retry count; both timeouts stay global.
     */
    public static void verify(Context context,
							  Map<String, Object> deviceMap,
							  String receiver,
							  int id,
							  ResultCallback<String> listener,
							  int retryNum)
            throws InvalidArgumentException, NullArgumentException, DataProcessException, NetworkUnavailableException {

        verify(context, deviceMap, receiver, id, listener, retryNum,
                Request.sGLOBAL_CONNECT_TIME_OUT_MILLISECOND, Request.sGLOBAL_READ_TIME_OUT_MILLISECOND);
    }

    /**
     * Overrides only the timeouts; the retry count stays global.
     */
    public static void verify(Context context,
							  Map<String, Object> deviceMap,
			 				  String receiver,
			 				  int id,
			 				  ResultCallback<String> listener,
			 				  int connectTime, int readTime)
            throws InvalidArgumentException, NullArgumentException, DataProcessException, NetworkUnavailableException {

        verify(context, deviceMap, receiver, id, listener, Request.sGlobalRetryNum, connectTime, readTime);

    }

    // API
    public static void verify(Context context,
							  Map<String, Object> deviceMap,
			 				  String receiver,
							  int id,
			 				  ResultCallback<String> listener,
			 				  int retryNum, int connectTime, int readTime)
            throws InvalidArgumentException, NullArgumentException, DataProcessException, NetworkUnavailableException {

        // An empty code means no "code" field is added to the request body.
        verify(context, deviceMap, receiver, id, "", listener, retryNum, connectTime, readTime);
    }

    // API
    public static void verify(Context context,
							  Map<String, Object> deviceMap,
			 				  String receiver,
			 				  int id,
			 				  String code,
			 				  final ResultCallback<String> callback,
			 				  int retryNum, int connectTime, int readTime)
            throws InvalidArgumentException, NullArgumentException, DataProcessException, NetworkUnavailableException {

        // Checks run in this fixed order and throw before any network work. For example, a null
        // callback with a malformed receiver gets NullArgumentException, because the callback
        // check comes first. An id of 0 is accepted.
        if (context == null) {
            throw new NullArgumentException("context can not be null");
        }
        if (deviceMap == null) {
            throw new NullArgumentException("deviceMap can not be null");
        }
        if (TextUtils.isEmpty(receiver)) {
            throw new NullArgumentException("receiver is null");
        }
        if (id < 0) {
            throw new InvalidArgumentException("id is wrong");
        }
        if (callback == null) {
            throw new NullArgumentException("listener can not be null");
        }
        if (!EmailValidator.isValid(receiver)) {
            throw new InvalidArgumentException("receiver is in wrong format");
        }
        if (retryNum < 0) {
            throw new InvalidArgumentException("retryNum can not less than 0");
        }
        if (connectTime < 0) {
            throw new InvalidArgumentException("connectTime can not less than 0");
        }
        if (readTime < 0) {
            throw new InvalidArgumentException("readTime can not less than 0");
        }
        // The network check comes after all argument checks, so bad arguments are reported even
        // when offline.
        if (!Machine.isNetworkAvailable(context)) {
            throw new NetworkUnavailableException("no available network");
        }

        // Initialised before the cipher, access, secret and app keys are read below.
        ApiConfig.init(context);

        DNSUtils.cache(false, "verifycode.api.service.example");

		// Declared outside the try so the request can use it. Any exception inside the try,
		// including from encryption, becomes DataProcessException, and then no request is sent.
		JSONObject device = null;
        JSONObject content = new JSONObject();
        try {

        	device = DeviceBuilder.build(context, deviceMap);
		
            content.put("id", id);
            
            // receiver and code are sent encrypted
            String s = StringCipher.encrypt(receiver, ApiConfig.getCipherKey());
            content.put("receiver", s);

            Log.d("tester", "s = " + s);

            // TextUtils.isEmpty treats null as empty, so a null code is also left out.
            if (!TextUtils.isEmpty(code)) {
                content.put("code", StringCipher.encrypt(code, ApiConfig.getCipherKey()));
            }

        } catch (Exception e) {
            throw new DataProcessException("There is a Exception while combine the device", e);
        }

        // The request is signed with the access and secret keys, and the JSON content is the body.
        // The device parameter is the device JSON as UTF-8, encoded with
        // Base64.encodeBase64URLSafeString. The timestamp is epoch milliseconds taken when the
        // request is built.
        final Request request = Http.post()
                .url(HOST).path(URI)
                .sign(true, ApiConfig.getAccessKey(), ApiConfig.getSecretKey())
                .addHeader("Content-Type", "application/json")
                .addParams("app_key", ApiConfig.getAppKey())
                .addParams("device", Base64.encodeBase64URLSafeString(device.toString().getBytes(Charset.forName("utf-8"))))
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
                .retrynum(retryNum)
                .connecttime(connectTime)
                .readtime(readTime)
                .content(content.toString())
                .build();

        // onComplete runs for any HTTP status, and the body is parsed before the status is
        // checked. A non-JSON error body therefore reaches the callback as DataProcessException,
        // not RequestFailedException.
        AsyncCall call = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                String body = response.getBody();
                try {
                    JSONObject result = new JSONObject(body);
                    if (response.isSuccessful()) {
                        // optString returns an empty string when verify_code is absent, so a
                        // success can deliver "".
                        callback.onSuccess(result.optString("verify_code"));
                    } else {
                        // Fields missing from the body fall back to optInt's 0 and optString's
                        // empty string.
                        callback.onError(new RequestFailedException("Some problem when requesting the mail interface{status:%s; error:%s; errorMessage:%s}", String
                                .valueOf(result.optInt("status")), result.optString("error"), result.optString("message")));
                    }

                } catch (JSONException e) {
                    callback.onError(new DataProcessException("There is a JSONException while parsing the responsebody", e));
                }
            }

            @Override
            public void onError(Exception e) {
                // Connection-level failures are wrapped so the callback always receives a
                // RequestFailedException for them.
                callback.onError(new RequestFailedException("an error occurred connecting to the server", e));
            }
        });

        // verify returns as soon as the call is queued; the result is delivered only through the
        // callback.
        HttpClient.getInstance().sendAsyncCall(call);

    }

}
