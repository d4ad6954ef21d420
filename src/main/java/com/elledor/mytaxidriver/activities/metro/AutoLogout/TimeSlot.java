/*
 * One displayed row: formatted start and end times, or "INFO" with free text in end.
 */
package com.elledor.mytaxidriver.activities.metro.AutoLogout;

public class TimeSlot {
    public String start;
    public String end;
}
