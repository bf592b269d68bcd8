/** Stand-in for the zaze utility library's ZNetUtil (not served by any registry): network facts from Android's ConnectivityManager/WifiManager. */
package com.zaze.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZNetUtil {

    private static final String UNKNOWN_SSID = "<unknown ssid>";

    /**
     * The DHCP facts of the Wi-Fi link; an empty DhcpInfo (all zero) when the manager gives none.
     */
    public static DhcpInfo getDhcpInfo(Context context) {
        DhcpInfo dhcpInfo = null;
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            try {
                dhcpInfo = wifiManager.getDhcpInfo();
            } catch (RuntimeException ignored) {
                // no access to Wi-Fi state
            }
        }
        return dhcpInfo != null ? dhcpInfo : new DhcpInfo();
    }

    /**
     * Converts an IPv4 address held as Android does (lowest byte first) to an InetAddress.
     */
    public static InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = {
                (byte) (0xff & hostAddress),
                (byte) (0xff & (hostAddress >> 8)),
                (byte) (0xff & (hostAddress >> 16)),
                (byte) (0xff & (hostAddress >> 24))};
        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The default gateway's address, e.g. "192.168.1.1"; "" when none is known.
     */
    public static String getGateway(Context context) {
        int gateway = getDhcpInfo(context).gateway;
        if (gateway != 0) {
            return intToInetAddress(gateway).getHostAddress();
        }
        LinkProperties linkProperties = getActiveLinkProperties(context);
        if (linkProperties != null) {
            for (RouteInfo route : linkProperties.getRoutes()) {
                InetAddress routeGateway = route.getGateway();
                if (route.isDefaultRoute() && routeGateway != null && !routeGateway.isAnyLocalAddress()) {
                    return routeGateway.getHostAddress();
                }
            }
        }
        return "";
    }

    /**
     * The DNS servers in use, comma separated, e.g. "8.8.8.8,8.8.4.4"; "" when none is known.
     */
    public static String getDNS(Context context) {
        List<String> servers = new ArrayList<>();
        DhcpInfo dhcpInfo = getDhcpInfo(context);
        if (dhcpInfo.dns1 != 0) {
            servers.add(intToInetAddress(dhcpInfo.dns1).getHostAddress());
        }
        if (dhcpInfo.dns2 != 0) {
            servers.add(intToInetAddress(dhcpInfo.dns2).getHostAddress());
        }
        if (servers.isEmpty()) {
            LinkProperties linkProperties = getActiveLinkProperties(context);
            if (linkProperties != null) {
                for (InetAddress address : linkProperties.getDnsServers()) {
                    servers.add(address.getHostAddress());
                }
            }
        }
        return String.join(",", servers);
    }

    /**
     * This device's IPv4 address: the Wi-Fi one, else the first non-loopback IPv4 address of an
     * interface that is up; "" when there is none.
     */
    public static String getIpAddress(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
            return intToInetAddress(wifiInfo.getIpAddress()).getHostAddress();
        }
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no interface list
        }
        return "";
    }

    /**
     * Whether a network is connected.
     */
    public static boolean isAvailable(Context context) {
        ConnectivityManager manager = getConnectivityManager(context);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The name (SSID, without quotes) of the Wi-Fi access point; "" when unknown.
     */
    public static String getNetwork(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        if (wifiInfo == null) {
            return "";
        }
        String ssid = wifiInfo.getSSID();
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The hardware address of "wlan0" as "aa:bb:cc:dd:ee:ff"; "" when there is none.
     */
    public static String getWLANMacAddress() {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            if (networkInterface == null) {
                return "";
            }
            byte[] mac = networkInterface.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static WifiManager getWifiManager(Context context) {
        if (context == null) {
            return null;
        }
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager == null) {
            return null;
        }
        try {
            return wifiManager.getConnectionInfo();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        if (context == null) {
            return null;
        }
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static LinkProperties getActiveLinkProperties(Context context) {
        ConnectivityManager manager = getConnectivityManager(context);
        if (manager == null) {
            return null;
        }
        try {
            Network network = manager.getActiveNetwork();
            return network != null ? manager.getLinkProperties(network) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
