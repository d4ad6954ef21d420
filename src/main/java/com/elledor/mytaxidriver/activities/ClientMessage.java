/*
 * Plain holder for a message's direction, time and text values.
 */
package com.elledor.mytaxidriver.activities;

public class ClientMessage
{
    public int dir;
    public double time;
    public String text;

    public ClientMessage()
    {

    }
}
