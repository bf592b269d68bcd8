/*
 * Checks how RequestHelper.requestWithOkHttpSync maps three HTTP outcomes onto ZCallback calls.
 * Every callback appends to one string, so each result shows both the values passed and the order
 * of the calls. The three outcomes are a served file, a missing path, and a port where nothing is
 * listening.
 */
package com.xh.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xh.assist.TestEnv;
import com.zaze.utils.ZCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    /**
     * The request is synchronous, so the builder already holds the full sequence when it is
     * returned. "|done" marks onCompleted.
     */
    static String call(String url) {
        StringBuilder b = new StringBuilder();
        RequestHelper.requestWithOkHttpSync(new Request.Builder().url(url).build(), new ZCallback<String>() {
            @Override
            public void onNext(String s) {
                b.append("next ").append(s);
            }

            @Override
            public void onError(int code, String msg) {
                b.append("error ").append(code).append(' ').append(msg);
            }

            @Override
            public void onCompleted() {
                b.append("|done");
            }
        });
        return b.toString();
    }

    @Test // RequestHelper: 2xx gives onNext(body), non-2xx onError(code, body + "  " + message), no answer onError(-1, …); then onCompleted
    public void answers() throws Exception {
        TestEnv.serve("e2/ok.json", "{\"a\":1}");
        int closed;
        // Port 0 gets a free port from the system. Closing the socket leaves nothing listening
        // there, so the third request fails to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // With no port in the URL, HTTP's default port 80 is used.
        assertEquals("next {\"a\":1}|done", call("http://127.0.0.1/e2/ok.json"));
        // The error text is the body "not found: /e2/none", then two spaces, then the reason
        // phrase "Not Found".
        assertEquals("error 404 not found: /e2/none  Not Found|done", call("http://127.0.0.1/e2/none"));
        String none = call("http://127.0.0.1:" + closed + "/");
        // Only the prefix is checked, because the rest of the exception text can vary. The first
        // argument prints the whole string if the test fails.
        assertTrue(none, none.startsWith("error -1 java.net.ConnectException") && none.endsWith("|done"));
    }
}
