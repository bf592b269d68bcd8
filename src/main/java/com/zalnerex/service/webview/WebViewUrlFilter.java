package com.zalnerex.service.webview;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Lets through only URLs whose host is on the white list. The list is read from the JavaScript
 * bridge thread as well, hence a concurrent set.
 */
public class WebViewUrlFilter {

    private final Set<String> whiteList = new CopyOnWriteArraySet<>();

    /**
     * The host of url in lower case, e.g. "example.com" for "https://Example.com:8080/a"; a URL
     * without scheme is read as http. null when url is null or has no host.
     */
    public String getDomainFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        if (host == null && !url.contains("://") && !url.contains(":")) {
            host = Uri.parse("http://" + url).getHost();
        }
        return TextUtils.isEmpty(host) ? null : host.toLowerCase(Locale.US);
    }

    /**
     * Adds domain (a host, compared without case); empty ones are ignored.
     */
    public void addSourceWhiteList(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            whiteList.add(domain.toLowerCase(Locale.US));
        }
    }

    /**
     * True only for a URL whose host is on the white list; false for null.
     */
    public boolean isUrlSupportingDomain(String url) {
        String domain = getDomainFromUrl(url);
        return domain != null && whiteList.contains(domain);
    }
}
