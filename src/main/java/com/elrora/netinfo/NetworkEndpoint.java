/*
 * Pairs a BSSID, checked to be in MAC form, with an SSID. Equality and hashing use only the BSSID,
 * while compareTo orders by SSID text, so endpoints that share an SSID sort together even when
 * their BSSIDs differ and they are unequal.
 */
package com.elrora.netinfo;

class NetworkEndpoint implements Comparable
{
    private final String bssid;
    private final Ssid ssid;

    @Override
    public int compareTo(Object o)
    {
        // An argument that is not a NetworkEndpoint throws ClassCastException.
        NetworkEndpoint networkEndpoint = (NetworkEndpoint) o;
        return compareSsid(networkEndpoint);
    }

    NetworkEndpoint(final String bssid, final Ssid ssid)
    {
        this.bssid = bssid;
        this.ssid = ssid;

        // The checks run after assignment; a null or non-MAC BSSID throws
        // IllegalArgumentException, while ssid is not checked at all.
        if (this.bssid == null)
        {
            throw new IllegalArgumentException("bssid cannot be null");
        }

        if (!NetworkUtils.isMacAddress(this.bssid))
        {
            throw new IllegalArgumentException("bssid must be in the form aa:bb:cc:dd:ee:ff. yours is: " + this.bssid);
        }
    }

    protected Ssid getSsid()
    {
        return ssid;
    }

    protected String getBssid()
    {
        return bssid;
    }

    @Override
    public int hashCode()
    {
        return bssid.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true; // if ref equals
        }
        if (!(o instanceof NetworkEndpoint))
        {
            return false;
        }

        // check only the bssid for equality
        return ((NetworkEndpoint) o).getBssid().equals(bssid);
    }

    /**
     * sorts NetworkEndpoints lexically according to their ssids
     */
    public int compareSsid(NetworkEndpoint o)
    {
        // Uses String.compareTo on the Ssid.getSsid strings, so the order is case-sensitive and
        // follows character codes.
        return this.ssid.getSsid().compareTo(o.getSsid().getSsid());
    }

    @Override
    public String toString()
    {
        return String.format("{ssid: %s, bssid: %s}", ssid, bssid);
    }
}
