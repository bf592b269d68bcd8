/**
 * Stand-in for the xhcore framework's XmConfig: the in-memory store of the micro-server list
 * (server type → its addresses) as the micro-server answers gave it.
 */
package com.xh.xhcore.common.config;

import com.xh.xhcore.common.http.BaseMicroServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XmConfig {
    private static final Map<String, BaseMicroServer.ServerUrlUnify> ALL_MICRO_SERVER = new ConcurrentHashMap<>();

    private XmConfig() {
    }

    /** Never null; later answers replace the entries of the types they carry. */
    public static Map<String, BaseMicroServer.ServerUrlUnify> getAllMicroServer() {
        return ALL_MICRO_SERVER;
    }

    public static void putAllMicroServer(Map<String, BaseMicroServer.ServerUrlUnify> microServers) {
        if (microServers == null) {
            return;
        }
        for (Map.Entry<String, BaseMicroServer.ServerUrlUnify> entry : microServers.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                ALL_MICRO_SERVER.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
