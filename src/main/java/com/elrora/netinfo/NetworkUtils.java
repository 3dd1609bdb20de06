/*
 * Answers questions about Wi-Fi for the rest of the package: which network the device is on, which
 * scanned networks carry a given name, whether those networks are secured, and whether mobile data
 * is on. Every read goes through the services held by MainApplication.getComponent(), so that
 * component must exist before any of these methods is called. Names are compared as Ssid values,
 * which drop surrounding quotes, so the quoted name WifiInfo reports matches the plain name of a
 * scan result.
 */
package com.elrora.netinfo;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Wi-Fi and connectivity state through MainApplication.getComponent().
 */
class NetworkUtils
{
    static WifiManager getWifiManager()
    {
        return MainApplication.getComponent().getWifiManager();
    }

    static WifiInfo getWifiInfo()
    {
        return getWifiManager().getConnectionInfo();
    }

    static NetworkInfo getActiveNetworkInfo()
    {
        return MainApplication.getComponent().getConnectivityManager().getActiveNetworkInfo();
    }

    static NetworkInfo getWifiNetworkInfo()
    {
        return MainApplication.getComponent().getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * The plain name of the network Wi-Fi is on, or null when there is none.
     */
    static String getCurrentSsid()
    {
        return getCurrentSsid(getWifiInfo());
    }

    private static String getCurrentSsid(WifiInfo wifiInfo)
    {
        // UNKNOWN_SSID is what WifiManager reports when no network name is available, so it is
        // treated the same as having no connection.
        if (wifiInfo == null || WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID()))
        {
            return null;
        }
        try
        {
            // Ssid strips the quotes WifiInfo puts around the name, so "Home" in quotes comes back
            // as Home; a name that is empty after stripping makes Ssid throw, and that is turned
            // into null.
            return new Ssid(wifiInfo.getSSID()).getSsid();
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     * The current network, or null when there is none or its BSSID is not yet known.
     */
    static NetworkEndpoint getCurrentWifiNetwork()
    {
        // One read of the connection info, so the SSID and BSSID belong to the same moment.
        WifiInfo wifiInfo = getWifiInfo();
        String ssid = getCurrentSsid(wifiInfo);
        if (ssid == null)
        {
            return null;
        }
        // A rejected endpoint is reported as no network, not thrown to the caller.
        try
        {
            return new NetworkEndpoint(wifiInfo.getBSSID(), new Ssid(ssid));
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    static String getBssidBySsid(Ssid ssid)
    {
        List<ScanResult> scanResults = getScanResults(ssid);
        // The first match in WifiManager's order wins; when several access points share the name,
        // the others are ignored.
        return scanResults.isEmpty() ? null : scanResults.get(0).BSSID;
    }

    static boolean isSsidInScanResults(Ssid ssid)
    {
        return !getScanResults(ssid).isEmpty();
    }

    static boolean isWepOrWpaInScanResults(Ssid ssid)
    {
        for (ScanResult scanResult : getScanResults(ssid))
        {
            // This is a plain substring test, so WPA2 counts as secured; an empty or null
            // capabilities text counts as open.
            if (scanResult.capabilities != null
                    && (scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("WPA")))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The scan results of the given SSID, in the order WifiManager gives them.
     */
    private static List<ScanResult> getScanResults(Ssid ssid)
    {
        List<ScanResult> matches = new ArrayList<>();
        List<ScanResult> scanResults = getWifiManager().getScanResults();
        // A null list from WifiManager is treated as no results, so callers always get a list,
        // which may be empty.
        if (scanResults != null)
        {
            for (ScanResult scanResult : scanResults)
            {
                // Null and empty SSIDs are skipped before an Ssid is built, because the Ssid
                // constructor throws on them.
                if (scanResult.SSID != null && !scanResult.SSID.isEmpty() && ssid.equals(new Ssid(scanResult.SSID)))
                {
                    matches.add(scanResult);
                }
            }
        }
        return matches;
    }

    /**
     * The device's mobile data setting, on when it was never set.
     */
    static boolean isMobileDataAllowed()
    {
        // A stored 1 means on; any other stored value counts as off.
        return Settings.Global.getInt(MainApplication.getComponent().getContext().getContentResolver(),
                "mobile_data", 1) == 1;
    }

    static boolean isMacAddress(String address)
    {
        // Matches six pairs of hex digits in either case joined by colons, such as
        // 02:00:00:00:00:01; dashes are not accepted, and a null address throws
        // NullPointerException.
        return address.matches("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}");
    }

    static String formatIpAddress(InetAddress inetAddress)
    {
        return inetAddress.getHostAddress();
    }
}
