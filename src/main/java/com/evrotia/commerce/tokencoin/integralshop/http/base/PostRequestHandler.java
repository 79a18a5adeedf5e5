/*
 * Builds POST requests and queues them on an HTTP adapter, with an optional per-URL response cache
 * kept in a private SharedPreferences file. When caching is requested, a fresh cached answer goes
 * straight to the listener and no request is sent. Otherwise a wrapping listener stores each
 * parsed answer with a timestamp before passing it on. Freshness is judged against one static
 * maximum age shared by all instances. The overloads differ in the parameter map: one builds it
 * with createPostParams, the other sends only a "phead" entry built by createHead.
 */
package com.evrotia.commerce.tokencoin.integralshop.http.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.gau.a.a.a_2;
import com.gau.a.a.c_2;
import com.gau.a.a.e.b;
import com.gau.go.gostaticsdk.utiltool.UtilTool;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.http.AdvertJsonOperator;
import com.jb.ga0.commerce.util.http.GoHttpHeadUtil;
import com.jb.ga0.commerce.util.http.GoHttpPostHandlerForNet;
import com.jb.ga0.commerce.util.io.StringUtils;
import com.evrotia.commerce.tokencoin.manager.HttpAdapterProvider;
import com.evrotia.commerce.tokencoin.manager.ProductConfigManager;

import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送http请求的工具类
 */
public class PostRequestHandler extends GoHttpPostHandlerForNet {

	/**
	 * The same file name is used by clearAllCache, which empties the whole file.
	 */
	private static final String SHARE_PREFERENCES_NAME = "integralShop_post_request_handle";
	/**
	 * 以 时间戳 为值的key，标记当前缓存的时间，以此来实现缓存的过期策略
	 */
	private static final String KEY_CACHE_TIME = "integralExchange_key_cache_time";
	/**
	 * 缓存过期时间，默认为 8 小时
	 */
	private static long sCacheMaxAge = 8 * 3600 * 1000;
	/**
	 * 上传服务器超时时间，单位：毫秒
	 */
	private static final int REQUEST_TIMEOUT = 5000;

	/**
	 * Each built request is queued through this adapter's a method. It comes from
	 * HttpAdapterProvider or from the caller.
	 */
	private a_2 mHttpAdapter;

	/**
	 * Stores each cached answer as a JSON string under its URL.
	 */
	private SharedPreferences mPreferences;

