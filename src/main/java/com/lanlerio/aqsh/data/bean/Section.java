/*
 * Groups items of one type under a date name so that a sectioned list can show one header row
 * followed by that section's items.
 */
package com.lanlerio.aqsh.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 告警信息段,告警按时间分组
 *
 */
public class Section<T> {
    /**
     * 日期
     */
    private String mName;
    /**
     * Starts as an empty list so that adding to a new Section works; setAlarmInfoList replaces it
     * and may set it to null.
     */
    private List<T> mDataList=new ArrayList<>();

    public void addAlarmInfo(T info){
        mDataList.add(info);
    }
    /**
     * A null list is ignored rather than raising an error.
     */
    public void addAlarmInfoList(List<T> infos){
        if (infos!=null){
            mDataList.addAll(infos);
        }
    }

    /**
     * 获取该段所有的item数量
     * @return 头部+数据
     */
    public int getCount(){
        // An empty or null section yields 0 rather than 1, so no header appears without items.
        if (mDataList==null||mDataList.isEmpty()){
            return 0;
        }
        // One extra row for the header; for example, 3 items give a count of 4.
        return mDataList.size()+1;
    }
    public List<T> getList(){
        return mDataList;
    }
    public String getName(){
        return mName;
    }
    public void setAlarmInfoList(List<T> list){
        mDataList=list;
    }
    public void setName(String name){
        mName=name;
    }
}
