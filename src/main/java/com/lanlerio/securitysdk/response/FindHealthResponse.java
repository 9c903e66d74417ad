/*
 * Carries HealthData rows in data, plus two top-level ints, oldstep and oldturnover, that are kept
 * apart from any row.
 */
package com.lanlerio.securitysdk.response;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class FindHealthResponse extends BaseResponse {
	
	
	public int oldstep;
	
	public int oldturnover;
	
	public List<HealthData> data;
	
	/**
	 * A non-static inner class, so each row belongs to an enclosing response.
	 */
	public class HealthData implements Serializable{
		
		public long id;
		
		public int step;
		
		public int turnover;
		
		public float weight;
		
		public int device_info_id;
		
		public String currentday;
		public int stepover;

		/**
		 * Prints all seven fields in name=value form inside brackets, in declaration order.
		 */
		@Override
		public String toString() {
			return "HealthData [id=" + id + ", step=" + step + ", turnover="
					+ turnover + ", weight=" + weight + ", device_info_id="
					+ device_info_id + ", currentday=" + currentday
					+ ", stepover=" + stepover + "]";
		}
		
	}
	
}
