/*
 * A network endpoint identified by BSSID and SSID, with a password field that toString prints
 * alongside them.
 */
package com.elrora.netinfo;

class SecuredNetworkConfig extends NetworkEndpoint {

    private String password = null;


    SecuredNetworkConfig(String bssid, Ssid ssid) {
        super(bssid, ssid);
    }


    @Override
    public String toString() {
        return String.format("{ssid: %s, bssid: %s, password: %s}", getSsid(), getBssid(), password);
    }
}
