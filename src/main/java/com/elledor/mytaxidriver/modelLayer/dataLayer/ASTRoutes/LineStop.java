package com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes;

import java.util.Date;

/*
    Speicherklasse für einen LineStop einer Linienfahrt.
    Nur für interne Verwaltung, außerhalb ist ein DTO zuständig: {@link RouteStopDTO}.
 */
public class LineStop{
    /**
     * Defaults to 1, matching RouteStopDTO; a DTO built from an ASTRouteStop therefore converts to
     * a LineStop with status 1.
     */
    public int linestatus = 1;
    public String linejobstopid = null;
    public String linestopid = null;
    public String linestopcustomer = null;
    public String linestopaddress = null;
    public Date pickuptime = null;
    public boolean active = false;
    public boolean outonly = false;
    public String latitude = null;
    public String longitude = null;
    public String earning = null;
    public boolean passed = false;
}
