/*
 * Static helpers that read today's date from Calendar and return it as numbers or as strings in
 * several formats, plus a date some days away, the next day's date and a random digit string. Each
 * getter takes a new Calendar instance, so the result reflects the moment of the call. The shared
 * static field only holds the latest instance and is overwritten on every call.
 */
package org.lanvavo.dingwork.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CalendarUtil {
	private static Calendar currentDayCalendar;
	
	/**
	 * 获得"年+月+日"形式的时间(月、日不补零)
	 */
	public static String getCurrentDay() {
		CalendarUtil.currentDayCalendar = Calendar.getInstance();
		// The leading "" makes the plus signs join text rather than add numbers. Calendar months
		// count from 0, hence the +1. Month and day are not padded, so the string length varies.
		return "" + currentDayCalendar.get(Calendar.YEAR) + (currentDayCalendar.get(Calendar.MONTH) + 1) + currentDayCalendar.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Returns year.month.day with month and day padded to two digits. The four branches cover each
	 * combination of one-digit and two-digit month and day.
	 */
	public static String getCurrentDay1() {
		currentDayCalendar = Calendar.getInstance();
		
		if((currentDayCalendar.get(Calendar.MONTH) + 1)<10){
			if(currentDayCalendar.get(Calendar.DAY_OF_MONTH)<10){
				return "" + currentDayCalendar.get(Calendar.YEAR) + ".0" + (currentDayCalendar.get(Calendar.MONTH) + 1) + ".0" + currentDayCalendar.get(Calendar.DAY_OF_MONTH);
			}else{
				return "" + currentDayCalendar.get(Calendar.YEAR) + ".0" + (currentDayCalendar.get(Calendar.MONTH) + 1) + "." + currentDayCalendar.get(Calendar.DAY_OF_MONTH);
			}
		}else{
			if(currentDayCalendar.get(Calendar.DAY_OF_MONTH)<10){
				return "" + currentDayCalendar.get(Calendar.YEAR) + "." + (currentDayCalendar.get(Calendar.MONTH) + 1) + ".0" + currentDayCalendar.get(Calendar.DAY_OF_MONTH);
			}else{
				return "" + currentDayCalendar.get(Calendar.YEAR) + "." + (currentDayCalendar.get(Calendar.MONTH) + 1) + "." + currentDayCalendar.get(Calendar.DAY_OF_MONTH);
			}
			
		}
	}
	
	/**
	 * Works out tomorrow by hand and returns it as yyyy-MM-dd. Day 30 becomes 31 in 31-day months
	 * and the 1st of the next month in 30-day months. Day 31 rolls to the 1st of the next month,
	 * or to January of the next year in December. February uses the Gregorian rule: a leap year is
	 * divisible by 4 and not by 100, or divisible by 400.
	 */
	public static String  getTomorrowDay(){
		String[] month_a={"1","3","5","7","8","10","12"};
		String[] month_b={"4","6","9","11"};
		
		List mml=Arrays.asList(month_a);		
		List mmm=Arrays.asList(month_b);
		
		Calendar c=Calendar.getInstance();
		
		int tyear = c.get(Calendar.YEAR); //获取年 
		int tmonth = c.get(Calendar.MONTH) + 1; //获取月份，0表示1月份 
		int tday = c.get(Calendar.DAY_OF_MONTH); //获取当前天数
		
		if(tday==30){
			if(mml.contains(String.valueOf(tmonth))){
				tday=31;
			}			
			if(mmm.contains(String.valueOf(tmonth))){
				tday =1;
				if(tmonth!=12){
					tmonth=tmonth+1;
				}else{
					tmonth =1;
					tyear=tyear+1;
				}
			}		
		}else if(tday==31){
			tday =1;
			if(tmonth!=12){
				tmonth=tmonth+1;
			}else{
				tmonth =1;
				tyear=tyear+1;
			}
		}else{
			if(tmonth==2){
				int mtemp=tyear%4;
				int ftemp=tyear%400;
				int stemp = tyear%100;
				if((mtemp==0 && stemp!=0) || ftemp==0){
					if(tday == 29){
						tday =1;
						tmonth=tmonth+1;
					}else{
						tday=tday+1;
					}
				}else{
					if (tday == 28) {
						tday =1;
						tmonth=tmonth+1;
					}else {
						tday=tday+1;
					}
				}
			}else {
				tday=tday+1;
			}
		}
		
		// Month and day are padded to two digits separately before being joined with dashes.
		String tmonthStr = tmonth < 10 ? "0" + tmonth : "" + tmonth;
		String tt="";
		if (tday<10) {
			tt=tyear+"-"+tmonthStr+"-"+"0"+tday;			
		} else {
			
			tt=tyear+"-"+tmonthStr+"-"+tday;
			
		}
		
		
		return tt;
	}
	
	/**
	 * Calendar is lenient by default, so a day beyond its month rolls over: day 31 plus 1 becomes
	 * the 1st of the next month. A negative distanceDay goes back in time. The date is formatted
	 * as yyyy.MM.dd, parsed and formatted again, which yields the same text.
	 */
	public static String getOldDate(int distanceDay) {  
        SimpleDateFormat dft = new SimpleDateFormat("yyyy.MM.dd");  
        Date beginDate = new Date();  
        Calendar date = Calendar.getInstance();  
        date.setTime(beginDate);  
        date.set(Calendar.DATE, date.get(Calendar.DATE) + distanceDay);  
        Date endDate = null;  
        try {  
            endDate= dft.parse( dft.format(date.getTime()) );  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
        return dft.format(endDate);  
    }  
	
	/**
	 * get year of the current day
	 */
	public static int getCurrentDayYear() {
		currentDayCalendar = Calendar.getInstance();
		return currentDayCalendar.get(Calendar.YEAR);
	}
	
	public static int getCurrentDayMonth() {
		currentDayCalendar = Calendar.getInstance();
		return currentDayCalendar.get(Calendar.MONTH) + 1;
	}
	public static String getCurrentDayMonthStr() {
		currentDayCalendar = Calendar.getInstance();
		if((currentDayCalendar.get(Calendar.MONTH) + 1)<10){
			return "0"+ (currentDayCalendar.get(Calendar.MONTH) + 1);
		}
		return ""+ (currentDayCalendar.get(Calendar.MONTH) + 1);
	}
	
	public static int getCurrentDayDay() {
		currentDayCalendar = Calendar.getInstance();
		return currentDayCalendar.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * 获取指定长度的随机数字字符串
	 * @param length 位数
	 */
	public static String getRandomString(int length){
		  // Each of the length characters is drawn independently from the ten digits, so leading
		  // zeros can occur. A length of 0 or less returns an empty string.
		  String base = "0123456789";       
		  Random random = new Random();       
		  StringBuffer sb = new StringBuffer();       
		  for (int i = 0; i < length; i++) {       
		      int number = random.nextInt(base.length());       
		      sb.append(base.charAt(number));       
		  } 
		  Log.i("CalendarUtil", "getRandomString: "+sb.toString());
		  return sb.toString();
	 } 
}
