package com.lorvimex.appandmapproximitylibrary.helper;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {
	
	/**
	 * Ricevo una data in formato yyyy-MM-dd'T'HH:mm:ss e lo trasformo in un oggetto date che poi ritorno
	 * 
	 * @param data
	 * @return
	 * @throws ParseException 
	 */
	public static Date getDateFromServerAPIString(String data) throws ParseException{
		// Null input or the text "null" returns null; text not matching the pattern throws
		// ParseException. The text is read in the device's default time zone.
		if (data!=null && !data.equals("null")) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			return formatter.parse(data);
		} else {
			return null;
		}
	}

	public static String formatDateForPrinting(Date date){
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		return formatter.format(date);
	}

	
	/**
	 * Controllo se l'input è dopo la mezzanotte di giorni
	 * @param date
	 * @return
	 */
	public static boolean checkIfAfterMidnightOfDay(Date date){
		// Compares calendar days in the default time zone, so any date that is not today, past or
		// future, gives true. Example: yesterday 23:59 gives true, today 00:01 gives false.
		Log.d("DEBUG", "DATA in ingresso="+date.toString());
		Calendar calendar = Calendar.getInstance();  
		calendar.setTime(date);

		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);
		int d = calendar.get(Calendar.DAY_OF_MONTH);

		calendar.setTime(new Date());
		int y2 = calendar.get(Calendar.YEAR);
		int m2 = calendar.get(Calendar.MONTH);
		int d2 = calendar.get(Calendar.DAY_OF_MONTH);

		if ( (y2 == y) && (m2 == m) && (d2 == d) ){
			Log.d("DEBUG", "E' lo stesso giorno");
			return false;
		} else {
			Log.d("DEBUG", "NON è lo stesso giorno");
			return true;
		}
	}
	
	/**
	 * Seconds are truncated: with limit 30, a date 30.9 s ago gives false and 31 s ago gives true.
	 * A future date gives a negative difference and false.
	 */
	public static boolean checkIfSomeSecondsSinceDate(Date date, int limit){


		Date now = new Date();

		//calculate difference in seconds
		long secondsDiff = ( (now.getTime() - date.getTime() ) / 1000) ;

		//check if diff is greater than limit seconds
		if ( secondsDiff > limit){
			return true;
		} else {
			return false;
		}

	}
	
}
