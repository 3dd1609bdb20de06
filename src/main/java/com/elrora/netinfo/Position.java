package com.elrora.netinfo;

public class Position {
    int timestamp;
    Coordinates coords;

    public Position(long timestamp, Coordinates coords) {
        // Narrowing to int keeps only the low 32 bits of the long.
        this.timestamp = (int) timestamp;
        this.coords = coords;
    }
}
