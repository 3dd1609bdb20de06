/*
 * Holds a location fix: its timestamp and its coordinates.
 */
package com.elrora.netinfo;

public class Position {
    long timestamp;
    Coordinates coords;

    public Position(long timestamp, Coordinates coords) {
        this.timestamp = timestamp;
        this.coords = coords;
    }
}
