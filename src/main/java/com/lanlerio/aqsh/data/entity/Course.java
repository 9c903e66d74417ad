/*
 * Plain holder of one course entry: week, date, an int id and the course text, all public.
 */
package com.lanlerio.aqsh.data.entity;

public class Course {
    public String week;
    public String date;
    public int id;
    public String course;
}
