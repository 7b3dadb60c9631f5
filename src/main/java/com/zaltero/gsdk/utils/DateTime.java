package com.zaltero.gsdk.utils;

/**
 * DateTime - a PDF date: year to milliseconds plus the offset from UTC. The native layer reads and
 * fills the fields of an instance passed to it.
 */
public class DateTime {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	public int milliseconds;
	public int UTHourOffset;
	public int UTMinuteOffset;

	public DateTime() {
	}
}
