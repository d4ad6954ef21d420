/*
 * One display row: a sector header or a job line.
 */
package com.elledor.mytaxidriver.activities.metro.AutoPreorder;

public class PreorderContainer {
    public int typ; // 0 == Sector //1 == job
    public String content;
}
