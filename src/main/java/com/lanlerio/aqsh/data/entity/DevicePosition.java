/*
 * Device position record stored by ActiveAndroid in table t_device_position. There is one row per
 * device, because did is unique and a conflicting insert replaces the old row. Only fields marked
 * @Column are stored, so id and tmp_wifi live only in memory and are lost on reload. GpsPosition
 * copies the shared location fields to and from this class. The accessors just read and write the
 * public fields, which callers may also set directly.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 设备位置
 */
@Table(name = "t_device_position")
public class DevicePosition extends Model implements Serializable {
    /**
     * Unique with REPLACE: saving a second instance with the same did overwrites that device's
     * existing row instead of adding a new one.
     */
    @Column(name = "did", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String did;
    /**
     * Not a column, so it is never written to or read from the table; the row key is the one Model
     * manages.
     */
    public long id;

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

    public List<String> tmp_wifi;
    @Column(name = "devicePosition")
    public String devicePosition;

    public String getDid() {
        return did;
    }

    public int getBattery() {
        return battery;
    }

    public int getDatatype() {
        return datatype;
    }

    public float getDirection() {
        return direction;
    }

    public double getLat() {
        return lat;
    }

    public double getLat_co() {
        return lat_co;
    }

    public double getLng() {
        return lng;
    }

    public double getLng_co() {
        return lng_co;
    }

    public float getSpeed() {
        return speed;
    }

    public String getEastwest() {
        return eastwest;
    }

    public String getNorthsouth() {
        return northsouth;
    }

    public String getPositiondate() {
        return positiondate;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    /**
     * Takes a byte, so values passed through this setter are limited to -128..127 before they
     * widen into the int field; assigning datatype directly allows the full int range.
     */
    public void setDatatype(byte datatype) {
        this.datatype = datatype;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public void setEastwest(String eastwest) {
        this.eastwest = eastwest;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLat_co(double lat_co) {
        this.lat_co = lat_co;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLng_co(double lng_co) {
        this.lng_co = lng_co;
    }

    public void setNorthsouth(String northsouth) {
        this.northsouth = northsouth;
    }

    public void setPositiondate(String positiondate) {
        this.positiondate = positiondate;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
