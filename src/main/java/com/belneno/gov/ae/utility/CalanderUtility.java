package com.belneno.gov.ae.utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Calendar Utility class handles all the operations performed on a calendar
 * object
 * 
 * 
 */
public class CalanderUtility {
    
    final static String TAG = "CalanderUtility";

	/**
	 * Gets the day of the given date
	 * 
	 * @param timeStr
	 *            date in "yyyy-MM-dd HH:mm:ss" format
	 * @return day of the given date
	 */
	public static String getDay(String timeStr) {
	    
	    try{
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");        
            Date d = sdf.parse(timeStr);
            
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
            String day = formatter.format(d);
            
            Logger.d(TAG,"Day of the date :"+timeStr+" is "+day);
            return day;
	    }
	    catch(Exception e){
	        return "";
	    }
	}

	/**
	 * Gets the day of month of the given date
	 * 
	 * @param timeStr
	 *            date in "yyyy-MM-dd HH:mm:ss" format
	 * @return two-digit day of month of the given date
	 */
	public static String getDate(String timeStr) {
	    
	    
	    try{
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");        
            Date d = sdf.parse(timeStr);
            
            Calendar cal = Calendar.getInstance();
    		cal.setTime(d);
            int day = cal.get(Calendar.DAY_OF_MONTH);            
            
            Logger.d(TAG,"Day of the date :"+timeStr+" is "+day);
                        
    	    return String.format("%02d", day);
	    }
	    catch(Exception e){
	        return "";
	    }
		
	}
	
	/**
     * Gets the time in milliseconds from the given string
     * 
     * @param timeStr
     *            date in "yyyy-MM-dd HH:mm:ss" format
     * @return time milli seconds
     */
    public static long getTimeMilliseconds(String timeStr) {
        
        
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");        
            Date d = sdf.parse(timeStr);
            
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            
            Logger.d(TAG,"getTimeMilliseconds() :"+timeStr+" to ms is "+cal.getTimeInMillis());
                        
            return cal.getTimeInMillis();
            
         }
         catch(Exception e){
             return System.currentTimeMillis();
         }
        
    }

	/**
	 * Gets the date of the given milli seconds (Time) format is given as
	 * "dd/MM/yyyy HH:mm"
	 * 
	 * @param milliSeconds
	 *            milli seconds
	 * @return date of the given milli seconds
	 */
	public static String getDate(long milliSeconds) {	    
	    
	    try{
    	    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    		Calendar calendar = Calendar.getInstance();
    		calendar.setTimeInMillis(milliSeconds);
    
    		String formattedDate = formatter.format(calendar.getTime());
    		 Logger.d(TAG,"Formatted Date :"+formattedDate);
    		return formattedDate;
	    }
	    catch(Exception e){
	        return "";
	    }
	}

	public static String getUtcDate(long milliSeconds) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(milliSeconds);

			String formattedDate = formatter.format(calendar.getTime());
			Logger.d(TAG, "Formatted Date :" + formattedDate);
			return formattedDate;
		} catch (Exception e) {
			return "";
		}
	}
	
    public static String formatToYesterdayOrToday(long date) {
        
        try{    
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            Calendar today = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            DateFormat timeFormatter = new SimpleDateFormat("hh:mm a");
            if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                return "Today at " + timeFormatter.format(cal.getTime());
            } else if (cal.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
                return "Yesterday at " + timeFormatter.format(cal.getTime());
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM 'at' hh:mm a");
                return sdf.format(cal.getTime());
            }
        
        }
        catch(Exception e){
        }
        
        return "";
    }
}
