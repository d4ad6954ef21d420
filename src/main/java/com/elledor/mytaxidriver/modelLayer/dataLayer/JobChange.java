/*
 * One flag per job field, all false by default, marking which of name, street, city, zip,
 * distance, time, passengers, details and coordinates changed.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer;

public class JobChange {
        public boolean namechanged = false;
        public boolean streetchanged = false;
        public boolean citychanged = false;
        public boolean zipchanged = false;
        public boolean distancechanged = false;
        public boolean timechanged = false;
        public boolean passengerschanged = false;
        public boolean detailschanged = false;
        public boolean latitudechanged = false;
        public boolean longitudechanged = false;
    }
