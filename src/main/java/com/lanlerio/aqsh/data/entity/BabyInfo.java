/*
 * Keeps one baby profile as an ActiveAndroid row in t_baby_info. The unique did column means
 * saving a second profile with the same did replaces the earlier row. Most columns are private and
 * go through plain getters and setters. path, local and upload_time are public fields, read and
 * written directly with no accessors.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 这个类呢用来保存宝贝信息的
 */
@Table(name = "t_baby_info")
public class BabyInfo extends Model {

    /**
     * Kept apart from the row id that ActiveAndroid's Model assigns; nothing in this class links
     * the two.
     */
    @Column(name = "baby_info_id")
    private long        babyInfoId;

    /**
     * With REPLACE, SQLite deletes any existing row holding this did before inserting, so each did
     * has at most one profile; null dids never collide, because SQLite treats nulls as distinct.
     */
    @Column(name = "did", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String      did;

    @Column(name = "name")
    private String      name;

    @Column(name = "sex")
    private int         sex;

    @Column(name = "xingzuo")
    private int         xingzuo;

    @Column(name = "birthday")
    private String      birthday;

    @Column(name = "address")
    private String      address;

    @Column(name = "interests")
    private String      interests;

    @Column(name = "mark")
    private String      mark;

    @Column(name = "school")
    private String      school;

    @Column(name = "height")
    private int         height;

    @Column(name = "path")
    public String       path;

    @Column(name = "local")
    public String       local;

    @Column(name = "upload_time")
    public String	    upload_time;

    public String getAddress()
    {
        return address;
    }

    public long getBabyInfoId()
    {
        return babyInfoId;
    }

    public String getBirthday()
    {
        return birthday;
    }

    public String getDid()
    {
        return did;
    }

    public int getHeight()
    {
        return height;
    }

    public String getInterests()
    {
        return interests;
    }

    public String getMark()
    {
        return mark;
    }

    public String getName()
    {
        return name;
    }

    public String getSchool()
    {
        return school;
    }

    public int getSex()
    {
        return sex;
    }

    public int getXingzuo()
    {
        return xingzuo;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setBabyInfoId(long babyInfoId)
    {
        this.babyInfoId = babyInfoId;
    }

    public void setBirthday(String birthday)
    {
        this.birthday = birthday;
    }

    public void setDid(String did)
    {
        this.did = did;
    }

    /**
     * Takes a short that widens into the int field, so a caller holding an int must cast, and
     * values above 32767 cannot be passed.
     */
    public void setHeight(short height)
    {
        this.height = height;
    }

    public void setInterests(String interests)
    {
        this.interests = interests;
    }

    public void setMark(String mark)
    {
        this.mark = mark;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSchool(String school)
    {
        this.school = school;
    }

    /**
     * Takes a byte that widens into the int column, so this setter can store only -128 to 127;
     * setXingzuo below has the same range.
     */
    public void setSex(byte sex)
    {
        this.sex = sex;
    }

    public void setXingzuo(byte xingzuo)
    {
        this.xingzuo = xingzuo;
    }

}
