/*
 * A value type for a network name: the constructor normalises and checks the text once, and equals
 * and hashCode use only the plain text, so the quoted and plain forms of the same name are equal.
 */
package com.elrora.netinfo;

/**
 * A network name. WifiConfiguration and WifiInfo give it within double quotes, JS gives it plain;
 * either way the plain text is kept.
 */
class Ssid
{
    private final String ssid;

    Ssid(String ssid)
    {
        // length() > 1 keeps a single quote character as it is, while a text of just two quotes is
        // stripped to empty and rejected below.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
        {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        if (ssid == null || ssid.isEmpty())
        {
            throw new IllegalArgumentException("ssid cannot be null or empty");
        }
        this.ssid = ssid;
    }

    Ssid(Ssid ssid)
    {
        this.ssid = ssid.ssid;
    }

    String getSsid()
    {
        return ssid;
    }

    String getQuotedSsid()
    {
        return "\"" + ssid + "\"";
    }

    @Override
    public int hashCode()
    {
        return ssid.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Ssid && ((Ssid) o).ssid.equals(ssid);
    }

    @Override
    public String toString()
    {
        return ssid;
    }
}
