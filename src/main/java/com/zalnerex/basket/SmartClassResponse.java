package com.zalnerex.basket;

import java.util.List;

/**
 * Answer of the smart-class server list: {"data":{"serverList":[{"serverType":"BSB301004","up":true}]}}
 */
public class SmartClassResponse {

    private Data data;

    /**
     * Never null: an answer without data reads as an empty list.
     */
    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private List<ServerStatusDTO> serverList;

        public List<ServerStatusDTO> getServerList() {
            return serverList;
        }
    }

    public static class ServerStatusDTO {
        private String serverType;
        private boolean up;

        public String getServerType() {
            return serverType;
        }

        public boolean isUp() {
            return up;
        }
    }
}
