/*
 * Pins Constant.getDefaultPort: only lowercase "https" gives 443, while "HTTPS", null and "http"
 * all give 80.
 */
package com.xh.assist.constant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConstantTest {

    @Test // getDefaultPort: only lowercase "https" gives 443
    public void defaultPort() {
        assertEquals(443, Constant.getDefaultPort("https"));
        assertEquals(80, Constant.getDefaultPort("HTTPS"));
        assertEquals(80, Constant.getDefaultPort(null));
        assertEquals(80, Constant.getDefaultPort("http"));
    }
}
