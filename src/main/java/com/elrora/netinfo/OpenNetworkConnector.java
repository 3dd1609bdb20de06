/*
 * Joins a Wi-Fi network by SSID through WifiManager and reports the outcome asynchronously to a
 * WifiCallback on the main thread. A request stores the target SSID, start time, timeout and
 * callback in the shared singleton and checks the current Wi-Fi state. It then finds or adds a
 * saved configuration, enables it, and calls reconnect or reassociate. A ConnectionMonitor polls
 * every 500 ms until the target SSID is connected or the timeout passes, and SuccessNotifier or
 * FailureNotifier delivers the result and clears the callback. disconnect undoes a join by
 * removing the SSID's saved configurations and re-enabling networks that were disabled along the
 * way.
 */
package com.elrora.netinfo;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.calrolor.utils.DebugLog;
import com.calrolor.utils.TimeUtils;

import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

class OpenNetworkConnector
{
    /**
     * Lazily created singleton. Every request shares its fields, so a new request replaces the
     * SSID, timing and callback of any earlier one.
     */
    static private OpenNetworkConnector instance;
    private static final String logTag = "p";

    /**
     * Receives the result of the current request; each request sets it, and whichever notifier
     * runs sets it to null.
     */
    private ConnectionManagerImpl.WifiCallback callback;

    /**
     * Holds networks disabled while joining on releases before O. disconnect re-enables them and
     * resets this to null. The set is created on first use.
     */
    private Set<SecuredNetworkConfig> disabledNetworks = null;

    /**
     * Bound to the main looper, so the monitor and the notifiers all run there, one at a time.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Delay before a success found by the monitor is delivered; the already-connected path in
     * connectToOpenNetwork posts its success without this delay.
     */
    private static final long notifyDelayMs = TimeUtils.secondsToMillis(1);

    /**
     * Elapsed-realtime start and allowed length of the current join. The monitor fails the join
     * once now minus connectStartTime exceeds timeoutMs; for example, a 30 s timeout fails on the
     * first poll after 30000 ms.
     */
    private long connectStartTime = TimeUtils.UNSET_TIME;
    private long timeoutMs = TimeUtils.UNSET_TIME;
    /**
     * Target of the current join, read by establishWifiConnection, reconnectOrReassociate, the
     * monitor and disconnect, so it must be set before any of them runs.
     */
    private Ssid ssid = null;

    /**
     * The pending poller, or null when none is scheduled; before it is replaced, the old one is
     * removed from the handler so only one polls.
     */
    private ConnectionMonitor monitor;

    /**
     * Coarse Wi-Fi state from getWifiConnectionState; it picks the branch that
     * connectToOpenNetwork takes.
     */
    protected enum ConnectionState
    {
        WIFI_CONNECTION_STATE_UNKNOWN,
        WIFI_CONNECTION_STATE_OFF_OR_NOT_AVAILABLE,
        WIFI_CONNECTION_STATE_ON_CONNECTED,
        WIFI_CONNECTION_STATE_ON_CONNECTING,
        WIFI_CONNECTION_STATE_ON_NO_CONNECTION;

        /**
         * True for the three ON states; UNKNOWN and OFF_OR_NOT_AVAILABLE both count as off.
         */
        boolean isWifiOn()
        {
            return this == WIFI_CONNECTION_STATE_ON_CONNECTED ||
                    this == WIFI_CONNECTION_STATE_ON_CONNECTING ||
                    this == WIFI_CONNECTION_STATE_ON_NO_CONNECTION;
        }
    }

    private OpenNetworkConnector()
    {
    }

    static public OpenNetworkConnector getInstance()
    {
        if (instance == null)
            instance = new OpenNetworkConnector();
        return instance;
    }

    private void clearCallback()
    {
        callback = null;
    }

