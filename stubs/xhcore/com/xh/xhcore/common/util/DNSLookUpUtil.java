/**
 * Stand-in for the xhcore framework's DNSLookUpUtil: resolves a host name through the system
 * resolver on a background thread, giving up after a timeout.
 */
package com.xh.xhcore.common.util;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DNSLookUpUtil {
    private static final String TAG = "DNSLookUpUtil";
    private static final long DEFAULT_TIMEOUT_SECONDS = 10L;

    private DNSLookUpUtil() {
    }

    /** The host's addresses; an empty list when nothing resolves within the timeout. */
    public static List<InetAddress> loadLocalDNS(final String host, Long timeoutSeconds) {
        if (host == null || host.trim().isEmpty()) {
            return new ArrayList<>();
        }
        long timeout = timeoutSeconds == null || timeoutSeconds <= 0 ? DEFAULT_TIMEOUT_SECONDS : timeoutSeconds;
        FutureTask<List<InetAddress>> lookup = new FutureTask<>(
                () -> new ArrayList<>(Arrays.asList(InetAddress.getAllByName(host.trim()))));
        Thread thread = new Thread(lookup, "dns-lookup-" + host);
        thread.setDaemon(true);
        thread.start();
        try {
            return lookup.get(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            lookup.cancel(true);
        } catch (Exception e) {
            // unknown host, or no answer in time
            XHLog.w(TAG, "lookup of %s failed: %s", host, e);
            lookup.cancel(true);
        }
        return new ArrayList<>();
    }
}
