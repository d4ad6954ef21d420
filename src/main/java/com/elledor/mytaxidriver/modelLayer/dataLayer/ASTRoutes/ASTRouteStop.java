package com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes;

import java.util.Date;

/**
 * Speicherklasse für einen ASTStop einer ASTRoute.
 * Nur für interne Verwaltung, außerhalb ist ein DTO zuständig: {@link RouteStopDTO}.
 */
public class ASTRouteStop{
    public String astjobstopid = null;
    public String aststopid = null;
    public String aststopname = null;
    public Date pickuptime = null;
    public String passengers = null;
    public String latitude = null;
    public String longitude = null;
    public String earning = null;
    /**
     * passengerNames starts empty rather than null, unlike the other strings; signatureNames has
     * no initializer and so starts null.
     */
    public String passengerNames = "";
    public String signatureNames;
    public boolean passed = false;
}