    protected String getGatewayAddress()
    {
        // Returns null unless Wi-Fi is connected and DHCP info is available.
        if (getWifiConnectionState() == ConnectionState.WIFI_CONNECTION_STATE_ON_CONNECTED)
        {
            WifiManager wifiManager = NetworkUtils.getWifiManager();
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo != null)
            {
                // The int holds the first octet in its lowest byte, so its bytes are reversed
                // first. toByteArray gives the shortest two's-complement form, which is not always
                // four bytes. getByAddress rejects any length other than 4 or 16 with
                // UnknownHostException, and the method then returns null. For example, a gateway
                // of 0 gives one byte.
                final byte[] ipAddress = BigInteger.valueOf(Integer.reverseBytes(dhcpInfo.gateway)).toByteArray();
                try
                {
                    final InetAddress inetAddress = InetAddress.getByAddress(ipAddress);
                    return NetworkUtils.formatIpAddress(inetAddress);
                }
                catch (UnknownHostException e)
                {
                    DebugLog.logException(logTag, e);
                }
            }
        }
        return null;
    }

    /**
     * Starts joining an open network, and the result arrives later through the callback. If the
     * same SSID is already connecting, this call adds nothing and only watches the join.
     */
    public void connectToOpenNetwork(String networkSsid, int joinTimeoutSeconds, ConnectionManagerImpl.WifiCallback callback)
    {
        DebugLog.logDebug(logTag, "connectToOpenNetworkCryptBox : " + networkSsid);

        // These fields are reset on every call, even while a monitor is running, so that monitor
        // measures its timeout from this call and reports to this callback.
        this.callback = callback;
        this.connectStartTime = SystemClock.elapsedRealtime();
        this.timeoutMs = TimeUtils.secondsToMillis(joinTimeoutSeconds);
        this.ssid = new Ssid(networkSsid);

        ConnectionState connectionState = getWifiConnectionState();
        DebugLog.logDebug(logTag, "connectToOpenNetworkCryptBox(): current wifi network state:" + connectionState.name());

        boolean needsToAddNetwork = false;

        NetworkEndpoint activeNetwork = NetworkUtils.getCurrentWifiNetwork();
        // Each state either posts a result and stops or sets needsToAddNetwork; being connected or
        // connecting to another SSID, and having no connection, all lead to adding the network.
        if (connectionState == ConnectionState.WIFI_CONNECTION_STATE_ON_CONNECTED)
        {
            if (activeNetwork != null && this.ssid.equals(activeNetwork.getSsid()))
            {
                DebugLog.logDebug(logTag, "connectToOpenNetworkCryptBox(): Already connected to the requested network: " + activeNetwork);
                // Success is posted at once with no monitor, and needsToAddNetwork stays false.
                handler.post(new SuccessNotifier(getGatewayAddress()));
            }
            else
            {
                DebugLog.logDebug(logTag, "connectToOpenNetworkCryptBox(): Currently connected to another network: " + activeNetwork);
                needsToAddNetwork = true;
            }
        }
        else if (connectionState == ConnectionState.WIFI_CONNECTION_STATE_ON_CONNECTING)
        {
            if (activeNetwork != null && this.ssid.equals(activeNetwork.getSsid()))
            {
                DebugLog.logDebug(logTag, "connectToOpenNetworkCryptBox(): Already in the process of connecting to the requested network: " + activeNetwork);
                // A running monitor reports to this request's callback; else one is started.
                if (monitor == null)
                {
                    monitor = new ConnectionMonitor();
                    handler.postDelayed(monitor, 500);
                }
            }
            else
            {
                DebugLog.logDebug(logTag, "connectToOpenNetworkCryptBox(): In the process of connecting to a different" +
                        "network: " + activeNetwork);
                needsToAddNetwork = true;
            }
        }
        else if (connectionState == ConnectionState.WIFI_CONNECTION_STATE_OFF_OR_NOT_AVAILABLE)
        {
            DebugLog.logDebug(logTag, "connectToOpenNetworkCryptBox(): wifi is off or not available");
            handler.post(new FailureNotifier(new ConnectionError(ConnectionError.DOMAIN,
                    1003,
                    "Wifi module is disabled.")));
            return;
        }
        else if (connectionState == ConnectionState.WIFI_CONNECTION_STATE_ON_NO_CONNECTION)
        {
            DebugLog.logDebug(logTag, "connectToOpenNetworkCryptBox(): wifi is on with no connection");
            needsToAddNetwork = true;
        }
        else
        {
            // unknown state
            handler.post(new FailureNotifier(new ConnectionError(ConnectionError.DOMAIN,
                1001,
                "Unknown error occurred.")));
            return;
        }

        // establishWifiConnection posts its own failure, so on false this only returns; on true
        // any older monitor is removed and a fresh one polls after 500 ms.
        if (needsToAddNetwork)
        {
            DebugLog.logDebug(logTag, "connectToOpenNetworkCryptBox(): wanting to add network");
            DebugLog.logDebug(logTag, "connectToOpenNetworkCryptBox(): adding network");
            if (establishWifiConnection(/*useDhcp*/true))
            {
                if (monitor != null)
                {
                    handler.removeCallbacks(monitor);
                }
                monitor = new ConnectionMonitor();
                handler.postDelayed(monitor, 500);
            }
        }
    }

    /**
     * Finds the saved configuration for the ssid field, or adds one, then enables it and starts
     * the connection. Returns true only when both steps succeed; otherwise a 1006 (configuration)
     * or 1002 (connection) failure has already been posted. With useDhcp false, configureNetwork
     * applies a static address.
     */
    protected boolean establishWifiConnection(boolean useDhcp)
    {
        DebugLog.logDebug(logTag, "establishWifiConnection(): called. wifi network: " + ssid);

        boolean success = false;
        // An existing configuration is reused as it is, with its own security settings and
        // priority.
        int networkId = getNetworkId(ssid);
        if (networkId == -1) {
            DebugLog.logDebug(logTag, "SSID was not configured before, configuring it now.");
            networkId = configureNetwork(ssid, null, useDhcp);
        } else {
            DebugLog.logDebug(logTag, "SSID was already configured without this app.");
        }

        if (networkId == -1) { // configuration failed
            DebugLog.logDebug(logTag, "establishWifiConnection(): failed to configure the network: " + ssid);
            handler.post(new FailureNotifier(new ConnectionError(ConnectionError.DOMAIN,
                1006,
                "Failed to connect to Wifi.")));
        } else {
            DebugLog.logDebug(logTag, "establishWifiConnection(): success to configure the network: " + ssid);
            success = connectToConfiguredPeer(networkId, true);
            if (!success) {
                handler.post(new FailureNotifier(new ConnectionError(ConnectionError.DOMAIN,
                    1002,
                    "Failed to connect to network.")));
            }
        }
        return success;
    }

    /**
     * Returns false without calling reconnect or reassociate when enableNetwork fails; with
     * disableOthers true, the platform also disables the other saved networks.
     */
    private boolean connectToConfiguredPeer(int networkId, boolean disableOthers)
    {
        DebugLog.logDebug(logTag, "connectToConfiguredPeer(): called. ssid: " + ssid + ", networkId: " + networkId);

        // enable the configured network
        WifiManager wifiManager = NetworkUtils.getWifiManager();
        boolean success = wifiManager.enableNetwork(networkId, disableOthers);

        // reconnect or reassociate to the newly configured network
        if (success)
        {
            // Before O, saved networks in range are also disabled one by one and recorded for
            // disconnect.
            if (disableOthers && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                disableConfiguredNetworksInRange();
            }
            success = reconnectOrReassociate();
        }
        else
        {
            DebugLog.logError(logTag, "connectToConfiguredPeer(): enable network failed");
        }

        return success;
    }

    /**
     * Calls reassociate only when the target SSID is in the scan results and the supplicant is
     * SCANNING; every other case calls reconnect. The result is the platform call's return value,
     * so true means the request was accepted, not that the join finished.
     */
    private boolean reconnectOrReassociate()
    {
        WifiManager wifiManager = NetworkUtils.getWifiManager();
        boolean success;
        String reason;
        if (!NetworkUtils.isSsidInScanResults(ssid) || getSupplicantState() != SupplicantState.SCANNING) {
            success = wifiManager.reconnect();
            reason = "reconnect()";
        } else {
            success = wifiManager.reassociate();
            reason = "reassociate()";
        }
        DebugLog.logDebug(logTag, "reconnectOrReassociate(success? " + success + "): called " + reason);
        return success;
    }

    /**
     * Reports UNINITIALIZED when no WifiInfo is available, so reconnectOrReassociate treats that
     * case as not scanning.
     */
    private static SupplicantState getSupplicantState()
    {
        SupplicantState state = SupplicantState.UNINITIALIZED;
        WifiInfo wifiInfo = NetworkUtils.getWifiInfo();
        if (wifiInfo != null)
        {
            state = wifiInfo.getSupplicantState();
        }
        return state;
    }

    /**
     * Disables each saved network whose SSID is in range and differs from the target, and records
     * it so disconnect can re-enable it.
     */
    private void disableConfiguredNetworksInRange()
    {
        // disable configured networks in range excluding current connecting network
        DebugLog.logDebug(logTag, "disableAllConfiguredNetworkInRange(): called. excluding network: " + ssid);
        WifiManager wifiManager = NetworkUtils.getWifiManager();

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null)
        {
            String bssid;
            for (WifiConfiguration config : configuredNetworks)
            {
                // The SecuredNetworkConfig is built before disableNetwork, so an
                // IllegalArgumentException from it or from Ssid skips that network completely: it
                // stays enabled and is not recorded.
                try
                {
                    final Ssid configuredSsid = new Ssid(config.SSID);
                    bssid = NetworkUtils.getBssidBySsid(configuredSsid);
                    if (NetworkUtils.isSsidInScanResults(configuredSsid))
                    {
                        if (!ssid.equals(configuredSsid)) // ignore current connecting network
                        {
                            SecuredNetworkConfig networkConfig = new SecuredNetworkConfig(bssid, configuredSsid);
                            DebugLog.logDebug(logTag, "disableAllConfiguredNetworkInRange(): configured wifi in range: "
                                    + networkConfig + " Disabling!");
                            wifiManager.disableNetwork(config.networkId);

                            if (disabledNetworks == null)
                            {
                                disabledNetworks = new HashSet<SecuredNetworkConfig>();
                            }
                            disabledNetworks.add(networkConfig);
                        }
                    }
                }
                catch (IllegalArgumentException ex)
                {
                    DebugLog.logException(logTag, ex);
                }
            }
        }
    }

    /**
     * Undoes a join for the current ssid field. It removes every saved configuration with that
     * SSID and saves only if one was removed. It then re-enables the recorded networks without
     * disabling others, clears the record, and asks the platform to reassociate. Recorded networks
     * whose configuration can no longer be found are skipped.
     */
    protected void disconnect()
    {
        DebugLog.logDebug(logTag, "disconnect(): called");
        WifiManager wifiManager = NetworkUtils.getWifiManager();
        if (forgetConfiguration(ssid)) {
            // save configuration
            wifiManager.saveConfiguration();
        }

        // re-enable disabled networks
        if (disabledNetworks != null)
        {
            WifiConfiguration wifiConfiguration;
            for (SecuredNetworkConfig networkConfig : disabledNetworks)
            {
                wifiConfiguration = findConfiguration(networkConfig.getSsid());
                if (wifiConfiguration != null)
                {
                    DebugLog.logDebug(logTag, "disconnect(): re-enabling configured network: " + networkConfig.toString());
                    wifiManager.enableNetwork(wifiConfiguration.networkId, false);
                }
            }
            disabledNetworks = null;
        }

        wifiManager.reassociate();
    }

    /**
     * Works like connectToOpenNetwork but accepts an optional password. Returns the network id on
     * success. Returns -1 when Wi-Fi is off (1003 posted), when configuration fails
     * (1006 posted) or when connecting fails (1002 posted).
     */
    protected int configureNetworkIfWifiOn(Ssid networkSsid, String password, boolean useDhcp, int joinTimeoutSeconds, ConnectionManagerImpl.WifiCallback callback)
    {
        DebugLog.logDebug(logTag, "configureNetworkIfWifiOn(): ssid: " + networkSsid);

        // Sets the same request fields as connectToOpenNetwork, so a running monitor or a notifier
        // not yet run reports to this callback.
        this.ssid = new Ssid(networkSsid);
        this.connectStartTime = SystemClock.elapsedRealtime();
        this.timeoutMs = TimeUtils.secondsToMillis(joinTimeoutSeconds);
        this.callback = callback;

        int networkId = -1;
        // Unlike connectToOpenNetwork, any ON state goes on to configure and connect, even when
        // already connected to this SSID; UNKNOWN and OFF both stop here and are reported as 1003.
        boolean isWifiOn = getWifiConnectionState().isWifiOn();
        if (isWifiOn) {
            // When a configuration for the SSID already exists, the password argument is not used.
            networkId = getNetworkId(networkSsid);
            if (networkId == -1) {
                networkId = configureNetwork(networkSsid, password, useDhcp);
            } else {
                DebugLog.logDebug(logTag, "Wifi is already configured");
            }
            if (networkId == -1) { // configuration failed
                DebugLog.logDebug(logTag, "establishWifiConnection(): failed to configure the network: " + ssid);
                handler.post(new FailureNotifier(new ConnectionError(ConnectionError.DOMAIN,
                    1006,
                    "Failed to connect to Wifi.")));
            } else {
                DebugLog.logDebug(logTag, "establishWifiConnection(): success to configure the network: " + ssid);
                if (!connectToConfiguredPeer(networkId, true))
                {
                    handler.post(new FailureNotifier(new ConnectionError(ConnectionError.DOMAIN,
                            1002,
                            "Failed to connect to network.")));
                    return -1;
                }

                // Polling starts only after a successful connect call; the monitor later reports
                // success, 1004 or 1005.
                if (monitor != null)
                {
                    handler.removeCallbacks(monitor);
                }
                monitor = new ConnectionMonitor();
                handler.postDelayed(monitor, 500);
            }
        } else {
            DebugLog.logDebug(logTag, "Wifi is off. Stop config process");
            handler.post(new FailureNotifier(new ConnectionError(ConnectionError.DOMAIN,
                    1003,
                    "Wifi module is disabled.")));
        }

        return networkId;
    }

    /**
     * Removes every saved configuration whose SSID equals ssid, not just the first, and returns
     * true if it removed any. Entries whose SSID cannot be parsed count as non-matching, and a
     * missing BSSID only changes the logging.
     */
    protected boolean forgetConfiguration(Ssid ssid)
    {
        WifiManager wifiManager = NetworkUtils.getWifiManager();
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

        boolean success = false;
        if (configuredNetworks != null)
        {
            for (WifiConfiguration config : configuredNetworks)
            {
                final boolean bssidNotConfigured = TextUtils.isEmpty(config.BSSID) || config.BSSID.equals("any");
                boolean isConfigSsidEqualsNetworkSsid;
                try
                {
                    final Ssid configSsid = new Ssid(config.SSID);
                    isConfigSsidEqualsNetworkSsid = configSsid.equals(ssid);
                }
                catch (IllegalArgumentException e)
                {
                    DebugLog.logError(logTag, "config has no ssid. config " + config);
                    isConfigSsidEqualsNetworkSsid = false;
                }

                if (bssidNotConfigured && isConfigSsidEqualsNetworkSsid)
                {
                    DebugLog.logDebug(logTag, "Configuration has no bssid. config: " + config);
                }

                if (isConfigSsidEqualsNetworkSsid)
                {
                    DebugLog.logDebug(logTag, "forgetConfiguration(): removing network: " + ssid
                            + ", network id: " + config.networkId);
                    wifiManager.removeNetwork(config.networkId);
                    success = true;
                }
            }
        }

        DebugLog.logDebug(logTag, "forgetConfiguration(): returning: " + success);
        return success;
    }

    // returns the network ID, else returns -1
    private static int getNetworkId(Ssid ssid)
    {
        int networkId = -1;
        final WifiConfiguration wifiConfiguration = findConfiguration(ssid);
        if (wifiConfiguration != null)
        {
            networkId = wifiConfiguration.networkId;
        }

        return networkId;
    }

    /**
     * Returns the first saved configuration whose SSID equals ssid, or null when none matches or
     * the list is unavailable. Entries whose SSID makes Ssid throw are logged and skipped.
     */
    private static WifiConfiguration findConfiguration(Ssid ssid)
    {
        WifiConfiguration wifiConfiguration = null;
        WifiManager wifiManager = NetworkUtils.getWifiManager();
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null)
        {
            for (WifiConfiguration config : configuredNetworks)
            {
                try
                {
                    Ssid configSsid = new Ssid(config.SSID);
                    if (configSsid.equals(ssid))
                    {
                        wifiConfiguration = config;
                        break;
                    }
                }
                catch (IllegalArgumentException e)
                {
                    DebugLog.logException(logTag, e);
                }
            }
        }

        return wifiConfiguration;
    }

    /**
     * Builds and saves a new configuration for ssid and returns the id from addNetwork, or -1 when
     * an exception is thrown first. The SSID is stored quoted, and BSSID is the one found for the
     * SSID or "any". Without a password, key management is NONE; with one, it is stored quoted as
     * the pre-shared key.
     */
    private int configureNetwork(Ssid ssid, String password, boolean useDhcp)
    {
        DebugLog.logDebug(logTag, "configureNetwork(" + ssid + ") called. password: "
                + (TextUtils.isEmpty(password) ? password : "***") + ", useDhcp: " + useDhcp);

        WifiManager wifiManager = NetworkUtils.getWifiManager();

        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid.getQuotedSsid();
        String bssid = NetworkUtils.getBssidBySsid(ssid);
        config.BSSID = (bssid == null) ? "any" : bssid; // bssid can be null
        // One above the highest saved priority: saved priorities 3 and 7 give 8, an unavailable
        // list gives 1, and an empty list gives -99998.
        config.priority = getExtremePriority(wifiManager, false) + 1;
        config.status = WifiConfiguration.Status.ENABLED;

        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

        if (!TextUtils.isEmpty(password))
        {
            config.preSharedKey = "\"" + password + "\"";
        }
        else
        {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        DebugLog.logDebug(logTag, "configureNetwork(): config.SSID: " + config.SSID
                + ", config.BSSID:" + config.BSSID
                + ", config.preSharedKey:" + (config.preSharedKey == null ? null : "***"));

        int networkId = -1;
        try
        {
            if (!useDhcp)
            {
                // Static IP
                int addressSuffix = 2 + new Random().nextInt(256 - 2 - 1); // Allocate a random static IP
                String ipAddress = String.format(Locale.US, "192.168.49.%d", addressSuffix);
                DebugLog.logDebug(logTag, "Configuring the randomly selected Static IP => " + ipAddress);
                // A reflective failure here throws before addNetwork, so nothing is added and -1
                // is returned.
                setStaticIp(config, InetAddress.getByName(ipAddress), 24,
                        InetAddress.getByName("192.168.49.1"), new InetAddress[]{InetAddress.getByName("192.168.49.1")});
            }

            // add network
            networkId = wifiManager.addNetwork(config);
            wifiManager.saveConfiguration();
        }
        catch (NullPointerException e)
        {
            DebugLog.logException(logTag, e);
        }
        catch (Exception e)
        {
            DebugLog.logException(logTag, e);
        }

        return networkId;
    }

    /**
     * Scans saved priorities for the minimum (lowest true) or the maximum (false), starting from
     * 99999 or -99999. Returns 0 when the list is unavailable and the start value when it is
     * empty.
     */
    private static int getExtremePriority(WifiManager wifiManager, boolean lowest)
    {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

        int priority = ((lowest) ? 99999 : -99999);
        if (configuredNetworks == null)
        {
            priority = 0;
            DebugLog.logDebug(logTag, "getExtremePriority(): couldn't get configured networks. wifi state: "
                    + wifiManager.getWifiState());
        }
        else
        {
            for (WifiConfiguration config : configuredNetworks)
            {
                if ((lowest && config.priority < priority) || (!lowest && config.priority > priority))
                {
                    priority = config.priority;
                }
            }
        }

        DebugLog.logDebug(logTag, "getExtremePriority():  # configured networks:"
                + ((configuredNetworks != null) ? configuredNetworks.size() : 0)
                + ", lowest: " + lowest + ", priority:" + priority);

        return priority;
    }

    // Applies a static IP assignment, address, gateway and DNS servers through hidden APIs via reflection
    private static void setStaticIp(WifiConfiguration config, InetAddress address, int networkPrefixLength,
                                    InetAddress gateway, InetAddress[] dnsServers)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException
    {
        // IpAssignment is set to STATIC first. Then a StaticIpConfiguration gets a LinkAddress of
        // address and prefix length, the gateway and the DNS list, and is attached to config. A
        // missing class, field or method throws to the caller.
        Object ipAssignment = ReflectionUtils.enumValueOf("android.net.IpConfiguration$IpAssignment", "STATIC");
        ReflectionUtils.invokeMethod(config, "setIpAssignment", new String[]{"android.net.IpConfiguration$IpAssignment"},
                new Object[]{ipAssignment});

        Object staticIpConfig = ReflectionUtils.newInstance("android.net.StaticIpConfiguration");

        Object linkAddress = ReflectionUtils.newInstanceWithArgs("android.net.LinkAddress",
                new Class<?>[]{InetAddress.class, int.class}, new Object[]{address,
                        networkPrefixLength});
        ReflectionUtils.setField(staticIpConfig, "ipAddress", linkAddress);

        ReflectionUtils.setField(staticIpConfig, "gateway", gateway);
        // The DNS list is emptied before the given servers are appended in order.
        ReflectionUtils.getField(staticIpConfig, "dnsServers", ArrayList.class).clear();
        for (int i = 0; i < dnsServers.length; i++)
        {
            ReflectionUtils.getField(staticIpConfig, "dnsServers", ArrayList.class).add(dnsServers[i]);
        }

        ReflectionUtils.invokeMethod(config, "setStaticIpConfiguration",
                new String[]{"android.net.StaticIpConfiguration"}, new Object[]{staticIpConfig});
    }

    /**
     * Polls once per run. Success needs the ON_CONNECTED state and a current SSID equal to the
     * target; failure comes once the timeout has passed; otherwise it polls again 500 ms later.
     * Both outcomes set the monitor field to null, so a later request starts a new one.
     */
    private class ConnectionMonitor implements Runnable {
        @Override
        public void run() {
            ConnectionState connectionState = getWifiConnectionState();
            DebugLog.logDebug(logTag, "ConnectionMonitorRunnable#run(): state: " + connectionState
                + ", mSsid: " + ssid);

            NetworkEndpoint currentNetwork = NetworkUtils.getCurrentWifiNetwork();
            boolean isSuccess = connectionState == ConnectionState.WIFI_CONNECTION_STATE_ON_CONNECTED
                && currentNetwork != null && ssid.equals(currentNetwork.getSsid());

            if (isSuccess) {
                handler.postDelayed(new SuccessNotifier(getGatewayAddress()), notifyDelayMs);
                handler.removeCallbacks(monitor);
                monitor = null;
            } else if (SystemClock.elapsedRealtime() - connectStartTime > timeoutMs) {
                ConnectionError connectionError;
                // A timeout gives 1004 when the SSID is seen with WEP or WPA security, else 1005.
                if (NetworkUtils.isWepOrWpaInScanResults(ssid)) {
                    // the network is not advertised as open
                    connectionError = new ConnectionError(ConnectionError.DOMAIN,
                            1004,
                            "Network is not open.");
                } else {
                    connectionError = new ConnectionError(ConnectionError.DOMAIN,
                            1005,
                            "Connection timed out.");
                }

                DebugLog.logDebug(logTag, "ConnectionMonitorRunnable#run(): failing with reason " + connectionError);
                handler.post(new FailureNotifier(connectionError));
                handler.removeCallbacks(monitor);
                monitor = null;
            } else {
                DebugLog.logDebug(logTag, "ConnectionMonitorRunnable#run(): supplicant state: " + getSupplicantState());
                handler.postDelayed(monitor, 500);
            }
        }
    }

    /*
     * inner classes
     */
    private class FailureNotifier implements Runnable {
        private ConnectionError error;

        FailureNotifier(ConnectionError error) {
            this.error = error;
        }

        @Override
        public void run() {
            DebugLog.logDebug(logTag, "NotifyFailureRunnable");
            // Reads the callback field when it runs, not when it was posted, then clears it.
            callback.onFailure(error);
            clearCallback();
        }
    }

    private class SuccessNotifier implements Runnable {
        /**
         * May be null.
         */
        private final String gatewayAddress;
        SuccessNotifier(String gatewayAddress) {
            this.gatewayAddress = gatewayAddress;
        }

        @Override
        public void run() {
            DebugLog.logDebug(logTag, "NotifySuccessRunnable");
            // Like FailureNotifier, it uses the callback held at run time; gatewayAddress is null
            // when getGatewayAddress found none.
            callback.onSuccess(gatewayAddress);
            clearCallback();
        }
    }

    /**
     * Gives UNKNOWN only when the application context is null, and OFF_OR_NOT_AVAILABLE when there
     * is no Wi-Fi NetworkInfo or Wi-Fi is disabled. Otherwise NetworkInfo decides: connected,
     * connecting but not yet connected, or no connection.
     */
    private static OpenNetworkConnector.ConnectionState getWifiConnectionState()
    {
        Context context = MainApplication.getComponent().getContext();
        OpenNetworkConnector.ConnectionState res = OpenNetworkConnector.ConnectionState.WIFI_CONNECTION_STATE_UNKNOWN;
        if (context != null)
        {
            DebugLog.logDebug(logTag, "getWifiConnectionStateInternal(): active network info: "
                    + NetworkUtils.getActiveNetworkInfo());
            // Returns connection details for Wi-Fi.
            NetworkInfo networkInfo = NetworkUtils.getWifiNetworkInfo();
            DebugLog.logDebug(logTag, "getWifiConnectionStateInternal(): wifi network info: " + networkInfo);
            if (networkInfo != null && NetworkUtils.getWifiManager().isWifiEnabled())
            {
                if (networkInfo.isConnected())
                    res = OpenNetworkConnector.ConnectionState.WIFI_CONNECTION_STATE_ON_CONNECTED;
                else if (networkInfo.isConnectedOrConnecting())
                    res = OpenNetworkConnector.ConnectionState.WIFI_CONNECTION_STATE_ON_CONNECTING;
                else
                    res = OpenNetworkConnector.ConnectionState.WIFI_CONNECTION_STATE_ON_NO_CONNECTION;
            }
            else
                res = OpenNetworkConnector.ConnectionState.WIFI_CONNECTION_STATE_OFF_OR_NOT_AVAILABLE;
        }

        DebugLog.logDebug(logTag, "getWifiConnectionStateInternal(): returning: " + res);
        return res;
    }
}
