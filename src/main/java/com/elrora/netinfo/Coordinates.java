/*
 * Holds one latitude and longitude pair in two mutable fields.
 */
package com.elrora.netinfo;

class Coordinates {
    double latitude;
    double longitude;

    Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
