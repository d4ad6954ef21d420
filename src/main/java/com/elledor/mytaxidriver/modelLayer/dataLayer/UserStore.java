/*
 * Holds the persisted driver profile as one UserData and converts it to and from XML with XStream.
 * Reading whitelists types before deserialising, and UserImpl.getUserStore turns a null result
 * into an empty store.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer;

import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.InputStream;
import java.io.OutputStream;

public class UserStore {
	public UserData userData;

	public static final class UserData{

		public String forename;
		public String currentlongitude;
		public String currentlatitude;
		public String city;
		public String plz;
		public String taxiid;
		public String streetnumber;
		public String taxisize;
		public String lastname;
		public String motto;
		public String advertiseid;
		public String street;
		public String salutation;
		public String phone;
		public String company;
		public String carmanufacturer;
		public String carmodel;
		public String carcolor;
		public String payment;
		public String password;
		public String nickname;
		public String userId;
		public boolean pushNotification; // beim user permanent
		
		public 	boolean push;
		public TaxiDriverResponse.AndroidPushRegistrationData androidPushRegistrationData;
		
	}
	
	/**
	 * Denies every type, then allows null, primitives, String and anything under
	 * com.elledor.mytaxidriver, so XML naming other classes fails; any error returns null instead
	 * of throwing.
	 */
	public static UserStore parseXML(InputStream xmlString){
		UserStore instance = null;
		
		try{
		  XStream xs = new XStream(new DomDriver());	
			xs.addPermission(NoTypePermission.NONE);
			xs.addPermission(NullPermission.NULL);
			xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
			xs.allowTypes(new Class[]{String.class});
			xs.allowTypesByWildcard(new String[]{"com.elledor.mytaxidriver.**"});
			instance = (UserStore)xs.fromXML(xmlString);
		} catch (Exception e) {
			e.printStackTrace();
			instance=null;
		} 

		return instance;
	}

	/**
	 * Writes with a plain XStream; errors are printed, and the caller must close the stream.
	 */
	public void toXML(OutputStream output){
		try{
			XStream xs = new XStream(new DomDriver());
			xs.toXML(this, output);
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}

}
