/*
 * Date and time helpers built on SimpleDateFormat and Calendar, making a fresh formatter per call
 * and sharing no state. Parsing methods return null or a caller-given default when parsing fails.
 * The calculateDifference overloads subtract a past moment from the current time in milliseconds.
 */
package app.util2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * date time utils class.
 */
public final class DateUtils {

	/**
	 * calculate difference.
	 *
	 * @param datetimeString
	 * @param dateTimeFormat yyyy-MM-dd HH:mm:ss
	 * @param defaultVlue    the default vlue if failed.
	 */
	public static long calculateDifference(String datetimeString, String dateTimeFormat, long defaultVlue) {
		Calendar calendar = convertTimeStringToCalendar(datetimeString, dateTimeFormat);
		if (calendar == null) {
			return defaultVlue;
		}
		Calendar now = Calendar.getInstance();
		Date calendarDate = calendar.getTime();
		Date nowDate = now.getTime();
		// Milliseconds from the parsed time to now: positive for past times and negative for
		// future ones.
		return nowDate.getTime() - calendarDate.getTime();
	}

	/**
	 * convert time string to calendar.
	 *
	 * @param dateString
	 * @param format
	 */
	public static Calendar convertTimeStringToCalendar(String dateString, String format) {
		DateFormat df = new SimpleDateFormat(format, Locale.getDefault());
		Date date;
		try {
			date = df.parse(dateString);
		} catch (ParseException e) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	/**
	 * 转换为date实例
	 *
	 * @param date                传入的日期字符串，格式：yyyy-MM-dd
	 * @param defaultDateGenerator 默认的Date实例
	 */
	public static Date convertToDate(String date, Date defaultDateGenerator) {
		// This method and convertToDate2 use the default locale and lenient parsing. An
		// out-of-range field such as month 13 rolls into the next year instead of failing.
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date);
		} catch (ParseException e) {
			// On a parse failure the caller's default, possibly null, is returned.
			return defaultDateGenerator == null ? null :defaultDateGenerator;
		}
	}

	public static Date convertToDate2(String date, Date defaultDateGenerator) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		} catch (ParseException e) {
			return defaultDateGenerator == null ? null :defaultDateGenerator;
		}
	}

	/**
	 * 将传入的字符串转换为年月日方式的日期字符串.
	 *
	 * @param date                传入的日期字符串
	 * @param defaultDateGenerator 默认的Date实例
	 */
	public static String convertToDateDesc(String date, Date defaultDateGenerator) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Parsing and re-formatting normalises the input; for example, a single-digit month gains
		// its leading zero. A failed parse yields the default date formatted, or null.
		Date parsed = convertToDate(date, defaultDateGenerator);
		return parsed == null ? null : simpleDateFormat.format(parsed);
	}

	/**
	 * 获取当前时间的date格式
	 */
	public static Date currentDate() {
		return Calendar.getInstance().getTime();
	}

	public static String getDateFormatString(Date date, String dateFormat){
		return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(date);
	}

	/**
	 * 获取2个Date实例的差别，单位为秒
	 * @param date1 前一个时间
	 * @param date2 后一个时间
	 */
	public static long getSecondsBetweenDate(Date date1, Date date2) {
		// Integer division truncates toward zero before abs, so times 1999 ms apart give 1 second
		// in either order.
		return Math.abs((date1.getTime() - date2.getTime()) / 1000);
	}

	/**
	 * 获取时间字符串，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getTimestamp() {
		return getDateFormatString(currentDate(), "yyyy-MM-dd HH:mm:ss");
	}
	/**
	 * 获取时间字符串，格式yyyy-MM-dd HH:mm:ss.SSS
	 */
	public static String getTimestampWithMilliseconds() {
		return getDateFormatString(currentDate(), "yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * 获取从1970年1月1日到现在的毫秒数
	 */
	public static long millisecondsSince1970() {
		return Calendar.getInstance().getTime().getTime();
	}

	/**
	 * 获取当前和指定时间差
	 */
	public static long calculateDifference(long longSecondsSince1970) {
		// The argument is subtracted from the current epoch milliseconds, so it is treated as
		// milliseconds.
		return Calendar.getInstance().getTime().getTime() - longSecondsSince1970;
	}

	public static long calculateDifference(Date date) {
		return Calendar.getInstance().getTime().getTime() - date.getTime();
	}
}
