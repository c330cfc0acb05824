/*
 * Wraps one point in time and turns it into display strings. The String constructor parses one of
 * three text shapes into Time, and the Date constructor sets Time directly. The long constructor
 * stores a duration in Tims, which only CoumputerTime reads. The other Get... formatters and
 * getStandardDate read Time, so they need a successful parse or the Date constructor. Year, month
 * and day separators come from string resources on the JSession instance.
 */
package cn.zalradex.data;

import cn.zalradex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormat {
	String TimeString;
	SimpleDateFormat format;
	Date Time;
	long Tims;
	String year;
	
	public DateFormat(String time){
			TimeString = time;
			// Text longer than 12 characters that contains "年" uses the resource separators plus "
			// HH:mm:ss". Longer text without it uses "yyyy-MM-dd HH:mm:ss" (19 characters). Text
			// of 12 characters or fewer uses the separators with no time part.
			if(time.length()>12){
				if(time.indexOf("年")!=-1){
					format = new SimpleDateFormat("yyyy"+JSession.getInstance().getString(R.string.c_year)+"MM"+JSession.getInstance().getString(R.string.c_month)+"dd"+JSession.getInstance().getString(R.string.c_date)+" HH:mm:ss");
				}else{
					format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				}
			}else{
				format = new SimpleDateFormat("yyyy"+JSession.getInstance().getString(R.string.c_year)+"MM"+JSession.getInstance().getString(R.string.c_month)+"dd"+JSession.getInstance().getString(R.string.c_date));
			}
			// A ParseException is swallowed, leaving Time null while TimeString still keeps the
			// text.
			try {
				Time = format.parse(time);
			} catch (ParseException e) {
		}
			
	}
	
	public DateFormat(Date time){
		Time = time;
	}
	
	public DateFormat(long tims){
		Tims = tims;
	}
	
	public DateFormat(){
		
	}
	
	public String GetPhpDate(){
		SimpleDateFormat formatdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatdate.format(Time);
	}
	
	public String GetDate(){
		SimpleDateFormat formatdate = new SimpleDateFormat("yyyy年M月d日");
		return formatdate.format(Time);
	}
	
	public long GetTimeInMillis(){
		Calendar c = Calendar.getInstance();
		c.setTime(Time);
		return c.getTimeInMillis();
	}
	
	public long GetTodayTimeInMillis(){
		Calendar c = Calendar.getInstance();
		return c.getTimeInMillis();
	}
	
	public int GetTodayMonth(){
		// Calendar.MONTH counts from 0, so January gives 0, unlike GetMonth, which formats with
		// "M" and gives 1.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		return month;
	}
	
	public int GetTodayDate(){
		int date = Calendar.getInstance().get(Calendar.DATE);
		return date;
	}
	
	public int GetTodayYear(){
		int year = Calendar.getInstance().get(Calendar.YEAR);
		return year;
	}
	
	public String CoumputerTime(){
		long day=0,hour=0,min=0;     
			String oneday = JSession.getInstance().getString(R.string.one_day);
			String onehour =  JSession.getInstance().getString(R.string.one_hour);
			String onemin =  JSession.getInstance().getString(R.string.one_minute);
	        long nd = 1000*24*60*60;
	        long nh = 1000*60*60;
	        long nm = 1000*60;
	        // A negative Tims skips this block, leaving all three at 0, so the result is "0" plus
	        // the minute text.
	        if(Tims>=0){
	        	// Example: Tims 90,061,000 ms gives day 1 (86,400,000 ms), then hour 1 from the
	        	// 3,661,000 ms left, then min 1 from the remaining 61,000 ms.
	        	day = Tims/nd;
	        	hour = Tims%nd/nh;
	        	min = Tims%nd%nh/nm;	        	
	        }
	        String time ;
	        if(day==0){
	        	time = hour +onehour+min+onemin;
	        	if(hour == 0){
	        		time = min+onemin;
	        	}
	        }else{
	        	time = day+oneday+hour+onehour+min+onemin;
	        }
	        return time;
	}
	
	public Date GetTheDate(){
		return Time;
	}
	
	public String GetTimehms(){
		SimpleDateFormat formathms = new SimpleDateFormat("HH:mm:ss");
		return formathms.format(Time);
	}
	
	public String GetWeek(){
		SimpleDateFormat formatweek = new SimpleDateFormat("EEEE");
		return formatweek.format(Time);
	}
	
	public String GetYear(){
		SimpleDateFormat formatyear = new SimpleDateFormat("yyyy");
		return formatyear.format(Time);
	}
	
	public String GetMonth(){
		SimpleDateFormat formatmonth = new SimpleDateFormat("M");
		return formatmonth.format(Time);
	}
	
	public String GetDay(){
		SimpleDateFormat formatday = new SimpleDateFormat("dd");
		return formatday.format(Time);
	}
	
	public String GetDateAndWeek(){
		SimpleDateFormat formatdateweek = new SimpleDateFormat("yyyy"+ JSession.getInstance().getString(R.string.c_year)+"MM"+JSession.getInstance().getString(R.string.c_month)+"dd"+JSession.getInstance().getString(R.string.c_date));
		return formatdateweek.format(Time);
	}
	
	/**
	 * Relative age of Time against now. When day > 2 it returns TimeString, which only the String
	 * constructor sets, or Time as "yyyy-MM-dd HH:mm:ss" when TimeString is unset.
	 */
	public  String getStandardDate() {  
		  
	     StringBuffer sb = new StringBuffer();  

	    Calendar c=Calendar.getInstance();
	    c.setTime(Time);
		long t1=c.getTimeInMillis();
	    long t2=System.currentTimeMillis();
	    long time = t2 - t1 ;

	    // Integer division happens before Math.ceil in each of these. For example, 90,000 ms
	    // elapsed gives mill 90, minute ceil(1500/1000.0)=2, hour 1 and day 1, so the minute
	    // branch yields "1分钟前".
	    long mill = (long)Math.ceil(time/1000);//秒前  

	    long minute = (long)Math.ceil(time/60/1000.0f);// 分钟前  

	    long hour = (long)Math.ceil(time/60/60/1000.0f);// 小时  

	    long day = (long)Math.ceil(time/24/60/60/1000.0f);// 天前  
		String s;
		// day is at least 3 here; with 1 or 2, the branches below subtract 1, so 1.5 days elapsed
		// (day 2) reads "1天前".
		if (day - 2 > 0) {  
			s = TimeString != null ? TimeString : GetPhpDate();
		}else{
			if (day - 1 > 0) {  
			      sb.append((day-1) + "天");  
			} else if (hour - 1 > 0) {  
				if (hour == 24) {  
					sb.append("1天");  
				}else {  
					sb.append((hour-1) + "小时");  
				}  
			}else if (minute - 1 > 0) {  
				if (minute == 60) {  
					sb.append("1小时");  
				}else {  
					sb.append((minute-1) + "分钟");  
				}  
			}else if (mill - 1 > 0) {  
				if (mill == 60) {  
					sb.append("1分钟");  
				}else {  
					sb.append((mill) + "秒");  
				}  
			}else {  
				sb.append("刚刚");  
			}  
			if (!sb.toString().equals("刚刚")) {
				sb.append("前");  
			}
			s = sb.toString();
		}
	    return s;  
	  }   
}
