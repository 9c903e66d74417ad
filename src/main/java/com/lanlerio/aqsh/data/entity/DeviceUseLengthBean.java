/*
 * Plain holder of five public fields, with no methods and no persistence.
 */
package com.lanlerio.aqsh.data.entity;

public class DeviceUseLengthBean {

    public int set_show;
    public String code_name;
    public String img;
    public String name;
    public int id;

}