	public PostRequestHandler(Context context) {
		super(context);
		mHttpAdapter = HttpAdapterProvider.getDefaultHttpAdapter(mContext);
		mPreferences = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Uses the given adapter instead of the provider default. The cache file is the same one the
	 * other constructor uses.
	 */
	public PostRequestHandler(Context context, a_2 httpAdapter) {
		super(context);
		this.mHttpAdapter = httpAdapter;
		mPreferences = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 发送http请求
	 * @param ip 请求地址
	 * @param map 上传到服务器的参数列表
	 * @param listener 返回的回掉
	 * @param jsonOperator 解析json的对象
	 * @param needCache 是否需要对接口的数据缓存
	 */
	protected com.gau.a.a.d.a_2 addHttpRequestTask(String ip,
			HashMap<String, Object> map, c_2 listener,
			AdvertJsonOperator jsonOperator, int pageIndex, int pageSize,
			String serverFunctionType, String statFunctionCode,
			boolean needCache) {

		// If construction fails, the error is logged and null is returned, so callers must check
		// for null.
		com.gau.a.a.d.a_2 httpRequest;
		try {
			// When caching is on, the request carries the storing wrapper. A cache hit below calls
			// the unwrapped listener, so a cached answer is never saved again with a newer
			// timestamp.
			httpRequest = new com.gau.a.a.d.a_2(
					ip,
					needCache ? createCacheConnectListener(ip, listener) : listener);
		} catch (Exception e) {
			LogUtils.e("hzw", "createTHttpRequest-->error", e);
			return null;
		}
		// 使用缓存时先读取本地缓存
		if (needCache) {
			// getCache returns null for a missing, stale or unreadable entry, and the code then
			// falls through to the network.
			JSONObject jsonObject = getCache(ip);
			if (jsonObject != null) {
				LogUtils.i("hzw", "获取了缓存 " + ip);
				// The hit is delivered synchronously on the calling thread, and the returned
				// request is never queued. The JSON still carries the cache-time field.
				listener.onFinish(httpRequest, createResponse(jsonObject));
				return httpRequest;
			}
		}
		// Parameters are attached only on the network path.
		httpRequest.setParamMap(createPostParams(map, pageIndex, pageSize, serverFunctionType,
				statFunctionCode, ""));

		httpRequest.setProtocol(1);
		httpRequest.setTimeoutValue(REQUEST_TIMEOUT);
		httpRequest.setRequestPriority(10);
		httpRequest.setOperator(jsonOperator);
		// Queues the request. The answer reaches the listener later, through the wrapper when
		// caching is on.
		mHttpAdapter.a(httpRequest);
		return httpRequest;
	}

	/**
	 * The value is in milliseconds, is static, and applies to every instance at its next cache
	 * read. With 0, only an entry written in the same millisecond still counts as fresh.
	 */
	public static void setCacheMaxAge(long maxAge) {
		sCacheMaxAge = maxAge;
	}

	/**
	 * Delegates to the overload that sends only the phead parameter, with the argument order
	 * swapped.
	 */
	protected com.gau.a.a.d.a_2 addHttpRequestTask(String ip,
			c_2 listener, AdvertJsonOperator jsonOperator, boolean needCache) {

		return addHttpRequestTask(ip, listener, needCache, jsonOperator);
	}

	protected com.gau.a.a.d.a_2 addHttpRequestTask(String ip,
			HashMap<String, Object> map, c_2 listener,
			String serverFunctionType, String statFunctionCode, boolean needCache) {

		// Uses a default AdvertJsonOperator(false, false) and page index and size of 0.
		return addHttpRequestTask(ip, map, listener, new AdvertJsonOperator(
				false, false), 0, 0, serverFunctionType, statFunctionCode,
				needCache);
	}

	protected com.gau.a.a.d.a_2 addHttpRequestTask(String ip,
			HashMap<String, Object> map, c_2 listener,
			AdvertJsonOperator jsonOperator, boolean needCache) {
		// Passes page 0 and size 0 with empty function codes.
		return addHttpRequestTask(ip, map, listener, jsonOperator, 0, 0, "", "", needCache );
	}

	protected com.gau.a.a.d.a_2 addHttpRequestTask(String ip,
			HashMap<String, Object> map, c_2 listener, boolean needCache) {
		return addHttpRequestTask(ip, map, listener, new AdvertJsonOperator(
				false, false), needCache );
	}

	/**
	 * Unlike the map-based overload, this one marks the request async and not keep-alive. Its only
	 * parameter is the serialized head.
	 */
	protected com.gau.a.a.d.a_2 addHttpRequestTask(String ip,
			c_2 listener, boolean needCache,
			AdvertJsonOperator jsonOperator) {
		com.gau.a.a.d.a_2 httpRequest;
		try {
			httpRequest = new com.gau.a.a.d.a_2(
					ip,
					needCache ? createCacheConnectListener(ip, listener) : listener);
		} catch (Exception e) {
			LogUtils.e("myl", "createTHttpRequest-->error", e);
			return null;
		}
		// 使用缓存时先读取本地缓存
		if (needCache) {
			JSONObject jsonObject = getCache(ip);
			if (jsonObject != null) {
				LogUtils.i("myl", "获取了缓存 " + ip);
				listener.onFinish(httpRequest, createResponse(jsonObject));
				return httpRequest;
			}
		}

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("phead", StringUtils.toString(createHead()));

		LogUtils.i("myl", "[PostRequestHandler::addHttpRequestTask]maps= " + hashMap);
		httpRequest.setParamMap(hashMap);

		httpRequest.setProtocol(1);
		httpRequest.setTimeoutValue(REQUEST_TIMEOUT);
		httpRequest.setRequestPriority(10);
		httpRequest.setOperator(jsonOperator);
		httpRequest.setIsAsync(true);
		httpRequest.setIsKeepAlive(false);
		mHttpAdapter.a(httpRequest);
		return httpRequest;
	}

	/**
	 * 每次添加缓存的时候就给创建新的CacheConnectListener
	 * @param listener
	 * @return
	 */
	private c_2 createCacheConnectListener(final String url, final c_2 listener) {
		// A new wrapper is made per request because it captures that request's URL and listener.
		return new BaseConnectListener(){

			@Override
			public void onFinish(com.gau.a.a.d.a_2 request, b result, JSONObject jsonObject) {
				// An answer that could not be parsed (jsonObject null) is passed on without caching.
				if (jsonObject != null) {
					SharedPreferences.Editor editor = mPreferences.edit();
					try {
						// The timestamp is written into the same object that is forwarded below,
						// so listeners also see this extra field.
						jsonObject.put(KEY_CACHE_TIME, System.currentTimeMillis());
					} catch (JSONException e) {
						// If the put fails, the entry is saved without a timestamp. getCache's
						// getLong will then throw, and the entry reads as a miss.
						LogUtils.w("hzw", "PostRequestHandler::createCacheConnectListener  增加缓存字段失败");
					}
					editor.putString(getKeyByUrl(url), jsonObject.toString());
					// commit writes synchronously, so the entry is stored before the listener
					// runs.
					editor.commit();
					LogUtils.i("myl", "保存缓存 " + url);
				}
				// Listeners that extend BaseConnectListener get the parsed object directly. Others
				// receive the raw result.
				if(listener instanceof BaseConnectListener){
					((BaseConnectListener) listener).onFinish(request, result, jsonObject);
				}else{
					listener.onFinish(request, result);
				}
			}

			@Override
			public void onException(com.gau.a.a.d.a_2 request,int ecp) {
				// On failure nothing is written, and any earlier cache entry for the URL stays as
				// it was.
				listener.onException(request,ecp);
			}
		};
	}

	/**
	 * Wraps cached JSON as response type 4, which BaseConnectListener.onFinish casts directly
	 * instead of parsing.
	 */
	private b createResponse(final JSONObject jsonObject) {
		return new b() {

			@Override
			public int getResponseType() {
				// 4: JSONObject
				return 4;
			}

			@Override
			public Object getResponse() {
				return jsonObject;
			}
		};
	}

	/**
	 * 根据url获取缓存的json数据
	 * @return cache
	 */
	private JSONObject getCache(String url) {
		JSONObject jsonObject = null;
	    // The key is the URL alone, so requests to one URL with different parameters share a
	    // single entry.
	    String result = mPreferences.getString(getKeyByUrl(url), null);
	    if (result != null) {
	        try {
	            JSONObject cache = new JSONObject(result);
	            long time = cache.getLong(KEY_CACHE_TIME);
	            // With the default 8 hours (28,800,000 ms), an entry written at time T is returned
	            // until T+28,800,000 and treated as stale after that. An entry whose timestamp
	            // lies ahead of the current clock is kept.
	            if (System.currentTimeMillis() - time > sCacheMaxAge
	                    && System.currentTimeMillis() >= time) {
	                // 缓存已经过期
	            	return jsonObject;
	            }
	            jsonObject = cache;
	        } catch (Exception e) {
	            // Malformed JSON or a missing timestamp lands here, and the method returns null.
	            e.printStackTrace();
	        }
	    }
	    return jsonObject;
	}

	private String getKeyByUrl(String url) {
		return url;
	}

    /**
     * 对输入String作MD5加密，返回32位的16进制字符
     *
     * @param string
     */
    public static final String md5(String string) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            // The string is encoded as UTF-8 before hashing.
            md.update(string.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] hash = md.digest();
        StringBuffer hashString = new StringBuffer();

        // Each of the 16 digest bytes becomes two hex digits. For example, 0x0A gives "a" and is
        // padded to "0a", for 32 characters in total.
        for (int i = 0; i < hash.length; i++) {
            if (Integer.toHexString(0xFF & hash[i]).length() == 1) {
                hashString.append("0").append(Integer.toHexString(0xFF & hash[i]));
            } else {
                hashString.append(Integer.toHexString(0xFF & hash[i]));
            }
        }
        return hashString.toString();
    }

	/**
	 * 清理全部的缓存
	 * @param context
	 */
	public static void clearAllCache(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			// Removes every URL's entry at once, not one URL's.
			editor.clear();
			editor.commit();
		}
	}


