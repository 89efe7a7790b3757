/*
 * Plain holder for one stored position: the setters fill it field by field and check nothing, and
 * only latitude and longitude can be read back.
 */
package com.velrezo.hrcht5125.service;

import java.util.Date;

/**
 * One row of the location history.
 */
public class LocationItem {
    private int itemId;
    private double latitude;
    private double longitude;
    private Date creationTime;

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
}
