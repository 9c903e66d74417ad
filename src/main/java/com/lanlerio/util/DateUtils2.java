/*
 * Date helpers built on SimpleDateFormat and Calendar in the device's default locale and time
 * zone. Parsing comes in three strengths: parseDateOrNow falls back to the current time,
 * parseDateAdjusted falls back to the current time moved back by the zone offset, and
 * parseDateStrict throws, which the compare and diff helpers rely on. Formatters go through
 * createDateFormatWithContext, where a non-null Context lets the DATE_FORMAT preference replace
 * the requested pattern. addTimeZoneOffset and subtractTimeZoneOffset shift instants by the
 * current zone plus DST offset, and AppUtils and formatMillisToDate build on them.
 */
package com.lanlerio.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanlerio.util.log.LogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具类
 * 
 */
public class DateUtils2 {

	public DateUtils2() {
	}

	public static Date parseDateOrNow(String fmt, String date) {
		// Null or empty input returns the current time instead of failing; so does a string the
		// pattern cannot parse.
		if (TextUtils.isEmpty(date)) {
			LogHelper.info("日期为空");
			return new Date();
		}
		SimpleDateFormat format = createDateFormat(fmt);
		try {
			return format.parse(date);
		} catch (ParseException e) {
			return new Date();
		}
	}

	public static Date parseDateAdjusted(String pattern, String value) {
		SimpleDateFormat format = createDateFormat(pattern);
		Date redate = null;
		try {
			redate = format.parse(value);
		} catch (ParseException e1) {
			e1.printStackTrace();
			// On a parse failure the fallback is now minus the local offset, for example 8 hours
			// earlier in UTC+8 without DST.
			redate = subtractTimeZoneOffset(new Date());
		}
		return redate;
	}

	public static Date parseDateStrict(String pattern, String value) {
		SimpleDateFormat format = createDateFormat(pattern);
		Date redate = null;
		try {
			redate = format.parse(value);
		} catch (ParseException e1) {
			// Parse failures surface as an unchecked RuntimeException, which compareDateStrings
			// and the diff methods pass on to their callers.
			throw new RuntimeException(e1);
		}
		return redate;
	}

