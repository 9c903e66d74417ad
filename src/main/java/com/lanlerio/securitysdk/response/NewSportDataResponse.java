/*
 * Carries one DataEntity that holds a totals block, a per-type summary list and a detail list,
 * each a nested inner class. Note that milesortimes is a double in Tot_typeEntity but a string in
 * ListEntity and in TotalEntity.
 */
package com.lanlerio.securitysdk.response;

import java.util.List;

public class NewSportDataResponse extends BaseResponse {

	public DataEntity data;

	public class DataEntity {

		public List<Tot_typeEntity> tot_type;

		public List<ListEntity> list;

		public TotalEntity total;

		public class TotalEntity {

			public String tot_milesortimes;

			public int tot_times;

			public String did;

			public double tot_calory;

			public long tot_time;

			public int tot_day;

		}

		public class Tot_typeEntity {

			public int type;
			public double milesortimes;
		}
		
		public class ListEntity {

			public String date;

			public int type;
			public int child_type;

			public String did;

			public String milesortimes;

		}
		
	}

}
