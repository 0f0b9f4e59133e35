/*
 * Keeps a Hong Kong-time clock that can be shifted to match a server-supplied date and time, and
 * answers trading-hours questions with it. setServerTime stores the server's midnight in
 * milliseconds and the server's time-of-day skew against the local clock. getTimeNow applies both,
 * and the string getters, the weekday check and the DST check read through it or through
 * serverDateMillis. Each market code in CODE indexes the same position in DST_DURATION,
 * DST_TIMEPOINTS and NOT_DST_TIMEPOINTS. initMap picks one session table per code from whether the
 * current date is in that row's DST range, and keeps it until clean discards the map. init drops
 * the server time so the device clock is used again.
 */
package com.elveza.android.fund.util;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class TimeManager {
	private static final String TAG="KLine";
	private static final String TIMEZONE="Asia/Hong_Kong";
	/**
	 * Position i here lines up with row i of DST_DURATION, DST_TIMEPOINTS and NOT_DST_TIMEPOINTS,
	 * so all four arrays must be edited together and keep the same length (23).
	 */
	private static final String[] CODE={"HK","DJIA","NDX","SP5I","TSX","BVSP","HSI","HSCEI","HSAHP","TWII","N225","NHI","STI","YNI","MGI","AUSI","FCHI","FTSE","GDAXI","AEX","SSMI","BELI","UDI"};
	
	/**
	 * Built lazily by initMap and discarded by clean; maps each CODE entry to the session table
	 * chosen for it at build time.
	 */
	private static HashMap<String,String[]>map=null;
	/**
	 * While false, getTimeNow, getDay and isInDst fall back to the device clock read in Hong Kong
	 * time.
	 */
	private static boolean hasSetServerTime=false;
	/**服务器当天日期(零点)的毫秒值*/
	private static long serverDateMillis;
	/**服务器时分秒与本地(东八区)时分秒的毫秒差值,查询的时候用本地时间加上该差值即可*/
	private static long offsetHMSMillis;
	
	/**各地区夏令时区间:{开始月份,开始月份的第几个星期日,结束月份,结束月份的第几个星期日},0表示最后一个星期日,null表示没有夏令时*/
	private static final byte[][] DST_DURATION={null,{3,2,11,1},{3,2,11,1},{3,2,11,1},{3,2,11,1},
		{10,3,2,2},null,null,null,null,null,null,null,null,null,
		{10,1,4,1},{3,0,10,0},{3,0,10,0},{3,0,10,0},{3,0,10,0},{3,0,10,0},{3,0,10,0},null};
	/**
	 * Session boundaries as HHmmss strings, read in pairs by isRunning as inclusive [start,end]
	 * ranges; a session crossing midnight is split into a pair ending 235959 and a pair starting
	 * 000000. Used for a code when isInDst is true for its index.
	 */
	private static final String[][] DST_TIMEPOINTS={{"093000","120000","130000","160000"},{"213000","235959","000000","040000"},{"213000","235959","000000","040000"},
		{"213000","235959","000000","040000"},{"213000","235959","000000","050000"},{"210000","235959","000000","041000"},{"100000","123000","143000","160000"},
		{"100000","123000","143000","160000"},{"100000","123000","143000","160000"},{"090000","133000"},{"080000","100000","113000","140000"},{"080000","140000"},
		{"090000","123000","140000","170000"},{"103000","123000","150000","175000"},{"080000","180000"},{"075000","130000"},{"150000","233000"},
		{"150000","233000"},{"150000","233000"},{"150000","235959"},{"150000","235959"},{"150000","235959"},{"060000","235959","000000","044500"}};
	/**
	 * Same layout, used when isInDst is false for the index; rows whose hours do not shift are
	 * identical to their DST row.
	 */
	private static final String[][] NOT_DST_TIMEPOINTS={{"093000","120000","130000","160000"},{"223000","235959","000000","050000"},{"223000","235959","000000","050000"},
		{"223000","235959","000000","050000"},{"223000","235959","000000","060000"},{"220000","235959","000000","051000"},{"100000","123000","143000","160000"},
		{"100000","123000","143000","160000"},{"100000","123000","143000","160000"},{"090000","133000"},{"080000","100000","113000","140000"},{"080000","140000"},
		{"090000","123000","140000","170000"},{"103000","123000","150000","175000"},{"080000","180000"},{"085000","140000"},{"160000","235959","000000","003000"},
		{"160000","235959","000000","003000"},{"160000","235959","000000","003000"},{"160000","235959","000000","010000"},{"160000","235959","000000","010000"},
		{"160000","235959","000000","010000"},{"060000","235959","000000","044500"}};
		
	private static final String[]NATIONAL_TIMEPOINTS={"090000","113000","130000","150000"};//开市时间
	private static final String[]HONGKONG_TIMEPOINTS={"093000","120000","130000","160000"};//恒生运作时间
	
	/**
	 * The four fixed tables are passed straight to their own isXxxRunning methods and never go
	 * through the map.
	 */
	private static final String[]USA_SUMMER_TIMEPOINTS={"213000","235959","000000","043000"};//美股-夏令
	private static final String[]USA_WINTER_TIMEPOINTS={"223000","235959","000000","053000"};//美股-冬令

	/***************************时间分析方法开始**********************************************************************/
	
	/**
	 * 计算服务器时间和本地准确时间的毫秒偏差，以便能够计算出服务端时间.
	 * 如果没有调用这个方法,系统会以本地时间来作为服务器时间
	 * @param servDate 服务器的今天8位日期
	 * @param servHMS 服务器的当前6位时分秒
	 * */
	public static void setServerTime(int servDate,int servHMS){
		Time localTime=getLocalTime();//本地准确时间
		
		int[]nowNum=computeTime(servDate,servHMS);
		int nowdate=nowNum[2];//服务器时间
		int nowmonth=nowNum[1];
		int nowyear=nowNum[0];
		int nowsecond=nowNum[5];
		int nowminute=nowNum[4];
		int nowhour=nowNum[3];
		
		Time nowTime=new Time(TIMEZONE);
		// Time.set(monthDay, month, year) expects a zero-based month, hence the -1; the result is
		// midnight of the server date in Hong Kong time.
		nowTime.set(nowdate, nowmonth-1, nowyear);
		serverDateMillis=nowTime.toMillis(true);
		
		// Server hours, minutes and seconds are placed on today's local date, so the difference is
		// only the time-of-day skew; e.g. server 10:00:05 against local 10:00:00 gives an offset
		// of 5000 ms.
		nowTime.set(nowsecond, nowminute, nowhour, localTime.monthDay, localTime.month, localTime.year);
		offsetHMSMillis=nowTime.toMillis(true)-localTime.toMillis(true);
		hasSetServerTime=true;
	}
	
	/**将输入的时分秒和年月日数字转换成秒/分钟/小时/日/月/年单独的数字*/
	public static int[] computeTime(int servDate,int servHMS){
		// Splits by decimal digits, e.g. 20111110 and 122303 become {2011,11,10,12,23,3}; the
		// month stays 1-based.
		int nowyear=servDate/10000;
		int nowmonth=servDate/100%100;
		int nowdate=servDate%100;
		int nowhour=servHMS/10000;
		int nowminute=servHMS/100%100;
		int nowsecond=servHMS%100;
		int[]a={nowyear,nowmonth,nowdate,nowhour,nowminute,nowsecond};
		return a;
	}
	
	/**
	 * 根据给出的开始和结束时间,看相隔多久间隔,返回一个可以取的总数(就是从旧到新的一个K线个数)
	 * @param sTime 开始时间,8位数的日期或更长的时间数字
	 * @param eTime 结束时间,8位数的日期或更长的时间数字
	 * @param intervalMillis 周期长度(毫秒)
	 * @param max 最大的个数
	 * @return int 最后可以取的总数
	 * */
	public static int computeCycleCount(int sTime,int eTime,int intervalMillis,int max){
		// %08d pads to at least 8 digits, so a plain date stays 8 long and gets 000000 appended,
		// while a longer value goes through Formattion and gets 00 appended.
		String sTimeStr=String.format("%08d", sTime);
		String eTimeStr=String.format("%08d", eTime);
		if(sTimeStr.length()!=8){
			sTimeStr=Formattion.parseIntToTimeWithYear(sTime)+"00";
		}else{
			sTimeStr=sTimeStr+"000000";
		}
		if(eTimeStr.length()!=8){
			eTimeStr=Formattion.parseIntToTimeWithYear(eTime)+"00";
		}else{
			eTimeStr=eTimeStr+"000000";
		}
		// The first 8 characters are read as the date and the remainder as time of day.
		int[]vCurs=computeTime(Integer.valueOf(sTimeStr.substring(0, 8)), Integer.valueOf(sTimeStr.substring(8)));
		int[]vPreTime=computeTime(Integer.valueOf(eTimeStr.substring(0, 8)), Integer.valueOf(eTimeStr.substring(8)));
		Time vTimeCur=new Time(TIMEZONE);
		Time vTimePre=new Time(TIMEZONE);
		vTimePre.set(vPreTime[5],vPreTime[4],vPreTime[3],vPreTime[2],vPreTime[1]-1,vPreTime[0]);
		vTimeCur.set(vCurs[5],vCurs[4],vCurs[3],vCurs[2],vCurs[1]-1,vCurs[0]);
		// eTime minus sTime in whole intervals, plus one to count both ends; e.g. 20111110 to
		// 20111112 with a one-day interval gives 172800000/86400000+1 = 3, then capped at max.
		long tmp=(vTimePre.toMillis(true)-vTimeCur.toMillis(true))/intervalMillis+1;
		return tmp<max?(int) tmp:max;
	}
	
	/**
	 * 获取当前时间(格式为yyyyMMddTHHmmss),设置过服务器时间时取服务器的日期和时分秒
	 * */
	public static String getTimeNow(){
		// One Time is used twice: first shifted by the offset to get the server time of day, then
		// overwritten with serverDateMillis to take the server date.
		Time time=getLocalTime();
		if(hasSetServerTime)
			time.set(time.toMillis(true)+offsetHMSMillis);
		// format2445 yields yyyyMMddTHHmmss, so substring(8) keeps the T plus HHmmss.
		String HMS=time.format2445().substring(8);
		if(hasSetServerTime)
			time.set(serverDateMillis);
		return time.format2445().substring(0,8)+HMS;
	}
	
	/**获取东八区的当前本地时间*/
	public static Time getLocalTime(){
		Time time=new Time(TIMEZONE);
		time.setToNow();
		return time;
	}
	
	public static String getHMS(){
		// Index 9 skips yyyyMMdd and the T.
		return getTimeNow().substring(9);//20111110T122303
	}
	
	public static String getDate(){
		return getTimeNow().substring(0, 8);
	}
	
	/**
	 * 获取当天的星期
	 * @return 星期 0--星期日,1--星期一 ...
	 * */
	public static int getDay(){
		Calendar calendar=Calendar.getInstance();
		TimeZone t=TimeZone.getTimeZone(TIMEZONE);
		calendar.setTimeZone(t);
		if(hasSetServerTime){
			calendar.setTimeInMillis(serverDateMillis);
		}
		// Calendar numbers Sunday as 1, so subtracting one gives 0 for Sunday through 6 for
		// Saturday.
		return calendar.get(Calendar.DAY_OF_WEEK)-1;
	}
	
	/**
	 * @param year 指定的年份
	 * @param month 指定的月份
	 * @param week1 指定月份的第几个星期日
	 * @return yyyyMMdd格式--指定年月份的第week1个星期日的日期
	 * */
	public static String getDate(int year,byte month,byte week1){
		Calendar c=Calendar.getInstance();
		TimeZone t=TimeZone.getTimeZone(TIMEZONE);
		c.setTimeZone(t);
		c.set(year, month-1, 1);
		int day;
		if(week1>0){
			// w is the weekday of the 1st (0 = Sunday); if the 1st is a Sunday the n-th Sunday is
			// day 7(n-1)+1, else 7n+1-w. E.g. the 1st on a Thursday (w=4) with week1=2 gives 15-4
			// = day 11.
			int w=c.get(Calendar.DAY_OF_WEEK)-1;
			if(w==0){
				day=(week1-1)*7+1;
			}else{
				day=(week1*7+1)-w;
			}
		}else{//非正数表示该月的最后一个星期日
			// Steps back from the month's last day by that day's weekday, e.g. a 31-day month
			// ending on a Tuesday (w=2) gives day 29.
			day=c.getActualMaximum(Calendar.DAY_OF_MONTH);
			c.set(Calendar.DAY_OF_MONTH, day);
			int w=c.get(Calendar.DAY_OF_WEEK)-1;
			day=day-w;
		}
		c.set(Calendar.DAY_OF_MONTH, day);
		Time time=new Time(TIMEZONE);
		// Calendar's zero-based month goes straight into Time.set, and format2445 starts with
		// yyyyMMdd.
		time.set(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
		return time.format2445().substring(0,8);
	}
	
	/**判断当前的时间是否在指定索引的地区夏令时*/
	public static boolean isInDst(int index) {
		Calendar c=Calendar.getInstance();
		TimeZone timeZone=TimeZone.getTimeZone(TIMEZONE);
		c.setTimeZone(timeZone);
		if(hasSetServerTime){
			c.setTimeInMillis(serverDateMillis);
		}
		int ye=c.get(Calendar.YEAR);
		// Dates are compared as yyyyMMdd integers, which keeps chronological order; the year comes
		// from the server date when one is set.
		int now=Integer.parseInt(getTimeNow().substring(0,8));
		
		byte[]t=DST_DURATION[index];
		if(t==null)//没有夏令时配置时按夏令时处理
			return true;
		// An end month before the start month means the range wraps the new year, as with
		// {10,3,2,2}; the date then counts as DST from the start Sunday to 31 December or from 1
		// January to the end Sunday.
		if(t[2]<t[0]){
			if(now<Integer.parseInt(getDate(ye,t[0],t[1]))||now>Integer.parseInt(""+ye+"1231")){
				if(now<Integer.parseInt(""+ye+"0101")||now>Integer.parseInt(getDate(ye,t[2],t[3])))
					return false;//如果不在夏令时范围
			}
		}else{
			// Otherwise both endpoints fall in the same year and the range is inclusive at both
			// ends.
			if(now<Integer.parseInt(getDate(ye,t[0],t[1]))||now>Integer.parseInt(getDate(ye,t[2],t[3])))
				return false;//如果不在夏令时范围
		}
		return true;
	}
	
	/**
	 * 判断当前的时间是否在指定区间内
	 * @param timePoints 成对的时间段起止点(6位时分秒)
	 * @return boolean 当前的时间是否在指定的区间
	 * */
	public static boolean isRunning(String[]timePoints){
		if(timePoints==null)//如果没有时间点,表示全天开放
			return true;
		// HHmmss read as an integer, so 09:30:00 becomes 93000 and compares numerically with each
		// boundary.
		int now=Integer.parseInt(getHMS());
		// Advances two per pass (the i++ in the body plus the loop's), treating each pair as an
		// inclusive range.
		for(int i=0;i<timePoints.length;i++){
			if(now>=Integer.parseInt(timePoints[i])&&now<=Integer.parseInt(timePoints[i+1])){
				return true;
			}
		i++;
		}
		return false;
	}
	
	/**指定哪个国家的时间,判断当天当时的时间是否开放期间*/
	public static boolean isRunning(String code){
		int v=getDay();
		// Closed all Sunday and on Saturday from 06:00; before 06:00 on Saturday the code's
		// sessions are still checked, which keeps the after-midnight part of a Friday session
		// open.
		boolean b1 = v==0|| v ==6 && Integer.parseInt(getHMS().substring(0,2)) >= 6;
		// A code absent from the map yields null, which the array overload treats as open all day.
		return b1 ? false : isRunning(getTimePoint(code));
	}
	
	/**判断当前是不是国内交易中**/
	public static boolean isRunning(){
		int v = getDay();
		return v==0|| v ==6 ? false:isRunning(NATIONAL_TIMEPOINTS);
	}
	
	/**港股当前是不是在开放期间**/
	public static boolean isHKRunning(){
		int v = getDay();
		return v==0|| v ==6 ? false:isRunning(HONGKONG_TIMEPOINTS);
	}
	
	/**美股-夏令当前是不是开放期间**/
	public static boolean isUSASummerRunning(){
		int v = getDay();
		return v==0|| v ==6 ? false:isRunning(USA_SUMMER_TIMEPOINTS);
	}
	
	/**美股-冬令当前是不是开放期间**/
	public static boolean isUSAWinterRunning(){
		int v = getDay();
		return v==0|| v ==6 ? false:isRunning(USA_WINTER_TIMEPOINTS);
	}
	
	public static void initMap(){
		// Synchronized on the class so concurrent callers build the map once; the DST choice made
		// here stays fixed until clean discards the map.
		synchronized(TimeManager.class){
			if(map==null){
				map=new HashMap<String, String[]>();
				for (int i = 0; i < CODE.length; i++) {
					if(isInDst(i))
						map.put(CODE[i], DST_TIMEPOINTS[i]);
					else
						map.put(CODE[i], NOT_DST_TIMEPOINTS[i]);
				}
			}
		}
	}
	
	/**
	 * 获取两个日期相隔的天数
	 * @param d1 yyyyMMdd格式的日期
	 * @param d2 yyyyMMdd格式的日期
	 * @return int d1-d2的日期的天数，如果出现异常，就默认返回0，表示同一天
	 * */
	public static int dateDiff(String d1,String d2){
		int days=0;
		try {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
			Date date1=sdf.parse(d1);
			Date date2=sdf.parse(d2);
			// Millisecond difference truncated toward zero; e.g. 20111112 against 20111110 gives
			// 2, and the reverse order gives -2.
			days=(int) ((date1.getTime()-date2.getTime())/(24*60*60*1000));
		} catch (Exception e) {
			days=0;
		}
		return days;
	}
	
	/**获取指定市场代码的交易时间段*/
	public static String[]getTimePoint(String code){
		initMap();
		// Builds the map on first use.
		return map.get(code);
	}
	
	public static void clean(){
		// The next getTimePoint rebuilds the map and re-evaluates DST for every code.
		synchronized(TimeManager.class){
			if(map!=null){
				map.clear();
				map=null;
			}
		}
	}
	
	/**这个方法手动初始化,表明手动强制抛弃之前的服务器时间*/
	public static void init(){
		hasSetServerTime=false;
		offsetHMSMillis=0;
		serverDateMillis=0;
	}
	
	/**返回精确到分钟的时间串,格式为yyyyMMddHHmm*/
	public static String getTimeForFund(){
		String time = getTimeNow();
		// The length is taken before T is removed, so cutting length-3 from the 14-character
		// result drops the seconds: 20111110T122303 becomes 201111101223.
		return time.replace("T", "").substring(0, time.length()-3);
	}
	
	/**返回格式为yyyy-MM-dd HH:mm:ss的时间串*/
	public static String getTimeForCash(){
		String time = getTimeNow().replace("T", "");
		// E.g. 20111110T122303 becomes 2011-11-10 12:23:03.
		String serverTime =  time.substring(0, 4) + "-"
				+ time.substring(4, 6) + "-" + time.substring(6, 8)
				+ " " + time.substring(8, 10) + ":"
				+ time.substring(10, 12) + ":"
				+ time.substring(12, time.length());
		return serverTime;
	}
}
