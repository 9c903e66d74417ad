/*
 * Stores an entry in t_correct_mistake for a did and user, with lat_correct and lng_correct as its
 * latitude and longitude. type takes the TYPE_ constants (1 to 5), and status takes STATUS_SETTED
 * or STATUS_NO_SETTING. getEntry fills the identifying fields and leaves the rest at their
 * defaults.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "t_correct_mistake")
public class CorrectEntry extends Model implements Serializable {

    public final static int TYPE_HOME = 1;
    public final static int TYPE_SCHOOL = 2;
    public final static int TYPE_COMMONLY_ADDRESS_1 = 3;
    public final static int TYPE_COMMONLY_ADDRESS_2 = 4;
    public final static int TYPE_COMMONLY_ADDRESS_3 = 5;

    public final static int DEVICE_CHILD    = 1;
    public final static int DEVICE_OLD      = 2;
    public final static int DEVICE_OTHER    = 3;

    public final static int STATUS_SETTED       = 1;
    public final static int STATUS_NO_SETTING   = 2;

    @Column(name = "did")
    public String did;

    @Column(name = "type")
    public int type;

    @Column(name = "name")
    public String name;

    @Column(name = "userId")
    public long userId;

    @Column(name = "num")
    public int num;

    /**
     * The field is status but the column is state, so where clauses must name state.
     */
    @Column(name = "state")
    public int status;

    @Column(name = "latCorrect")
    public double lat_correct;

    @Column(name = "lngCorrect")
    public double lng_correct;



    /**
     * Leaves status at 0, which matches neither STATUS_ constant, and both coordinates at 0.0; the
     * entry is built in memory and not saved.
     */
    public static CorrectEntry getEntry(int num, String name, long userId, String did, int type){
        CorrectEntry entry = new CorrectEntry();
        entry.num = num;
        entry.name = name;
        entry.userId = userId;
        entry.did = did;
        entry.type = type;
        return entry;
    }
}
