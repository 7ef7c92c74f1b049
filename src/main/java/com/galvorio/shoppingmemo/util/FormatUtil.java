/*
 * Date and price formatting helpers built on SimpleDateFormat and NumberFormat. Dates pass in and
 * out as yyyy-MM-dd strings: getNewCalendar turns one into a Calendar, which purchaceDate shifts
 * by a day count and getDateDiff compares with a second date.
 */
package com.galvorio.shoppingmemo.util;

import android.annotation.SuppressLint;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class FormatUtil {
	/**
	 * 日付返却 (yyyy-MM-dd)
	 */
	public static String today() {
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		// Uses the default locale, as does nowDateTime.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDate.format(date);
	}

	/**
	 * 日時返却 (yyyyMMddHHmmss)
	 */
	@SuppressLint("SimpleDateFormat")
	public static String nowDateTime() {
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
		return simpleDate.format(date);
	}

	public static String priceToText(int price, Locale locale) {
		NumberFormat fmt = NumberFormat.getCurrencyInstance(locale);
		return fmt.format(price);
	}
	
	public static String purchaceDate(final Locale locale, final String purchaseDate, int addDate) {

		Calendar calendar = getNewCalendar(locale, purchaseDate);
		// Calendar rolls over months and years, and a negative addDate moves back.
		calendar.add(Calendar.DATE, addDate);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
		
		return sdf.format(calendar.getTime());
	}

	private static Calendar getNewCalendar(final Locale locale,
			final String strDate) {
		// Needs three dash-separated numeric parts; fewer throw ArrayIndexOutOfBoundsException and
		// non-digits NumberFormatException, neither caught here.
		String[] ymd = strDate.split("-");
		int year = Integer.parseInt(ymd[0]);
		// Calendar months are zero-based, so "05" becomes 4.
		int month = Integer.parseInt(ymd[1]) - 1;
		int day = Integer.parseInt(ymd[2]);
		Calendar calendar = Calendar.getInstance(locale);
		// Only the date is set; the time of day stays from getInstance, so calendars built in a
		// row differ by milliseconds, which the rounding in getDateDiff absorbs.
		calendar.set(year, month, day);
		return calendar;
	}

	/**
	 * 日付の差分(日数)を取得
	 */
	public static String getDateDiff(Locale locale, String before_date, String next_date) {
		String diffTime = "0";
		Calendar calendarBefore = getNewCalendar(locale, before_date);
		Calendar calendarNext = getNewCalendar(locale, next_date);
		
		// A before_date later than next_date yields "0" rather than a negative count.
		if(calendarBefore.compareTo(calendarNext) > 0) {
			return diffTime;
		}
		
		// 24*60*60*1000 = 86,400,000 ms per day; rounding takes in the hour that a summer-time change
		// adds or drops between the two dates.
		long days = Math.round((calendarNext.getTimeInMillis() - calendarBefore.getTimeInMillis()) / (24.0 * 60 * 60 * 1000));
		
		try {
			diffTime = Long.toString(days, 10);
		} catch (Exception e) {
			e.printStackTrace();
			diffTime = "0";
		}
			
		return diffTime;
	}
}
