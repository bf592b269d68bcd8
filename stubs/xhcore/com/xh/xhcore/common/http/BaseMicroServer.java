/**
 * Stand-in for the xhcore framework's BaseMicroServer: the shapes of the micro-server list answer
 * (per server type, a list of addresses), read with Gson.
 */
package com.xh.xhcore.common.http;

import java.util.List;

public class BaseMicroServer {

    /** The addresses of one server type. */
    public static class ServerUrlUnify {
        private List<MicroServerEntityUnify> microServerNewDtoList;

        public List<MicroServerEntityUnify> getMicroServerNewDtoList() {
            return microServerNewDtoList;
        }
    }

    /** One address of a server: protocol, host, path prefix and port (0 when not given). */
    public static class MicroServerEntityUnify {
        public enum Protocol {
            NONE,
            HTTP,
            HTTPS
        }

        private Protocol protocol;
        private String domainOrIp;
        private String dirLocation;
        private int port;

        /** NONE when the answer gave no known protocol. */
        public Protocol getProtocol() {
            return protocol == null ? Protocol.NONE : protocol;
        }

        public String getDomainOrIp() {
            return domainOrIp;
        }

        public String getDirLocation() {
            return dirLocation;
        }

        public int getPort() {
            return port;
        }
    }
}
