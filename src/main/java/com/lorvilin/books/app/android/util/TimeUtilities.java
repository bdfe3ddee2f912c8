package com.lorvilin.books.app.android.util;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtilities {
	public static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

	private TimeUtilities() {}

	public static String formatStringFromDate(String date, boolean withYear) {
		if (date!=null && date.length() > 10)
		{
			// Only the date part is kept. Inputs of 10 characters or fewer, including a bare date,
			// return an empty string.
			String isoDate = date.substring(0, 10);  //2010-10-12T11:32:30.000Z

			SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			sDate.setTimeZone(TimeZone.getDefault());  //Parse in the device time zone so the formatted day matches the calendar date
			Date d;
			String dayOfMonth = "";
			String monthStr = "";
			String yearStr = "";

			try {
				d = sDate.parse(isoDate);
				dayOfMonth = (String) DateFormat.format("d", d);
				monthStr = (String) DateFormat.format("MMMM", d);
				yearStr = (String) DateFormat.format("yyyy", d);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (withYear) {
				return monthStr + " " + dayOfMonth + ", " + yearStr;
			}
			return monthStr + " " + dayOfMonth;
		}
		return "";
	}

	/**
	 * The current calendar day on this device, as "2013-11-16".
	 */
	public static String getDayStringForCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public static String getISO8601StringForCurrentDate() {
		Date now = new Date();
		return getISO8601StringForDate(now);
	}


	public static String getISO8601StringForDate(Date date) 
	{ 

		// Milliseconds are dropped, giving "2013-11-16T10:05:00Z", a form getISO8601TimeToNumeric
		// reads back.
		SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",Locale.CANADA);
		iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));

		return iso8601Format.format(date);
	}

	// return true if serverTime is greater than existingSyncTime
	public static boolean isServerTimeGreater(String serverTime, String existingSyncTime)
	{
		long serverTimeInt = TimeUtilities.getISO8601TimeToNumeric(serverTime);
		long existingTimeInt = TimeUtilities.getISO8601TimeToNumeric(existingSyncTime);

		// Equal times return false.
		return (serverTimeInt > existingTimeInt);
	}

	// convert the given ISO8601 time to long and return it
	public static long getISO8601TimeToNumeric(String nativeTime) 
	{
		if(nativeTime == null) 
		{
			// Null input, and any unparsable text, yields 0, which compares older than every valid
			// time.
			return 0; // return a timeless time
		}

		StringBuilder timeForCalculation = new StringBuilder();

		timeForCalculation.append(nativeTime);

		// "2013-11-16T10:05:00.000Z" becomes "2013/11/16 10:05:00.000Z"; parsing stops after the
		// seconds, so the milliseconds and Z are ignored.
		String timeString = timeForCalculation.substring(0,timeForCalculation.length()).replace("T", " ").replaceAll("-", "/");
		long timeInt = 0;
		try {

			java.text.DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CANADA);
			df.setTimeZone(TimeZone.getTimeZone("UTC"));

			Date receivedDate = df.parse(timeString);
			timeInt = receivedDate.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return timeInt;
	}

	//format the ISO8601 time and return it as MMMM dd, yyyy format
	//for eg you will get November 16, 2013
	public static String formatISO8601Time(String unformattedISO8601Time) 
	{
		java.text.DateFormat df = null;
		Calendar dateFormatted = null;
		String formattedDate = "";
		TimeZone tz = TimeZone.getDefault();
		try 
		{
			dateFormatted = Calendar.getInstance();
			dateFormatted.setTimeInMillis(TimeUtilities.getISO8601TimeToNumeric(unformattedISO8601Time));
			dateFormatted.add(Calendar.MILLISECOND, tz.getOffset(dateFormatted.getTimeInMillis()));
			df = new SimpleDateFormat("MMMM dd, yyyy",Locale.CANADA);
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			formattedDate = df.format(dateFormatted.getTime());

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return formattedDate;
	}
	public static String formatISO8601DateTime(String unformattedISO8601Time) 
	{
		java.text.DateFormat df = null;
		Calendar dateFormatted = null;
		String formattedDate = "";
		TimeZone tz = TimeZone.getDefault();
		try 
		{
			dateFormatted = Calendar.getInstance();
			dateFormatted.setTimeInMillis(TimeUtilities.getISO8601TimeToNumeric(unformattedISO8601Time));
			dateFormatted.add(Calendar.MILLISECOND, tz.getOffset(dateFormatted.getTimeInMillis()));
			df = new SimpleDateFormat("MMMM dd, yyyy, HH:mm",Locale.CANADA);
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			formattedDate = df.format(dateFormatted.getTime());

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return formattedDate;
	}

	//provide iso8601 time and find the number of days left in credentail expiry date 
	public static int daysLeftInExpiry(String nativeTime) {
		final long nowInt = System.currentTimeMillis();
		final long expiryInt = getISO8601TimeToNumeric(nativeTime);

		// Milliseconds are cut to whole seconds, then to whole days, truncating toward zero:
		// 129,600,000 ms gives 129,600 s, which gives 1 day.
		final long diffSeconds = TimeUnit.SECONDS.toDays((expiryInt - nowInt)/1000);
		return (int) diffSeconds;
	}

	//provide iso8601 time and find the number of minutes left in credentail expiry date
	public static int minutesLeftInExpiry(String nativeTime) {
		final long nowInt = System.currentTimeMillis();
		final long expiryInt = getISO8601TimeToNumeric(nativeTime);

		// Truncates like daysLeftInExpiry: 90,500 ms gives 90 s, which gives 1 minute; past times
		// give zero or negative.
		final long diffSeconds = TimeUnit.SECONDS.toMinutes((expiryInt - nowInt)/1000);
		return (int) diffSeconds;
	}

	//Compares the specified expiration date with current date and find the difference in seconds
	public static long compareISO8601TimeWithCurrentTime(String expirationTimeString) {
		long diffSeconds = 0;

		StringBuilder timeForCalculation = new StringBuilder();
		timeForCalculation.append(expirationTimeString);

		String timeString = timeForCalculation.substring(
				0, timeForCalculation.length()).replace("T", " ")
				.replaceAll("-", "/");
		try {

			java.text.DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Locale.CANADA);
			// No time zone is set here, so the text is read in the device's default zone.
			Date receivedDate = df.parse(timeString);
			Date currentDate = new Date();
			long diff = receivedDate.getTime() - currentDate.getTime();
			diffSeconds = diff / 1000;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return diffSeconds;
	}

	//Provide the time in milliseconds and find if it is with in the N days from current day
	public static boolean isWithinNDays(long timeInMilliSeconds, int days) {
		// One day is 86,400,000 ms, so 2 days gives 172,800,000. Past times give a negative diff
		// and always return true.
		long checkBoundary = 86400000L * days;
		long nowDate = System.currentTimeMillis();
		long diff = timeInMilliSeconds - nowDate;
		return diff < checkBoundary;
	}
}
