/*
 * Parses the backend's connection-token reply into a connection token and a location id.
 * parseFromXml reads the first response element and accepts the location id under either a
 * hyphenated or an underscored tag. It builds a Token only when the status is "ok" and both token
 * and location id are non-empty; anything else, parse errors included, yields null. The
 * constructor is private, so this parser is the only way to create an instance.
 */
package com.elledor.mytaxidriver.helper.stripe;

import com.elledor.mytaxidriver.helper.ParseTools;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class Token {

  // PROPERTIES
  private final String stripeConnectionToken;
  private final String locationId;

  // TOKEN
  private Token(String stripeToken, String locId) {
    stripeConnectionToken = stripeToken;
    locationId = locId;
  }

  public String getLocationId() {
    return locationId;
  }

  public String getToken() {
    return stripeConnectionToken;
  }

  @Override
  public String toString() {
    return "Token{" +
            "stripeConnectionToken='" + stripeConnectionToken + '\'' +
            ", locationId='" + locationId + '\'' +
            '}';
  }

  // CREATORS
  static synchronized Token parseFromXml(final String xmlString) {

    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    StringReader sr = new StringReader(xmlString);
    InputSource is = new InputSource(sr);

    try {
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      Document doc = dBuilder.parse(is);

      if (doc != null && doc.getDocumentElement() != null) {
        doc.getDocumentElement().normalize();
        NodeList NodeArray = doc.getElementsByTagName("response");
        if (NodeArray != null && NodeArray.getLength() > 0) {
          Element xmlResponse = (Element) NodeArray.item(0);
          final String status = ParseTools.GetTextOfXMLElement(xmlResponse, "status");
          final String stripe_token = ParseTools.GetTextOfXMLElement(xmlResponse, "stripe-connection-token");
          String locationId = ParseTools.GetTextOfXMLElement(xmlResponse, "stripe-location-id");
          // Fallback tag: a reply that carries only stripe_location_id still gets its location id.
          // A null from ParseTools would throw here and end in the catch, returning null.
          if (locationId.isEmpty()) {
            locationId = ParseTools.GetTextOfXMLElement(xmlResponse, "stripe_location_id");
          }

          // All conditions must hold; for example, status ok with an empty token returns null.
          if (!locationId.isEmpty() && !status.isEmpty() && !stripe_token.isEmpty() && status.equals("ok")) {
            Token token = new Token(stripe_token, locationId);

            return token;
          }
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The reader is closed on every path, including the parse errors caught above.
      sr.close();
    }

    return null;
  }
}