	/**
	 * 
	 * 格式化通话时长
	 * 
	 */
	public static String formatDuration(String duration) {

		try {
			String str = "";
			// The input is a count of seconds, and a non-numeric string throws inside the try and
			// yields "". Example: "3725" gives 62 minutes and 5 seconds, then 1 hour and 2
			// minutes, so "01:02:05".
			int time = Integer.valueOf(duration);
			int minute = time / 60;
			int second = time % 60;
			int hour = minute / 60;
			minute = minute % 60;
			StringBuilder sb = new StringBuilder();
			if (hour > 0) {
				// Hours are not capped: 100 hours print as "100", so the result can be longer than
				// eight characters.
				if (hour >= 10) {
					sb.append(hour).append(":");
				} else {
					sb.append("0" + hour).append(":");
				}
			} else {
				sb.append("00").append(":");
			}
			if (minute > 0) {
				if (minute >= 10) {
					sb.append(minute).append(":");
				} else {
					sb.append("0" + minute).append(":");
				}
			} else {
				sb.append("00").append(":");
			}
			if (second >= 10) {
				sb.append(second).append("");
			} else {
				sb.append("0" + second).append("");
			}
			str = sb.toString();
			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 将毫秒值按格式格式化后重新解析为日期，并减去时区偏移量
	 * 
	 * @param formateStr
	 * @param millis
	 * @return
	 */
	public static Date formatMillisToDate(String formateStr, long millis) {
		String cTime;
		SimpleDateFormat format = createDateFormat(formateStr);
		cTime = format.format(Long.valueOf(millis));
		// Formatting and re-parsing with the same pattern drops everything the pattern does not
		// show; with "yyyy-MM-dd" the time of day becomes local midnight, which is then moved 8
		// hours earlier in UTC+8.
		Date fish = parseDateOrNow(formateStr, cTime);
		fish = subtractTimeZoneOffset(fish);
		return fish;
	}

	public static String formatMillis(String formateStr, long millis) {
		SimpleDateFormat format = createDateFormat(formateStr);
		return format.format(Long.valueOf(millis));
	}

	/**
	 * 在UTC时间的基础上，加上显示的时区时间偏移量
	 * 
	 * @param date
	 * @return
	 */
	public static Date addTimeZoneOffset(Date date) {
		// The offset is read from a Calendar set to now, before setTime, so the DST state of the
		// current moment is used even when date falls in another season; in UTC+8 without DST this
		// adds 28,800,000 ms. Both offsets are printed to standard output.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		int zone_time = calendar.get(Calendar.ZONE_OFFSET);
		System.out.println("----------------时区偏移量: " + zone_time);
		int dst_time = calendar.get(Calendar.DST_OFFSET);
		System.out.println("---------------夏令时偏移量: " + dst_time);

		int time = zone_time + dst_time;

		calendar.setTime(date);
		calendar.add(Calendar.MILLISECOND, time);
		Date newDate = calendar.getTime();

		return newDate;
	}

	/**
	 * 在原来的基础上，减去显示的时区时间偏移量
	 * 
	 * @param date
	 * @return
	 */
	public static Date subtractTimeZoneOffset(Date date) {
		// Exact inverse of addTimeZoneOffset under the same rule: in UTC+8 without DST it
		// subtracts 28,800,000 ms.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		int zone_time = calendar.get(Calendar.ZONE_OFFSET);
		System.out.println("----------------时区偏移量: " + zone_time);
		int dst_time = calendar.get(Calendar.DST_OFFSET);
		System.out.println("---------------夏令时偏移量: " + dst_time);

		int time = zone_time + dst_time;

		calendar.setTime(date);
		calendar.add(Calendar.MILLISECOND, -time);
		Date newDate = calendar.getTime();

		return newDate;
	}

	/**
	 * 判断是否在这个指定的时间段中
	 * 
	 * @param nowTime
	 * @param beginTime
	 * @param endTime
	 * @return
	 */
	public static boolean isBetween(Date nowTime, Date beginTime, Date endTime) {
		// 判断是否在指定的时间段内
		Calendar date = Calendar.getInstance();
		date.setTime(nowTime);
		Calendar begin = Calendar.getInstance();
		begin.setTime(beginTime);
		Calendar end = Calendar.getInstance();
		end.setTime(endTime);
		// Lying strictly between the bounds or equal to either one counts; if beginTime is after
		// endTime, only an exact match with a bound returns true.
		if (date.after(begin) && date.before(end)) {
			return true;
		} else if (nowTime.compareTo(beginTime) == 0
				|| nowTime.compareTo(endTime) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * isBetween for the current time.
	 */
	public static boolean isNowBetween(Date beginTime, Date endTime) {
		return isBetween(new Date(), beginTime, endTime);
	}

	/**
	 *  判断两个日期字符串的大小
	 * @param format 字符串中的格式
	 * @param pattern1 日期字符串1
	 * @param pattern2 日期字符串2
	 * @return
	 */
	public static int compareDateStrings(String format, String pattern1,
			String pattern2) {
		Date date1 = DateUtils2.parseDateStrict(format, pattern1);
		Date date2 = DateUtils2.parseDateStrict(format, pattern2);
		// Returns 1, 0 or -1 by millisecond value; an unparseable string throws from
		// parseDateStrict.
		if (date1.getTime() > date2.getTime()) {
			return 1;
		} else if (date1.getTime() == date2.getTime()) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 返回两个时间差(时间戳)
	 */
	public static long diffMillis(String date1, String date2) {
		String pattern = "yyyy-MM-dd HH:mm:ss";
		return diffMillisWithFormat(pattern, date1, date2);
	}

	/**
	 * 指定时间格式，返回两个时间差
	 */
	public static long diffMillisWithFormat(String pattern, String date1,
			String date2) {
		long diff = 0;
		Date date_1 = DateUtils2.parseDateStrict(pattern, date1);
		Date date_2 = DateUtils2.parseDateStrict(pattern, date2);
		// date1 minus date2: with pattern "HH:mm:ss", "10:00:05" and "10:00:00" give 5000, and the
		// result is negative when date1 is earlier.
		diff = date_1.getTime() - date_2.getTime();
		return diff;
	}

	/**
	 * 计算两个日期之间时间差
	 */
	public static long diffDateMillis(Date date1, Date date2) {
		long diff = 0;
		diff = date1.getTime() - date2.getTime();
		return diff;
	}

	/**
	 * Whether day, a day of month, is the day of month of today or of one of the days - 1 days
	 * before it.
	 */
	public static boolean isDayOfMonthInLastDays(int day, int days) {
		Calendar c = Calendar.getInstance();
		// Checks today first, then steps back one day at a time for days checks in all, crossing
		// month ends; on the 2nd with days 3 it tests 2, 1 and the previous month's last day. A
		// days value of 0 or less gives false.
		for (int i = 0; i < days; i++) {
			if (c.get(Calendar.DAY_OF_MONTH) == day) return true;
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		return false;
	}

	/**
	 * 获取当前日期的几天之后的日期
	 */
	public static Date getDateAfterDays(int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// Adds to the current moment, so the result keeps the current clock time; negative days go
		// back.
		c.add(Calendar.DATE, days);
		return c.getTime();
	}

	// 获取当前时间
	public static String getCurrentDateString(String format) {
		String time = null;
		// An invalid or null pattern already falls back inside createDateFormatWithContext to
		// "yyyy-MM-dd HH:mm:ss", so this "yyyy-MM-dd" fallback covers only failures in format
		// itself.
		try {
			Date date = new Date(System.currentTimeMillis());
			time = formatDatePattern(format, date);
		} catch (Exception e) {
			time = formatDatePattern("yyyy-MM-dd", new Date(
					System.currentTimeMillis()));
		}
		return time;
	}

	public static SimpleDateFormat createDateFormat(String format) {
		// A null context skips the DATE_FORMAT override, so the pattern is used as given.
		return createDateFormatWithContext(format, null);
	}

	public static SimpleDateFormat createDateFormatWithContext(String format,
			Context context) {
		// With a context, a non-empty DATE_FORMAT preference replaces the requested pattern
		// entirely, whatever it was, and the swap is logged.
		if (context != null) {
			String temp = getDateFormatPattern(format, context);
			LogHelper.info("拦截修改日期格式," + "拦截前：" + format + "，修改后：" + temp);
			format = temp;
		}
		try {
			// A new formatter is built on each call, so no SimpleDateFormat instance is shared
			// between threads; a pattern it rejects falls back to "yyyy-MM-dd HH:mm:ss".
			return new SimpleDateFormat(format, Locale.getDefault());
		} catch (Exception ex) {
			ex.printStackTrace();
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
		}

	}

	/**
	 * 获取格式化格式
	 * 
	 * @param format
	 * @param ctx
	 * @return
	 */
	public static String getDateFormatPattern(String format, Context ctx) {
		PreferenceStore prefs = PreferenceStore.getInstance(ctx);
		String tempFormat = prefs.getStringOr("DATE_FORMAT", "");
		if (!TextUtils.isEmpty(tempFormat)) {
			return tempFormat;
		}
		return format;
	}

	/**
	 * 獲得一個月中最大的天數
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getMaxDayOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// clear() resets the day of month to 1, so setting the month cannot roll over from today's
		// day, such as the 31st, into a shorter month. month is 1-based: month 4 gives 30, and
		// month 2 gives 28 or 29 depending on the year.
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

	}

	public static String formatDate(String pattern, Date date) {
		return formatDateWithContextSafe(pattern, date, null);
	}

	/**
	 * 主要用于判断是否需要拦截
	 * 
	 * @param pattern
	 * @param date
	 * @param ctx
	 * @return
	 */
	public static String formatDateWithContextSafe(String pattern, Date date,
			Context ctx) {
		String temp;
		try {
			// Any formatting exception yields an empty string, while formatDatePatternWithContext
			// lets the same exceptions through.
			temp = createDateFormatWithContext(pattern, ctx).format(date);
		} catch (Exception e) {
			e.printStackTrace();
			temp = "";
		}
		return temp;
	}

	public static String formatDatePattern(String pattern, Date date) {
		return formatDatePatternWithContext(pattern, date, null);
	}

	/**
	 * 主要用于判断是否需要拦截
	 * 
	 * @param pattern
	 * @param date
	 * @param ctx
	 * @return
	 */
	public static String formatDatePatternWithContext(String pattern,
			Date date, Context ctx) {
		return createDateFormatWithContext(pattern, ctx).format(date);
	}

	/*
	 * 格式化日期 如果是一年内返回MM-dd ，不是则返回 yyyy-MM-dd
	 */
	public static String formatDateSmart(Date date) {
		// The same calendar year as now gives "MM-dd", and any other year, past or future, gives
		// "yyyy-MM-dd"; no context is passed, so DATE_FORMAT is not applied.
		if (isSameYearDates(date, new Date())) {
			return formatDate("MM-dd", date);
		} else {
			return formatDate("yyyy-MM-dd", date);
		}
	}

	public static String getMonthString(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar months are 0-based, hence the +1; the result is not zero-padded, for example
		// "3".
		int month = c.get(Calendar.MONTH) + 1;
		return String.valueOf(month);
	}

	/**
	 * 获取几个小时候的时间点
	 * 
	 */
	public static String getTimeHoursAgo(int houres) {
		// houres * 3600 * 1000 is evaluated in int, so the offset stays exact only up to 596
		// hours; the result is local HH:mm.
		Date date = new Date(System.currentTimeMillis() - houres * 3600 * 1000);
		return formatDatePattern("HH:mm", date);
	}

	public static String getTimeZoneName() {
		TimeZone timezone = TimeZone.getDefault();
		String localTimeZone = timezone.getDisplayName(false, TimeZone.SHORT);
		String timezoneName = "TimeZone   " + localTimeZone
				+ " Timezon id :: " + timezone.getID();
		LogHelper.info("timezone:" + timezoneName);
		// Returns the short standard-time name, trimmed, with every "+0" replaced by "+":
		// "GMT+08:00" becomes "GMT+8:00".
		return localTimeZone.trim().replace("+0", "+");
	}

	/**
	 * 判断当前时间是否在timerange（HH:mm-HH:mm）指定的区间内
	 * 
	 * @param timerange
	 * @return
	 */
	public static boolean isInTimeRange(String timerange) {
		String temp = "HH:mm";
		SimpleDateFormat sd = new SimpleDateFormat(temp, Locale.CHINA);
		String currentTime = null;
		try {
			// The current time is reduced to HH:mm, so seconds are dropped before the comparison.
			currentTime = sd.format(new Date());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isTimeInRange(timerange, currentTime);
	}

	private static boolean isTimeInRange(String timerange, String currentTime) {
		// A null range, malformed input or an unparseable time all return false.
		if (timerange != null && timerange.contains("-")
				&& timerange.contains(":") && currentTime != null
				&& currentTime.contains(":")) {
			String[] times = timerange.split("-");
			String temp = "HH:mm";
			SimpleDateFormat sd = new SimpleDateFormat(temp, Locale.CHINA);
			try {
				// All three values parse onto the same base day, so only hour and minute matter.
				long now = sd.parse(currentTime).getTime();
				long start = sd.parse(times[0]).getTime();
				long end = sd.parse(times[1]).getTime();
				if (times[1].equals("00:00")) {
					times[1] = "24:00";
				}
				// An end before the start means the range crosses midnight; the start is inclusive
				// and the end exclusive. With "22:00-06:00", 23:30 and 05:59 match but 06:00 does
				// not; "08:00-00:00" counts as 08:00 up to midnight, and equal bounds never match.
				if (end < start) {// 时间范围跨越0点
					if (now < end || now >= start) {
						return true;
					} else {
						return false;
					}
				} else if (now >= start && now < end) {
					return true;
				} else {
					return false;
				}
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 *判断两个日期是否是同一天
	 * @param date
	 * @param date1
	 * @return
	 */
	public static boolean isSameDay(String pattern, String date, String date1) {
		// Strings go through parseDateOrNow, so an empty or unparseable value counts as now; year,
		// month and day are compared in the default zone.
		Date firstDate = parseDateOrNow(pattern, date);
		Date secondDate = parseDateOrNow(pattern, date1);

		Calendar calSign = Calendar.getInstance();
		calSign.setTime(firstDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(secondDate);

		boolean isSameYear = calSign.get(Calendar.YEAR) == cal
				.get(Calendar.YEAR);
		boolean isSameMonth = isSameYear
				&& calSign.get(Calendar.MONTH) == cal.get(Calendar.MONTH);
		boolean isSameDate = isSameMonth
				&& calSign.get(Calendar.DAY_OF_MONTH) == cal
						.get(Calendar.DAY_OF_MONTH);
		return isSameDate;
	}

	/**
	 * 判断两个日期的日（年月日都相等才返回true）
	 * @param date
	 * @param date1
	 * @return
	 */
	public static boolean isSameDayDates(Date date, Date date1) {
		// Argument order does not matter; the fields are compared in the default time zone.
		Calendar calSign = Calendar.getInstance();
		calSign.setTime(date1);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		boolean isSameYear = calSign.get(Calendar.YEAR) == cal
				.get(Calendar.YEAR);
		boolean isSameMonth = isSameYear
				&& calSign.get(Calendar.MONTH) == cal.get(Calendar.MONTH);
		boolean isSameDate = isSameMonth
				&& calSign.get(Calendar.DAY_OF_MONTH) == cal
						.get(Calendar.DAY_OF_MONTH);
		return isSameDate;
	}

	/**
	 * 判断两个日期是否是同一年
	 * @param date
	 * @param date1
	 * @return
	 */
	public static boolean isSameYear(String pattern, String date, String date1) {
		// Bad strings fall back to now here too, as in isSameDay.
		Date firstDate = parseDateOrNow(pattern, date);
		Date secondDate = parseDateOrNow(pattern, date1);

		Calendar calSign = Calendar.getInstance();
		calSign.setTime(firstDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(secondDate);

		boolean isSameYear = calSign.get(Calendar.YEAR) == cal
				.get(Calendar.YEAR);
		return isSameYear;
	}

	/**
	 * 判断两个日期是否是同一年
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static boolean isSameYearDates(Date date1, Date date2) {
		Calendar calSign = Calendar.getInstance();
		calSign.setTime(date1);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date2);

		boolean isSameYear = calSign.get(Calendar.YEAR) == cal
				.get(Calendar.YEAR);
		return isSameYear;
	}
	public static boolean isToday(Date date) {
		return isSameDayDates(date , new Date(System.currentTimeMillis()));
	}
}
