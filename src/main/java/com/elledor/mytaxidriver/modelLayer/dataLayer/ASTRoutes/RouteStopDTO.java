/*
 * Holds one stop of either an ASTRoute or a Linienfahrt in a single shape, so other code can
 * handle both kinds of stop alike. Each constructor copies the public fields of one storage class
 * into the matching fields here, and convertToASTStop and convertToLinestop copy them back out
 * into a new object. Fields that belong to only one kind stay at their defaults when built from
 * the other kind, and the converters drop them, so a stop turned from one kind into the other
 * loses those values.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes;

import java.util.Date;

/**
 * Dient als Speicherklasse für einen ASTStop oder LineStop.
 * Für interne Verwaltung gibt es zwei verschiedene Speicherklassen: {@link ASTRouteStop} und {@link LineStop}
 */
public class RouteStopDTO{
    /**
     * jobstopid, stopid, pickuptime, latitude, longitude, earning and passed exist in both kinds
     * of stop and pass through every constructor and converter.
     */
    public String jobstopid;
    public String stopid;
    /**
     * Set only from an ASTRouteStop; stays null for a stop built from a LineStop.
     */
    public String stopname;
    /**
     * stopAddress and stopCustomer are set only from a LineStop and stay null for a stop built
     * from an ASTRouteStop.
     */
    public String stopAddress;
    public String stopCustomer;
    public Date pickuptime;
    /**
     * The default of "0" survives only for a stop built from a LineStop; the ASTRouteStop
     * constructor overwrites it, with null if that stop's passengers was never set.
     */
    public String passengers = "0";
    public String latitude;
    public String longitude;
    public String earning;
    public String passengerNames = "";
    public String signatureNames;
    public boolean passed;
    public boolean active;
    public boolean outonly;
    /**
     * Stays 1 for a stop built from an ASTRouteStop, since that class has no status field.
     */
    public int linestatus = 1;

    /**
     * Konstruktor für Objekte, die von ASTRouteStop in RouteStopDTO konvertiert werden sollen
     * @param astRouteStop Speicherklasse für einen ASTRouteStop
     */
    public RouteStopDTO(ASTRouteStop astRouteStop){
        this.jobstopid = astRouteStop.astjobstopid;
        this.stopid = astRouteStop.aststopid;
        this.stopname = astRouteStop.aststopname;
        // The Date is the same object as in the source stop, so changing it through either one
        // changes both.
        this.pickuptime = astRouteStop.pickuptime;
        this.passengers = astRouteStop.passengers;
        this.passengerNames = astRouteStop.passengerNames;
        this.latitude = astRouteStop.latitude;
        this.longitude = astRouteStop.longitude;
        this.earning = astRouteStop.earning;
        this.signatureNames = astRouteStop.signatureNames;
        this.passed = astRouteStop.passed;
    }

    /**
     * Konstruktor für Objekte, die von LineStop in RouteStopDTO konvertiert werden sollen
     * @param lineStop Speicherklasse für einen LineStop
     */
    public RouteStopDTO(LineStop lineStop){
        this.jobstopid = lineStop.linejobstopid;
        this.stopid = lineStop.linestopid;
        this.stopAddress = lineStop.linestopaddress;
        this.stopCustomer = lineStop.linestopcustomer;
        this.pickuptime = lineStop.pickuptime;
        this.active = lineStop.active;
        this.outonly = lineStop.outonly;
        this.latitude = lineStop.latitude;
        this.longitude = lineStop.longitude;
        this.earning = lineStop.earning;
        this.passed = lineStop.passed;
        // linestatus, active and outonly exist only in LineStop; stopname, passengers,
        // passengerNames and signatureNames keep their defaults of null, "0", "" and null here.
        this.linestatus = lineStop.linestatus;
    }

    /**
     * @return Konvertiert dieses RouteStopDTO in das Format eines ASTRouteStop zum internen Speichern und Verarbeiten
     */
    public ASTRouteStop convertToASTStop(){
        // Builds a new ASTRouteStop; stopAddress, stopCustomer, active, outonly and linestatus
        // have no counterpart there and are dropped.
        ASTRouteStop a = new ASTRouteStop();
        a.astjobstopid = jobstopid;
        a.aststopid = stopid;
        a.aststopname = stopname;
        a.pickuptime = pickuptime;
        a.passengers = passengers;
        a.passengerNames = passengerNames;
        a.latitude = latitude;
        a.longitude = longitude;
        a.earning = earning;
        a.signatureNames = signatureNames;
        a.passed = passed;
        return a;
    }

    /**
     * @return Konvertiert dieses RouteStopDTO in das Format eines LineStop zum internen Speichern und Verarbeiten
     */
    public LineStop convertToLinestop(){
        // Builds a new LineStop; stopname, passengers, passengerNames and signatureNames have no
        // counterpart there and are dropped.
        LineStop l = new LineStop();
        l.linejobstopid = jobstopid;
        l.linestopid = stopid;
        l.linestopcustomer = stopCustomer;
        l.linestopaddress = stopAddress;
        l.pickuptime = pickuptime;
        l.active = active;
        l.outonly = outonly;
        l.latitude = latitude;
        l.longitude = longitude;
        l.earning = earning;
        l.passed = passed;
        l.linestatus = linestatus;
        return l;
    }

    @Override
    public String toString() {
        // Shows only the pickup time in Date's own text form, or "Time: null" when no time is set.
        return "Time: "+pickuptime;
    }

    public boolean getActive(){
        return active;
    }

    public String getEarning() {
        return earning;
    }

    public String getJobstopid() {
        return jobstopid;
    }

    public String getLatitude() {
        return latitude;
    }

    public int getLinestatus() {
        return linestatus;
    }

    public String getLongitude() {
        return longitude;
    }

    public boolean getOutonly() {
        return outonly;
    }

    public boolean getPassed() {
        return passed;
    }

    public String getPassengerNames(){
        return passengerNames;
    }

    public String getPassengers() {
        return passengers;
    }

    public Date getPickuptime() {
        return pickuptime;
    }

    public String getSignatureNames() {
        return signatureNames;
    }

    public String getStopAddress(){
        return stopAddress;
    }

    public String getStopCustomer(){
        return stopCustomer;
    }

    public String getStopName() {
        return stopname;
    }

    public String getStopid() {
        return stopid;
    }

    public void setActive(boolean active){
        this.active = active;
    }

    public void setEarning(String earning) {
        this.earning = earning;
    }

    public void setJobstopid(String jobstopid) {
        this.jobstopid = jobstopid;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLinestatus(int linestatus) {
        this.linestatus = linestatus;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOutonly(boolean outonly) {
        this.outonly = outonly;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public void setPassengerNames(String passengerNames){
        this.passengerNames = passengerNames;
    }

    public void setPassengers(String passengers) {
        this.passengers = passengers;
    }

    public void setPickuptime(Date pickuptime) {
        this.pickuptime = pickuptime;
    }

    public void setSignatureNames(String signatureNames) {
        this.signatureNames = signatureNames;
    }

    public void setStopAddress(String stopAddress){
        this.stopAddress = stopAddress;
    }

    public void setStopCustomer(String stopCustomer){
        this.stopCustomer = stopCustomer;
    }

    public void setStopName(String stopname) {
        this.stopname = stopname;
    }

    public void setStopid(String stopid) {
        this.stopid = stopid;
    }
}
