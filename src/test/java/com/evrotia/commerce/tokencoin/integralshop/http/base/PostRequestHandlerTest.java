/*
 * Tests the points-shop POST handler against a local server started before each test. The first
 * request's JSON answer is cached, so an identical second request is answered without being sent.
 * A negative cache age forces a resend, and paging values come back in the answer. A non-JSON
 * reply reaches the listener as null and is not stored. A subclass stands in for a shop request,
 * and a listener turns callbacks into a CompletableFuture so tests can wait with timeouts.
 */
package com.evrotia.commerce.tokencoin.integralshop.http.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gau.a.a.a_2;
import com.gau.a.a.e.b;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.jalvanex.stubs.LocalServer;
import com.jb.ga0.commerce.util.http.AdvertJsonOperator;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostRequestHandlerTest {
    private static final String URL = "http://integralshop.service.example/integralshop/commodities";
    private final Context context = RuntimeEnvironment.getApplication();

    /** A points-shop request, as the shop's requests subclass the handler. */
    static class ShopRequest extends PostRequestHandler {
        ShopRequest(Context context) {
            super(context);
        }

        ShopRequest(Context context, a_2 adapter) {
            super(context, adapter);
        }
    }

    /**
     * onFinish completes the future with the parsed JSON, which may be null. onException fails it
     * with the error code, so get() throws an ExecutionException at once instead of waiting out
     * the timeout.
     */
    static class Answer extends BaseConnectListener {
        final CompletableFuture<JSONObject> json = new CompletableFuture<JSONObject>();

        @Override
        public void onFinish(com.gau.a.a.d.a_2 request, b result, JSONObject jsonObject) {
            json.complete(jsonObject);
        }

        @Override
        public void onException(com.gau.a.a.d.a_2 request, int ecp) {
            json.completeExceptionally(new Exception("error " + ecp));
        }
    }

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
        // Clearing the cache first means a stored answer from an earlier test cannot satisfy the
        // first request and leave the send counter at zero.
        PostRequestHandler.clearAllCache(context);
    }

    @After
    public void resetCacheAge() {
        // Restores the eight-hour age (8 × 3600 × 1000 = 28,800,000 ms) that the stale-cache test
        // lowers. The age is set through a static call and would otherwise carry into later tests.
        PostRequestHandler.setCacheMaxAge(8 * 3600 * 1000);
    }

    @Test
    public void pheadRequestReachesServerAndIsCachedForEightHours() throws Exception {
        final AtomicInteger sent = new AtomicInteger();
        // Counts each request that reaches the adapter before passing it on. An answer served from
        // the cache never gets here, which is what the counts below rely on.
        a_2 counting = new a_2(context) {
            @Override
            public void a(com.gau.a.a.d.a_2 request) {
                sent.incrementAndGet();
                super.a(request);
            }
        };
        AdvertJsonOperator operator = new AdvertJsonOperator(false, false);
        Answer first = new Answer();
        new ShopRequest(context, counting).addHttpRequestTask(URL, first, operator, true);
        JSONObject answer = first.json.get(10, TimeUnit.SECONDS);
        assertEquals(StatisticsManager.getGOID(context), answer.getString("goid"));
        assertEquals(1, answer.getJSONObject("result").getInt("status"));

        Answer cached = new Answer();
        new ShopRequest(context, counting).addHttpRequestTask(URL, cached, operator, true);
        // The second answer arrives within 1 s with the same goid while the counter stays at 1, so
        // it came from the store and not from the server.
        assertEquals(answer.getString("goid"), cached.json.get(1, TimeUnit.SECONDS).getString("goid"));
        assertEquals(1, sent.get());

        // A max age of -1 makes the stored answer count as stale, so the third request is sent
        // again (count 2) and still yields the same goid.
        PostRequestHandler.setCacheMaxAge(-1);
        Answer stale = new Answer();
        new ShopRequest(context, counting).addHttpRequestTask(URL, stale, operator, true);
        assertEquals(answer.getString("goid"), stale.json.get(10, TimeUnit.SECONDS).getString("goid"));
        assertEquals(2, sent.get());
    }

    @Test
    public void postParamsCarryPaging() throws Exception {
        Answer answer = new Answer();
        new ShopRequest(context).addHttpRequestTask(URL, new HashMap<String, Object>(), answer,
                new AdvertJsonOperator(false, false), 2, 20, "1", "2", false);
        JSONObject json = answer.json.get(10, TimeUnit.SECONDS);
        assertEquals(2, json.getInt("pageIndex"));
        assertEquals(20, json.getInt("pageSize"));
    }

    @Test
    public void unparsableAnswerStillReachesListenerAndIsNotCached() throws Exception {
        a_2 textAdapter = new a_2(context) {
            @Override
            public void a(final com.gau.a.a.d.a_2 request) {
                // Skips the network and replies at once with a response of type 3 holding a plain
                // string. The handler cannot parse it and passes null to the listener.
                request.listener.onFinish(request, new b() {
                    public int getResponseType() { return 3; }
                    public Object getResponse() { return "not json"; }
                });
            }
        };
        Answer answer = new Answer();
        new ShopRequest(context, textAdapter).addHttpRequestTask(URL, answer, new AdvertJsonOperator(false, false), true);
        assertNull(answer.json.get(1, TimeUnit.SECONDS));
        // An empty preferences file under this name shows the failed parse left nothing cached.
        assertTrue(context.getSharedPreferences("integralShop_post_request_handle", 0).getAll().isEmpty());
    }
}
