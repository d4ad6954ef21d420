/*
 * Gson payload for the apphandler flag, which is true unless assigned.
 */
package com.elledor.mytaxidriver.helper.myhale;

public class SimpleHaleProperties {
    public boolean apphandler = true;
}
