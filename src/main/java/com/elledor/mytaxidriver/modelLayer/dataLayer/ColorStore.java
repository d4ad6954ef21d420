/*
 * Holds a list of named colour profiles, each mapping keys to RGBA colours, plus the name of the
 * current profile. The whole store is converted to and from XML with XStream. parseXML reads a
 * store from a stream and returns null on any failure, printing the exception instead of throwing.
 * toXML writes this object to a stream.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ColorStore {

	public static final class MyColor {
		public int red = 0;
		public int green = 0;
		public int blue = 0;
		/**
		 * Alpha starts at 255 (fully opaque) while red, green and blue start at 0.
		 */
		public int alpha = 255;
	}
	public static final class MyColorProfile {
		
		
		public String sName;
		public HashMap <String, MyColor> hashColors;
		

						
	}
	/**
	 * A store built with new already names "Classic"; nothing here checks that arrColorProfiles
	 * holds a profile of that name.
	 */
	public String current = "Classic";
	public ArrayList<MyColorProfile> arrColorProfiles;

	private static XStream createXStream() {
		XStream xstream = new XStream(new DomDriver());
		// Reading is limited to XStream's default permitted types plus any class under the app's
		// own package.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "com.elledor.mytaxidriver.**" });
		return xstream;
	}
	
	public static ColorStore parseXML(InputStream in) {

		ColorStore profile = null;
		XStream xstream;
		try {
			xstream = createXStream();
			try {
				
				profile = (ColorStore) xstream.fromXML(in);
			} catch (Exception e) {

				e.printStackTrace();

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return profile;

	}

	public void toXML(OutputStream os) {

		XStream xStream;
		try {
			xStream = new XStream(new DomDriver());
			xStream.toXML(this, os);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
