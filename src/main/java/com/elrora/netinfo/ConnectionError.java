/*
 * Carries the domain, numeric code and message of a failed request and renders all three as one
 * line of text.
 */
package com.elrora.netinfo;

/**
 * A failure reported to JS; toString is the text of the rejection.
 */
class ConnectionError
{
    static final String DOMAIN = ConnectionManager.class.getSimpleName();

    private final String domain;
    private final int code;
    private final String message;

    ConnectionError(String domain, int code, String message)
    {
        this.domain = domain;
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString()
    {
        // For example, code 1007 with the message "Location permission denied." gives {domain:
        // ConnectionManager, code: 1007, message: Location permission denied.}.
        return String.format("{domain: %s, code: %d, message: %s}", domain, code, message);
    }
}
