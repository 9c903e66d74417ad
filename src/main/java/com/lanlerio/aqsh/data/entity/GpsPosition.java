/*
 * Last GPS fix per device, stored in t_gps_position with the same location columns as
 * DevicePosition. did is unique with REPLACE, so there is one row per device. The two static
 * methods copy the shared fields between the classes one by one and return a new unsaved object.
 * Nothing reaches the database until the caller saves that object.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 设备位置
 */
@Table(name = "t_gps_position")
public class GpsPosition extends Model {
    @Column(name = "did", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String did;

    @Column(name = "data_type")
    public int datatype;
    @Column(name = "lng")
    public double lng;
    @Column(name = "lat")
    public double lat;
    @Column(name = "lng_co")
    public double lng_co;
    @Column(name = "lat_co")
    public double lat_co;
    @Column(name = "eastwest")
    public String eastwest;
    @Column(name = "northsouth")
    public String northsouth;
    @Column(name = "battery")
    public int battery;
    @Column(name = "speed")
    public float speed;
    @Column(name = "direction")
    public float direction;
    @Column(name = "gpsrang")
    public float gpsrang;
    @Column(name = "position_date")
    public String positiondate;


    /**
     * Copies all thirteen columns into a new DevicePosition, whose id, tmp_wifi and devicePosition
     * fields stay at their defaults. A null argument throws NullPointerException at the first
     * field read.
     */
    public static DevicePosition parseToDevicePosition(GpsPosition position) {
        DevicePosition devicePosition = new DevicePosition();
        devicePosition.battery = position.battery;
        devicePosition.datatype = position.datatype;
        devicePosition.did = position.did;
        devicePosition.direction = position.direction;
        devicePosition.speed = position.speed;
        devicePosition.eastwest = position.eastwest;
        devicePosition.gpsrang = position.gpsrang;
        devicePosition.lat = position.lat;
        devicePosition.lat_co = position.lat_co;
        devicePosition.lng = position.lng;
        devicePosition.lng_co = position.lng_co;
        devicePosition.northsouth = position.northsouth;
        devicePosition.positiondate = position.positiondate;
        return devicePosition;

    }

    /**
     * Inverse of parseToDevicePosition: the same thirteen fields come back, and DevicePosition's
     * id, tmp_wifi and devicePosition are dropped. Saving the result replaces any t_gps_position
     * row with the same did.
     */
    public static GpsPosition parseFromDevicePosition(DevicePosition position) {
        GpsPosition gpsPosition = new GpsPosition();
        gpsPosition.battery = position.battery;
        gpsPosition.datatype = position.datatype;
        gpsPosition.did = position.did;
        gpsPosition.direction = position.direction;
        gpsPosition.speed = position.speed;
        gpsPosition.eastwest = position.eastwest;
        gpsPosition.gpsrang = position.gpsrang;
        gpsPosition.lat = position.lat;
        gpsPosition.lat_co = position.lat_co;
        gpsPosition.lng = position.lng;
        gpsPosition.lng_co = position.lng_co;
        gpsPosition.northsouth = position.northsouth;
        gpsPosition.positiondate = position.positiondate;
        return gpsPosition;

    }


}
