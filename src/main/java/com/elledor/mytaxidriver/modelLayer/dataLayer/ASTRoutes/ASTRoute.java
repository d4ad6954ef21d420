package com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes;

import java.util.Date;

/**
 * Speicherklasse für eine ASTRoute.
 * Nur für interne Verwaltung, außerhalb ist ein DTO zuständig: {@link RouteDTO}.
 */
public class ASTRoute{
    /**
     * Every field starts null; RouteDTO copies each one across unchanged, in both directions.
     */
    public String astid = null;
    public String astjobid = null;
    public String linename = null;
    public Date startDate = null;
    public String taxameter = null;
    public String free1 = null;
    public String free2 = null;
    public String free3 = null;
}
