package com.zalnerex.service;

import android.text.TextUtils;

import com.xh.xhcore.common.config.XmConfig;
import com.xh.xhcore.common.http.BaseMicroServer;

import java.util.List;
import java.util.Locale;

/**
 * Address of a service: entry micro of the micro-server entries XmConfig holds for serviceType.
 */
public class ServiceUrl {

    private final String serviceType;
    private int micro;

    public ServiceUrl(String serviceType, int micro) {
        this.serviceType = serviceType;
        this.micro = micro;
    }

    private List<BaseMicroServer.MicroServerEntityUnify> getEntries() {
        BaseMicroServer.ServerUrlUnify unify = serviceType == null ? null : XmConfig.getAllMicroServer().get(serviceType);
        return unify == null ? null : unify.getMicroServerNewDtoList();
    }

    private BaseMicroServer.MicroServerEntityUnify getEntry() {
        List<BaseMicroServer.MicroServerEntityUnify> entries = getEntries();
        if (entries == null || micro < 0 || micro >= entries.size()) {
            return null;
        }
        return entries.get(micro);
    }

    /**
     * The entry's host, "" when there is no entry.
     */
    public String getDomainOrIp() {
        BaseMicroServer.MicroServerEntityUnify entry = getEntry();
        return entry == null || entry.getDomainOrIp() == null ? "" : entry.getDomainOrIp();
    }

    /**
     * protocol://domainOrIp[:port][/dir]suffix, e.g. http://127.0.0.1:8090/file/status; the
     * protocol in lower case, http for NONE. "" when there is no entry or it has no host.
     */
    public String getMicroUrl(String suffix) {
        BaseMicroServer.MicroServerEntityUnify entry = getEntry();
        if (entry == null || TextUtils.isEmpty(entry.getDomainOrIp())) {
            return "";
        }
        BaseMicroServer.MicroServerEntityUnify.Protocol protocol = entry.getProtocol();
        StringBuilder url = new StringBuilder();
        url.append(protocol == null || protocol == BaseMicroServer.MicroServerEntityUnify.Protocol.NONE
                ? "http" : protocol.name().toLowerCase(Locale.US));
        url.append("://").append(entry.getDomainOrIp());
        if (entry.getPort() > 0) {
            url.append(":").append(entry.getPort());
        }
        String dir = entry.getDirLocation();
        if (!TextUtils.isEmpty(dir)) {
            if (!dir.startsWith("/")) {
                url.append("/");
            }
            url.append(dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir);
        }
        if (suffix != null) {
            url.append(suffix);
        }
        return url.toString();
    }

    /**
     * Moves to the next entry; false, staying put, when there is none.
     */
    public boolean nextMicro() {
        List<BaseMicroServer.MicroServerEntityUnify> entries = getEntries();
        if (entries != null && micro + 1 < entries.size()) {
            micro++;
            return true;
        }
        return false;
    }
}
