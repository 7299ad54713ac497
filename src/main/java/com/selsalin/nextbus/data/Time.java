/*
 * Stores a time of day as a count of seconds since midnight and derives hours, minutes and seconds
 * from it. It compares against another Time by seconds or against a Date's clock by hour and
 * minute.
 */
package com.selsalin.nextbus.data;

import java.util.Calendar;
import java.util.Date;

public class Time 
{
    private int seconds;
    public Time(int h, int m, int s)
    {
        // For example 13:05:30 becomes 46800 + 300 + 30 = 47130.
        this.seconds = h * 3600 + m * 60 + s;
    }

    public Time(int s)
    {
        this.seconds = s;
    }

    public int getSecond()
    {
        return this.seconds % 60;
    }
    
    public int getHour()
    {
        // Hours are not wrapped at 24, so 90000 seconds gives 25.
        return this.seconds / 3600;
    }
    
    public int getMin()
    {
        return (this.seconds % 3600) / 60;
    }
    
    public int getTotalSeconds()
    {
        return this.seconds;
    }
    
    public int getTotalMinutes()
    {
    	if(seconds < 60)
    	{
    		return 0;
    	}
    	else
    	{
    		return this.seconds / 60;
    	}
    }

	public boolean before(Time t)
	{
		return seconds < t.seconds;	
	}
	
	/**
	 * Seconds are ignored: a time within the same hour and minute as the date returns false.
	 */
	public boolean after(Date d)
	{
		Calendar c = Calendar.getInstance(); 
		c.setTime(d); 
		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		if(getHour() > h)
		{
			return true;
		}
		else if(getHour() == h)
		{
			return getMin() > m;
		}
		else
		{
			return false;
		}
	}
	
    public String toString()
    {
    	int h = getHour();
    	int m = getMin();
    	return String.format("%02d:%02d", h, m);
    }

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
}