	@Override
	protected JSONObject createHead() {
		// Builds the header describing the device and app for each phead parameter.
		Context context = mContext;
		JSONObject head = new JSONObject();
        try {
            head.put("goid", UtilTool.getGOId(context));
            head.put("aid", GoHttpHeadUtil.getAndroidId(context));
            head.put("country", GoHttpHeadUtil.getLocal(context));
            head.put("cid", ProductConfigManager.getInstance().getProduct().mIntegralClientId);
            head.put("adid", ProductConfigManager.getInstance().getGoogleAdId());
            head.put("channel", GoHttpHeadUtil.getUid(context));
            head.put("dpi", GoHttpHeadUtil.getDeviceDIP(context));
            // Google market presence is sent as 1 or 0, not as a boolean.
            head.put("hasmarket", GoHttpHeadUtil.isExistGoogleMarket(context) ? 1 : 0);
            head.put("lang", GoHttpHeadUtil.getLanguage(context));
            head.put("net", GoHttpHeadUtil.getNetType(context));
            head.put("pversion", 20);
            head.put("sdk", android.os.Build.VERSION.SDK_INT);
            head.put("sys", android.os.Build.VERSION.RELEASE);
            head.put("vcode", GoHttpHeadUtil.getVersionCode(context));
            head.put("vname", GoHttpHeadUtil.getVersionName(context));
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException discards the partly filled head, and null is returned instead.
            head = null;
        }
        return head;
	}
}
