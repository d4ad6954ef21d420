package com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes;

import java.util.Date;

/**
 * Dient als Speicherklasse für eine ASTRoute oder eine Linienfahrt.
 * Für interne Verwaltung gibt es zwei verschiedene Speicherklassen: {@link ASTRoute} und {@link Linienfahrt}
 */
public class RouteDTO {
    /**
     * id and jobid take astid/astjobid or lineid/linejobid depending on which constructor built
     * this DTO.
     */
    private String id;
    private String jobid;
    private String linename;
    private Date startDate;
    private String taxameter;
    private String free1;
    private String free2;
    private String free3;
    /**
     * These defaults stay when built from an ASTRoute, which has no status or taxameter flag:
     * linestatus stays 1, useTaxameter false.
     */
    private int linestatus = 1;
    private boolean useTaxameter = false;

    /**
     * Konstruktor für Objekte, die von ASTRoute in RouteDTO konvertiert werden sollen
     * @param astRoute Speicherklasse für eine ASTRoute
     */
    public RouteDTO(ASTRoute astRoute){
        // References are copied as they are, so startDate is the same Date object the ASTRoute
        // holds; mutating one changes the other.
        this.id = astRoute.astid;
        this.jobid = astRoute.astjobid;
        this.linename = astRoute.linename;
        this.startDate = astRoute.startDate;
        this.taxameter = astRoute.taxameter;
        this.free1 = astRoute.free1;
        this.free2 = astRoute.free2;
        this.free3 = astRoute.free3;
    }

    /**
     * Konstruktor für Objekte, die von Linienfahrt in RouteDTO konvertiert werden sollen
     * @param linienfahrt Speicherklasse für eine Linienfahrt
     */
    public RouteDTO(Linienfahrt linienfahrt){
        this.id = linienfahrt.lineid;
        this.jobid = linienfahrt.linejobid;
        this.linename = linienfahrt.linename;
        this.startDate = linienfahrt.startDate;
        this.taxameter = linienfahrt.taxameter;
        this.free1 = linienfahrt.free1;
        this.free2 = linienfahrt.free2;
        this.free3 = linienfahrt.free3;
        this.linestatus = linienfahrt.linestatus;
        this.useTaxameter = linienfahrt.useTaxameter;
    }

    /**
     * @return Konvertiert dieses RouteDTO in das Format einer ASTRoute für internes Speichern und Verarbeiten
     */
    public ASTRoute convertToASTRoute(){
        // linestatus and useTaxameter are dropped because ASTRoute has no fields for them; a round
        // trip through an ASTRoute resets them to 1 and false.
        ASTRoute a = new ASTRoute();
        a.astid = id;
        a.astjobid = jobid;
        a.linename = linename;
        a.startDate = startDate;
        a.taxameter = taxameter;
        a.free1 = free1;
        a.free2 = free2;
        a.free3 = free3;
        return a;
    }

    /**
     * @return Konvertiert dieses RouteDTO in das Format einer Linienfahrt für internes Speichern und Verarbeiten
     */
    public Linienfahrt convertToLinienfahrt(){
        // Every field is carried over, so Linienfahrt to RouteDTO and back keeps all values.
        Linienfahrt l = new Linienfahrt();
        l.lineid = id;
        l.linejobid = jobid;
        l.linename = linename;
        l.linestatus = linestatus;
        l.startDate = startDate;
        l.taxameter = taxameter;
        l.useTaxameter = useTaxameter;
        l.free1 = free1;
        l.free2 = free2;
        l.free3 = free3;
        return l;
    }

    public String getFree1() {
        return free1;
    }

    public String getFree2() {
        return free2;
    }

    public String getFree3() {
        return free3;
    }

    public String getId() {
        return id;
    }

    public String getJobId() {
        return jobid;
    }

    public int getLineStatus() {
        return linestatus;
    }

    public String getLinename() {
        return linename;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getTaxameter() {
        return taxameter;
    }

    public void setFree1(String free1) {
        this.free1 = free1;
    }

    public void setFree2(String free2) {
        this.free2 = free2;
    }

    public void setFree3(String free3) {
        this.free3 = free3;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setJobId(String jobid) {
        this.jobid = jobid;
    }

    public void setLineStatus(int linestatus) {
        this.linestatus = linestatus;
    }

    public void setLinename(String linename) {
        this.linename = linename;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setTaxameter(String taxameter) {
        this.taxameter = taxameter;
    }

    /**
     * Schaltet das Fahren mit Taxameter ein oder aus.
     * @param flag sollte true sein, wenn das Taxameter benutzt werden soll,
     *             und false, wenn nicht mit Taxameter gefahren werden soll.
     */
    public void setTaxameterFlag(boolean flag) {
        // Read back through usesTaxameter; only the Linienfahrt constructor and this setter change
        // the flag.
        useTaxameter = flag;
    }

    public boolean usesTaxameter() {
        return useTaxameter;
    }
}
