/*
 * Carries DataEntity rows of run figures. Here duration and date are strings, while steps,
 * distance, pace, speed and heart rate are ints.
 */
package com.lanlerio.securitysdk.response;

import java.util.List;

public class LoveSportDataResponse extends BaseResponse{
	
	public List<DataEntity> data;
	
	
	public class DataEntity{
		
		public int id;
		
		public int run_step;
		public int run_distance;
		
		public String duration;
		
		public int calory;
		
		public int run_range;
		
		public String date;
		public int run_pace;
		
		public int number;
		public int speed;
		public int heart_rate;
	}
	
}
