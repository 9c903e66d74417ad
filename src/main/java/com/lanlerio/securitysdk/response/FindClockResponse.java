/*
 * Holds a reply whose data list carries ClockInfo rows, and each row packs three alarm slots side
 * by side. Two static helpers unpack one row into three Clock objects named clock1, clock2 and
 * clock3 for a given device. The two helpers differ only in the type value they stamp on each
 * clock. A null row yields three Clock.getDefaultClock results instead, so callers get three
 * entries in both cases.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.Clock;

import java.util.ArrayList;
import java.util.List;

public class FindClockResponse extends BaseResponse{
	
	public List<ClockInfo> data;
	
	/**
	 * One row made of three parallel groups of fields, where slot n uses the fields with the digit
	 * n in their names. It is a non-static inner class, so each instance is tied to an enclosing
	 * FindClockResponse.
	 */
	public class ClockInfo {
		/** 闹钟的id */
		public long id;
		
		/** 闹钟1是否打开。2代表打开 */
		public int clock1open;
		
		/** 闹钟1响起的提示类型 */
		public int clock1type;
		
		/** 闹钟1的响起时间 */
		public String clock1;
		
		/** 有关闹钟1星期的部分 */
		public String clock1week;


		/** 闹钟2是否打开 */
		public int clock2open;
		
		/** 闹钟2响起的提示类型 */
		public int clock2type;
		
		/** 闹钟2的响起时间 */
		public String clock2;
		
		/** 有关闹钟2星期的部分 */
		public String clock2week;


		/** 闹钟3是否打开 */
		public int clock3open;
		
		/** 闹钟3响起的提示类型 */
		public int clock3type;
		
		/** 闹钟3的响起时间 */
		public String clock3;
		
		/** 有关闹钟3星期的部分 */
		public String clock3week;
		
	}
	
	/**
	 * Copies slot n of the row into a fresh default Clock named clockn and marks each one with
	 * type 0. The list order is clock1, clock2, clock3.
	 */
	public static List<Clock> parseClockList(ClockInfo clockInfo, String deviceId){
		
		List<Clock> list = new ArrayList<Clock>(3);
		
		if(clockInfo != null){
			
			Clock clock1 = Clock.getDefaultClock("clock1", deviceId);
			// Only the value 2 becomes true; 0, 1 or any other number leaves the clock closed.
			clock1.setClock_open(clockInfo.clock1open == 2);
			clock1.setClock_type(clockInfo.clock1type);
			clock1.setClock_time(clockInfo.clock1);
			clock1.setClock_week(clockInfo.clock1week);
			clock1.type = 0;
			list.add(clock1);
			
			Clock clock2 = Clock.getDefaultClock("clock2", deviceId);
			clock2.setClock_open(clockInfo.clock2open == 2);
			clock2.setClock_type(clockInfo.clock2type);
			clock2.setClock_time(clockInfo.clock2);
			clock2.setClock_week(clockInfo.clock2week);
			clock2.type = 0;
			list.add(clock2);
			
			Clock clock3 = Clock.getDefaultClock("clock3", deviceId);
			clock3.setClock_open(clockInfo.clock3open == 2);
			clock3.setClock_type(clockInfo.clock3type);
			clock3.setClock_time(clockInfo.clock3);
			clock3.setClock_week(clockInfo.clock3week);
			clock3.type = 0;
			list.add(clock3);
			
		}else { // 创建默认闹钟
			// With no row, the three defaults are added untouched, so their type stays whatever
			// getDefaultClock set.
			list.add(Clock.getDefaultClock("clock1", deviceId));
			list.add(Clock.getDefaultClock("clock2", deviceId));
			list.add(Clock.getDefaultClock("clock3", deviceId));
		}
		
		return list;
		
	}
	
	/**
	 * Does the same unpacking as parseClockList, but each clock gets type 1 instead of 0.
	 */
	public static List<Clock> parseDragClockList(ClockInfo clockInfo, String deviceId){
		
		List<Clock> list = new ArrayList<Clock>(3);
		
		if(clockInfo != null){
			
			Clock clock1 = Clock.getDefaultClock("clock1", deviceId);
			clock1.setClock_open(clockInfo.clock1open == 2);
			clock1.setClock_type(clockInfo.clock1type);
			clock1.setClock_time(clockInfo.clock1);
			clock1.setClock_week(clockInfo.clock1week);
			clock1.type = 1;
			list.add(clock1);
			
			Clock clock2 = Clock.getDefaultClock("clock2", deviceId);
			clock2.setClock_open(clockInfo.clock2open == 2);
			clock2.setClock_type(clockInfo.clock2type);
			clock2.setClock_time(clockInfo.clock2);
			clock2.setClock_week(clockInfo.clock2week);
			clock2.type = 1;
			list.add(clock2);
			
			Clock clock3 = Clock.getDefaultClock("clock3", deviceId);
			clock3.setClock_open(clockInfo.clock3open == 2);
			clock3.setClock_type(clockInfo.clock3type);
			clock3.setClock_time(clockInfo.clock3);
			clock3.setClock_week(clockInfo.clock3week);
			clock3.type = 1;
			list.add(clock3);
			
		}else { // 创建默认闹钟
			list.add(Clock.getDefaultClock("clock1", deviceId));
			list.add(Clock.getDefaultClock("clock2", deviceId));
			list.add(Clock.getDefaultClock("clock3", deviceId));
		}
		
		return list;
		
	}
	
}
