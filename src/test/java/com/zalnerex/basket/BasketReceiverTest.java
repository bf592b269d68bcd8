/*
 * Sends a connectivity broadcast through the Robolectric application, with a signed-in user in
 * class 101 and an active Wi-Fi network. It then waits for a ServiceObserver, registered on
 * BasketManager, to report the services that were checked. Results are read by polling, and each
 * result is stored as "serviceType:id".
 */
package com.zalnerex.basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xh.assist.TestEnv;
import com.zalnerex.service.ServiceObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class BasketReceiverTest {

    @Test // J10: a connectivity broadcast on Wi-Fi with a signed-in user checks both basket services
    public void connectivityChangeChecksBasketServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestEnv.user("{\"environment\":2,\"classIds\":[101]}");
        // Reports Wi-Fi as the active, connected network. This is one of the conditions the test's
        // header comment gives for the check to run.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A TreeSet sorts its entries, so the printed set is the same whatever order the services
        // report in. Each add holds the set's lock because TreeSet is not thread-safe.
        Set<String> heard = new TreeSet<>();
        ServiceObserver observer = (service, id, status) -> {
            synchronized (heard) {
                heard.add(service.getServiceType() + ":" + id);
            }
        };
        BasketManager.addObserver(observer);
        try {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The test waits until two distinct entries arrive, with a limit of 15 passed to
            // waitFor, and fails if waitFor returns false.
            assertTrue(TestEnv.waitFor(() -> heard.size() == 2, 15));
            assertEquals("[BSB301003:101, BSB301004:101]", heard.toString());
        } finally {
            BasketManager.removeObserver(observer);
        }
    }
}
