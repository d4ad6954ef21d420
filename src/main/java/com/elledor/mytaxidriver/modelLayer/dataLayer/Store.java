/*
 * Holds app state as lists of taxis, jobs, job details, routes, messages, chat rooms, sectors,
 * favourites and navigation tasks, plus the last GPS fix. The whole object is converted to and
 * from XML with XStream. parseXML reads with an XStream restricted to default types and app
 * classes under com.elledor.mytaxidriver, so app classes stored in these lists must live under
 * that package to load. toXML writes with an unrestricted instance. FavouriteLocation and Taxi
 * have their own string-based XML round trip and clone, and every reader returns null instead of
 * throwing.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer;

import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteDTO;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.SavedChatroom;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/**
 * Global gehaltener Zustand eines User-Objekts für Systemneustarts.
 */
public class Store {
	private static final String TAG = "TAXI-Store";

	/**
	 * Shared by Store and its nested parsers, this builds a new instance on each call, with
	 * default security and a wildcard that admits the app's own classes.
	 */
	private static XStream createXStream() {
		XStream xstream = new XStream(new DomDriver());
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "com.elledor.mytaxidriver.**" });
		return xstream;
	}
	
	/**
	 * aktuell bearbeiteter auftrag
	 */
	public String transactionid;
	/**
	 * No list is initialised here, so after new Store() every list is null. A list absent from the
	 * parsed XML also stays null.
	 */
	public List<Taxi> taxis;
	public List<TaxiDriverResponse.Job> allJobs;
	public List<RouteDTO> alleRouten;
	public List<TaxiDriverResponse.JobData> moreJobDetails;
	public List<TaxiDriverResponse.JobDestination> allJobDestinations;
	public List<TaxiDriverResponse.JobDestinationCoordinates> allJobDestinationCoordinates;
	public List<TaxiDriverResponse.StopData> stopDetails;
	public List<Message> messages;
	public List<SavedChatroom> savedrooms;
	public List<Sectors> sectors;
	public List<TaxiDriverResponse.Job> openHotjobs;
	public List<TaxiDriverResponse.Job> blackList;
	public List<TaxiDriverResponse.Job> redBlackList;
	public List<FavouriteLocation> favorits;
	public List<TaxiDriverResponse.JobData2> moreJobDetails2;
	/**
	 * speichert letzte gefundene gps-koordinaten
	 */
	public lastGPSLocation lastLocation;

	public List<NavigationTask> arrNavigationTasks;
	/**
	 * lädt den Zustand aus einem Stream
	 * 
	 * @param in
	 * @return geladener zustand oder null
	 */
	public static Store parseXML(InputStream in) {

		Store store = null;
		XStream xstream;
		try {
			xstream = createXStream();
			try {
				
				// The cast sits inside the try, so XML whose root is another type yields null
				// through the caught ClassCastException, just as a forbidden type or malformed XML
				// does.
				store = (Store) xstream.fromXML(in);
			} catch (Exception e) {

				e.printStackTrace();

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return store;

	}


	public void toXML(OutputStream os) {

		XStream xStream;
		try {
			xStream = new XStream(new DomDriver());
			// Failures are only printed, so the caller gets no signal that the write did not
			// complete.
			xStream.toXML(this, os);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Freundes-Ziel, das gespeichert werden soll.
	 */
	public static class FavouriteLocation implements Cloneable
	{

		/**
		 * Name des Ziels
		 */
		public String name;
		/**
		 * Koordinaten
		 */
		public Double latitude;
		/**
		 * The coordinates are boxed Doubles, so either can be null, while accuracy is a primitive
		 * int that defaults to 0.
		 */
		public Double longitude;
		/**
		 * Name der Strasse
		 */
		public String street;
		/**
		 * Hausnummer
		 */
		public String streetNumber;
		/**
		 * Name der Stadt
		 */
		public String city;
		/**
		 * Einzugs beriecht
		 */
		public int accuracy;

		@Override
		public FavouriteLocation clone()
		{
			try
			{
				// This is a shallow copy, but every field is a String, a Double or an int, so the
				// copy shares no mutable state with the original.
				return (FavouriteLocation)super.clone();
			}
			catch (CloneNotSupportedException e)
			{
				// Should not happen.
				return null;
			}
		}
						
		/**
		 * lädt den Zustand aus einem String
		 * 
		 * @param in
		 * @return geladener zustand oder null
		 */
		public static FavouriteLocation parseXML(String in) {
	
			FavouriteLocation loc = null;
			XStream xstream;
			try {
				xstream = createXStream();
				
				try {
					// Returns null when the string is malformed, names a forbidden type, or has a
					// root of another type.
					loc = (FavouriteLocation)xstream.fromXML(in);
				} catch (Exception e) {
					e.printStackTrace();
				}
	
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	
			return loc;
	
		}
	
	
		public String toXML() 
		{
	
			String xml = null;
			XStream xStream;
			try {
				xStream = new XStream(new DomDriver());
				// xml stays null when writing throws, so the caller receives null.
				xml = xStream.toXML(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return xml;
		}
	}

	/**
	 * System Taxi.
	 */
	public static final class Taxi implements Cloneable
	{
		public String nickId;
		public String nickName;
		public Date lastTour;
		public String phone;
	
		
		@Override 
		public Taxi clone()
		{
			try
			{
				// This is a shallow copy, and lastTour is a mutable Date that the clone shares
				// with the original, so changing that Date in one changes it in both.
				return (Taxi)super.clone();
			}
			catch (CloneNotSupportedException e)
			{
				// Should not happen.
				return null;
			}
		}
	
		
		/**
		 * lädt den Zustand aus einem String
		 * 
		 * @param in
		 * @return geladener zustand oder null
		 */
		public static Taxi parseXML(String in) 
		{
	
			Taxi taxi = null;
			XStream xstream;
			try 
			{
				xstream = createXStream();
				
				try {
					// As in FavouriteLocation.parseXML, any failure, including a wrong root type,
					// leaves taxi null.
					taxi = (Taxi)xstream.fromXML(in);
				} catch (Exception e) {
					e.printStackTrace();
				}
	
			} 
			catch (Exception e1) {
				e1.printStackTrace();
			}
	
			return taxi;
	
		}
	
	
		public String toXML() 
		{
	
			XStream xStream;
			try 
			{
				xStream = new XStream(new DomDriver());			
				// On failure the catch block returns null, so callers must handle a null result.
				return xStream.toXML(this);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				return null;
			}
		}
	}

	public static final class UserData {
		public String lastname;
		public String city;
		public String street;
		public String currentlongitude;
		public String currentlatitude;
		public String password;
		public String advertiseid;
		public String phone;	
		public String payment;
		public TaxiDriverResponse.AndroidPushRegistrationData androidPushRegistrationData;
		public boolean pushNotification;
		public String salutation;
		public String forename;
		public String nickname;
		public String taxiid;
		public String taxisize;
		public String carmodel;
		public String carcolor;
		public String carmanufacturer;
		public String plz;
		public String streetnumber;
		public String motto;
		public String company;
		public String userId;
		public boolean push;


	}
	
	
	/**
	 * Daten zur verwendeten Nachricht
	 *
	 */
	public static final class Message {
		public String time;
		public String text;
		public String id;
		public String from;
		
	}
	
	/**
	 * Daten zum verwenudeten letzten Standort
	 *
	 */
	public static final class lastGPSLocation {
		/**
		 * The coordinates are stored as strings rather than numbers, unlike CPoint.
		 */
		public String longitude;
		public String latitude;
	}

	
	/**
	 * Daten zum verwendeten Kontakt
	 *
	 */
	public static final class Contact {
		public String name;
		public String email;
		public boolean ausgewaehlt;
	}
	
	/**
	 * Daten zum verwendeten Sector
	 *
	 */
	public static final class Sectors {
		public String name;
		public String id;
		public String parent;
		public String minutes;
		public String drivers;
		
		public Sectors(){
		
            // new String creates a distinct object, so comparing parent with the literal "-1"
            // needs equals() rather than ==. Name, id and drivers stay null.
            this.parent = new String("-1");
            this.minutes = null;
		
		}
	}
	
	
	
	/**
	 * Daten zum verwendeten Auto
	 *
	 */
	public static final class Car {
		public String id;
		public String free1;
		public String license;
		
		
	}
	
	/**
	 * Daten zum verwendeten Fahrer
	 *
	 */
	public static final class Driver {
		public String id;
		public String name;
	}
}
