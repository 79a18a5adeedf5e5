/*
 * Robolectric tests of MailApi.verify against the local server, which is started before each test.
 * Asking with no code returns a six-digit code, a wrong code ends in RequestFailedException and
 * the issued code comes back unchanged. The invalid receivers must throw from the call itself,
 * because the verify helper returns errors given to the callback and does not throw them.
 */
package com.tortetix.services.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvanex.stubs.LocalServer;
import com.tortetix.api.ResultCallback;
import com.tortetix.api.exception.InvalidArgumentException;
import com.tortetix.api.exception.NullArgumentException;
import com.tortetix.api.exception.RequestFailedException;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailApiTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
    }

    /**
     * Turns the callback into a return value: the code on success or the exception object on
     * error. It waits at most 10 seconds, after which get throws TimeoutException.
     */
    private Object verify(String receiver, String code) throws Exception {
        final CompletableFuture<Object> result = new CompletableFuture<Object>();
        MailApi.verify(context, new HashMap<String, Object>(), receiver, 1, code, new ResultCallback<String>() {
            @Override
            public void onSuccess(String verifyCode) {
                result.complete(verifyCode);
            }

            @Override
            public void onError(Exception e) {
                result.complete(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void serverIssuesACodeForTheReceiverAndChecksItBack() throws Exception {
        String code = (String) verify("user@mail.example", null);
        assertTrue(code, code.matches("\\d{6}"));
        // The wrong code is 000000, or 111111 when the issued code happens to be 000000, so it
        // never equals the issued one.
        assertTrue(verify("user@mail.example", "000000".equals(code) ? "111111" : "000000")
                instanceof RequestFailedException);
        assertEquals(code, verify("user@mail.example", code));
    }

    @Test(expected = NullArgumentException.class)
    public void emptyReceiverThrows() throws Exception {
        verify("", null);
    }

    @Test(expected = InvalidArgumentException.class)
    public void malformedReceiverThrows() throws Exception {
        verify("not-an-address", null);
    }
}
