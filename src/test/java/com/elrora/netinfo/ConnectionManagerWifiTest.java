/*
 * Robolectric tests of ConnectionManager's Wi-Fi and routing calls, with the radio played through
 * shadows. inRange sets the scan results, setWifiInfo sets the WifiInfo and the Wi-Fi NetworkInfo
 * state, and joinEnabledNetwork connects to whatever config the module enabled last, which lets a
 * pending join resolve. Each module call answers an AppHarness.Call, and failures are checked by
 * the numeric code in its message. Two shadow subclasses make bindProcessToNetwork refuse or
 * throw, to drive the routing failures.
 */
package com.elrora.netinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.facebook.react.bridge.WritableArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerWifiTest {
    /**
     * Shared by the scan result and the joined WifiInfo; it has the six octets that
     * NetworkEndpoint requires.
     */
    private static final String BSSID = "aa:bb:cc:dd:ee:01";
    /** Longer than the module's 20 s join timeout. */
    private static final long JOIN_TIME_MS = 25_000;

    private ConnectionManager module;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    @Before
    public void startApp() {
        AppHarness harness = new AppHarness();
        module = harness.module("ConnectionManager");
        wifiManager = (WifiManager) harness.app.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) harness.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager.setWifiEnabled(true);
        // Every test starts with Wi-Fi enabled but on no network, with no SSID or BSSID.
        setWifiInfo(null, null, NetworkInfo.State.DISCONNECTED);
    }

    /**
     * Replaces the whole scan list with one network, and its capabilities decide how a join goes:
     * "[ESS]" joins as open, while "[WPA2-PSK-CCMP][ESS]" makes an open join fail with 1004.
     */
    private void inRange(String ssid, String capabilities) {
        ScanResult scanResult = new ScanResult();
        scanResult.SSID = ssid;
        scanResult.BSSID = BSSID;
        scanResult.capabilities = capabilities;
        shadowOf(wifiManager).setScanResults(Arrays.asList(scanResult));
    }

    /**
     * Sets both what WifiManager reports and the state ConnectivityManager gives for TYPE_WIFI; a
     * null ssid leaves the SSID unset, as when the app may not read it.
     */
    private void setWifiInfo(String ssid, String bssid, NetworkInfo.State state) {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(wifiInfo).setSSID(ssid);
        }
        shadowOf(wifiInfo).setBSSID(bssid);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /** Joins the network that the app enabled last, as the radio would. */
    private WifiConfiguration joinEnabledNetwork() {
        // The id of the network the module last enabled finds its saved config, whose SSID is
        // quoted; Ssid strips the quotes, so the radio reports plain Hotspot.
        WifiConfiguration config = shadowOf(wifiManager).getWifiConfiguration(shadowOf(wifiManager).getLastEnabledNetwork().first);
        setWifiInfo(new Ssid(config.SSID).getSsid(), BSSID, NetworkInfo.State.CONNECTED);
        return config;
    }

    private AppHarness.Call connectToOpen(String ssid) {
        AppHarness.Call call = new AppHarness.Call();
        module.connectToOpenWiFi(ssid, call);
        return call;
    }

    private static void assertRejected(AppHarness.Call call, int code) {
        // The trailing comma stops a shorter code from matching a longer one: "code: 100," is not
        // found in "code: 1005,".
        assertTrue(call.toString(), String.valueOf(call.message).contains("code: " + code + ","));
    }

    @Test
    public void connectToOpenWiFi() throws Exception {
        inRange("Hotspot", "[ESS]");
        AppHarness.Call call = connectToOpen("Hotspot").settle(1000);
        // After 1 s the module is still waiting, because the radio has not joined yet.
        assertFalse(call.settled);
        WifiConfiguration config = joinEnabledNetwork();
        assertEquals("\"Hotspot\"", config.SSID);
        // The open network was saved with a quoted SSID and no key management.
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        call.settle(JOIN_TIME_MS);
        // It resolves now that joinEnabledNetwork has put the radio on the network.
        assertTrue(call.toString(), call.settled && call.code == null);

        // Already on it: resolves at once and adds nothing.
        int saved = wifiManager.getConfiguredNetworks().size();
        assertTrue(connectToOpen("Hotspot").settle(0).settled);
        assertEquals(saved, wifiManager.getConfiguredNetworks().size());

        // Already joining it: the join is watched until it is on.
        setWifiInfo("Hotspot", BSSID, NetworkInfo.State.CONNECTING);
        AppHarness.Call joining = connectToOpen("Hotspot");
        // The join finishes after the call is made but before it settles, and the call follows it
        // to a plain resolve.
        setWifiInfo("Hotspot", BSSID, NetworkInfo.State.CONNECTED);
        assertTrue(joining.settle(5000).toString(), joining.settled && joining.code == null);
    }

    /** Asks to join, but the radio never gets on the network. */
    private AppHarness.Call connectNeverJoined(String ssid) {
        // The module starts its join, then the radio drops back to no network, so the join is
        // never seen.
        AppHarness.Call call = connectToOpen(ssid);
        setWifiInfo(null, null, NetworkInfo.State.DISCONNECTED);
        return call;
    }

    @Test
    public void connectToOpenWiFiFailures() throws Exception {
        inRange("Hotspot", "[ESS]");
        // JOIN_TIME_MS outlasts the module's join timeout, so the wait ends in 1005.
        assertRejected(connectNeverJoined("Hotspot").settle(JOIN_TIME_MS), 1005);
        // On Wi-Fi whose SSID can't be read (no location permission): the join is never seen.
        setWifiInfo(null, null, NetworkInfo.State.CONNECTED);
        AppHarness.Call unreadable = connectToOpen("Hotspot");
        // Set again after the call so the radio stays on an unreadable network through the whole
        // wait.
        setWifiInfo(null, null, NetworkInfo.State.CONNECTED);
        assertRejected(unreadable.settle(JOIN_TIME_MS), 1005);
        inRange("Hotspot", "[WPA2-PSK-CCMP][ESS]");
        // The same never-joined path, but with a WPA2 network in range it gives 1004 instead.
        assertRejected(connectNeverJoined("Hotspot").settle(JOIN_TIME_MS), 1004);
        wifiManager.setWifiEnabled(false);
        // With Wi-Fi off the call fails at once with 1003.
        assertRejected(connectToOpen("Hotspot").settle(0), 1003);
    }

    @Test
    public void savedNetworkIsReused() throws Exception {
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Hotspot\"";
        int networkId = wifiManager.addNetwork(saved);
        inRange("Hotspot", "[ESS]");
        connectToOpen("Hotspot").settle(0);
        // A config saved with the same quoted SSID is enabled by its own id, and no second one is
        // added.
        assertEquals(networkId, (int) shadowOf(wifiManager).getLastEnabledNetwork().first);
        assertEquals(1, wifiManager.getConfiguredNetworks().size());
    }

    @Test
    public void connectToSecuredWiFi() throws Exception {
        inRange("Secure", "[WPA2-PSK-CCMP][ESS]");
        AppHarness.Call call = new AppHarness.Call();
        module.connectToSecuredWiFi("Secure", "pass1234", call);
        WifiConfiguration config = joinEnabledNetwork();
        assertEquals("\"Secure\"", config.SSID);
        // The password is stored quoted, as the SSID is: pass1234 becomes "pass1234" with quotes.
        assertEquals("\"pass1234\"", config.preSharedKey);
        assertTrue(call.settle(JOIN_TIME_MS).toString(), call.settled && call.code == null);

        wifiManager.setWifiEnabled(false);
        AppHarness.Call off = new AppHarness.Call();
        module.connectToSecuredWiFi("Secure", "pass1234", off);
        // With Wi-Fi off this call also fails at once, but with 1006, not the open join's 1003.
        assertRejected(off.settle(0), 1006);
    }

    @Test
    public void disconnect() throws Exception {
        inRange("Hotspot", "[ESS]");
        AppHarness.Call join = connectToOpen("Hotspot");
        joinEnabledNetwork();
        // The join leaves one saved network for the disconnect checks below.
        join.settle(JOIN_TIME_MS);

        AppHarness.Call other = new AppHarness.Call();
        module.disconnect("Elsewhere", other);
        assertTrue(other.settled);
        // A name other than the current SSID resolves null and leaves the saved network alone.
        assertNull(other.value);
        assertEquals(1, wifiManager.getConfiguredNetworks().size());

        AppHarness.Call call = new AppHarness.Call();
        module.disconnect("Hotspot", call);
        assertEquals("Hotspot", call.value);
        // The current SSID is answered back, and its saved config is removed.
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void getGatewayIPs() throws Exception {
        AppHarness.Call notConnected = new AppHarness.Call();
        module.getGatewayIPs(2, 100, notConnected);
        // When not on Wi-Fi, the call is rejected with the string code Exception rather than a
        // numbered code in the message.
        assertEquals("Exception", notConnected.settle(10_000).code);

        setWifiInfo("Hotspot", BSSID, NetworkInfo.State.CONNECTED);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = (1 << 24) | (49 << 16) | (168 << 8) | 192;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        AppHarness.Call call = new AppHarness.Call();
        module.getGatewayIPs(2, 100, call);
        assertEquals(Arrays.asList("192.168.49.1"), ((WritableArray) call.settle(10_000).value).toArrayList());
    }

    @Test
    public void getCurrentSSID() throws Exception {
        AppHarness.Call none = new AppHarness.Call();
        module.getCurrentSSID(none);
        assertTrue(none.settled);
        // With no SSID to read, the call resolves null rather than rejecting.
        assertNull(none.value);

        setWifiInfo("Hotspot", BSSID, NetworkInfo.State.CONNECTED);
        AppHarness.Call call = new AppHarness.Call();
        module.getCurrentSSID(call);
        assertEquals("Hotspot", call.value);
    }

    /**
     * Plays the system side: every NetworkCallback the module registered is told the network is
     * available, so the call settles before this returns.
     */
    private AppHarness.Call forceRouteOnWifi(Network wifi) {
        AppHarness.Call call = new AppHarness.Call();
        module.forceNetworkRoute(call);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivityManager).getNetworkCallbacks()) {
            callback.onAvailable(wifi);
        }
        return call;
    }

    @Test
    public void forceAndResetNetworkRoute() throws Exception {
        Network wifi = ShadowNetwork.newInstance(7);
        AppHarness.Call call = forceRouteOnWifi(wifi);
        assertTrue(call.toString(), call.settled && call.code == null);
        // The process is bound to the network handed to onAvailable, and the callback is
        // unregistered once it has answered.
        assertEquals(wifi, connectivityManager.getBoundNetworkForProcess());
        assertTrue(shadowOf(connectivityManager).getNetworkCallbacks().isEmpty());

        AppHarness.Call reset = new AppHarness.Call();
        module.resetNetworkRoute(reset);
        assertTrue(reset.settled && reset.code == null);
        // Reset unbinds the process, so no network is bound.
        assertNull(connectivityManager.getBoundNetworkForProcess());

        // With no active network the route is still forced and reset.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        // A Call's text starts with resolved when it resolved, so this checks success even with no
        // active network.
        assertTrue(forceRouteOnWifi(wifi).toString().startsWith("resolved"));
        module.resetNetworkRoute(reset = new AppHarness.Call());
        assertTrue(reset.toString().startsWith("resolved"));
    }

    @Implements(ConnectivityManager.class)
    public static class RefusingConnectivityManager extends ShadowConnectivityManager {
        @Implementation
        protected boolean bindProcessToNetwork(Network network) {
            return false;
        }
    }

    @Test
    @Config(shadows = RefusingConnectivityManager.class)
    public void forceNetworkRouteRefused() {
        // A refused bind rejects with 1008, and the callback is still unregistered.
        assertRejected(forceRouteOnWifi(ShadowNetwork.newInstance(7)), 1008);
        assertTrue(shadowOf(connectivityManager).getNetworkCallbacks().isEmpty());
    }

    @Implements(ConnectivityManager.class)
    public static class FailingConnectivityManager extends ShadowConnectivityManager {
        @Implementation
        protected boolean bindProcessToNetwork(Network network) {
            throw new IllegalStateException();
        }
    }

    @Test
    @Config(shadows = FailingConnectivityManager.class)
    public void networkRouteBindThrows() {
        assertRejected(forceRouteOnWifi(ShadowNetwork.newInstance(7)), 1008);
        AppHarness.Call reset = new AppHarness.Call();
        module.resetNetworkRoute(reset);
        // Reset fails with the same code, 1008, when binding throws.
        assertRejected(reset, 1008);
    }

    @Test
    public void networkEndpointNeedsMacBssid() {
        Ssid ssid = new Ssid("\"Hotspot\"");
        // The quoted SSID is stored unquoted.
        assertEquals("Hotspot", new NetworkEndpoint(BSSID, ssid).getSsid().getSsid());
        assertThrows(IllegalArgumentException.class, () -> new NetworkEndpoint(null, ssid));
        // Both a null BSSID and one of only three octets are rejected.
        assertThrows(IllegalArgumentException.class, () -> new NetworkEndpoint("aa:bb:cc", ssid));
    }
}
