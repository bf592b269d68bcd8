/*
 * Calls NetStatusRepository against the stub server and flattens each callback run into one
 * string, such as "next {...}" or "error 401". A single assertEquals therefore checks which
 * callback fired and what it carried.
 */
package com.xh.assist.data.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xh.assist.TestEnv;
import com.zaze.utils.ZCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class NetStatusRepositoryTest {
    private final NetStatusRepository repo = new NetStatusRepository();

    /**
     * Passes a recording callback to call and waits up to 10 seconds, running the main looper, for
     * onCompleted; a call that never completes fails the test.
     */
    private static String call(Consumer<ZCallback<String>> call) {
        StringBuilder out = new StringBuilder();
        // A one-element array lets the anonymous callback set the flag that the waitFor condition
        // reads.
        boolean[] done = {false};
        call.accept(new ZCallback<String>() {
            @Override public void onNext(String s) { out.append("next ").append(s); }
            @Override public void onError(int code, String msg) { out.append("error ").append(code); }
            @Override public void onCompleted() { done[0] = true; }
        });
        assertTrue(TestEnv.waitFor(() -> done[0], 10));
        return out.toString();
    }

    @Test // J12: login against the server's accounts (environment 2)
    public void login() throws Exception {
        TestEnv.user("{\"environment\":2}");
        // A wrong password must produce only onError with code 401; any onNext would make the
        // string differ from "error 401".
        TestEnv.serve("accounts.json", "{\"teacher01\":\"cc03e747a6afbbcbf8be7668acfebee5\"}");
        assertTrue(call(cb -> repo.login("teacher01", "test123", cb)).startsWith("next "));
        assertEquals("error 401", call(cb -> repo.login("teacher01", "wrong", cb)));
    }

    @Test // J12: checkServers, checkServersSync and checkMicroService answer
    public void serverChecksAnswer() throws Exception {
        TestEnv.serve("actuator/health", "{\"status\":\"UP\"}");
        TestEnv.serve("XhServerMg/GetXsList", "{\"BSB301003\":{}}");
        String url = "http://beta.example/actuator/health";
        // The asynchronous and synchronous checks both hand the served health body to onNext
        // unchanged. beta.example reaches the stub server through the hosts mapping that TestEnv
        // uses.
        assertEquals("next {\"status\":\"UP\"}", call(cb -> repo.checkServers(url, cb)));
        assertEquals("next {\"status\":\"UP\"}", call(cb -> repo.checkServersSync(url, cb)));
        assertEquals("next {\"BSB301003\":{}}", call(cb -> repo.checkMicroService("BSB301003", cb)));
    }
}
