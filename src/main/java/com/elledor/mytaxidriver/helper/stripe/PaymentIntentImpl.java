/*
 * Holds the backend's reply to start, capture and receipt requests: status, message, client
 * secret, payment intent and email. parseFromXml reads the first response element with a DOM
 * parser and copies five child texts through ParseTools. successful() then reports whether the
 * status was exactly "ok". Parsing never throws: any exception, a missing root or a missing
 * response element yields null.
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

import timber.log.Timber;

public class PaymentIntentImpl {

  PaymentIntentImpl(String _clientSecret, String _message, String _status, String _paymentIntent, String _email) {
    clientSecret = _clientSecret;
    message = _message;
    status = _status;
    paymentIntent = _paymentIntent;
    email = _email;
  }

  /**
   * The comparison is exact and case-sensitive, so "OK" or " ok" count as failure.
   */
  public synchronized boolean successful() {
    return (status != null && status.equals("ok"));
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public String getEmail() {
    return email;
  }

  public String getMessage() {
    return message;
  }

  public String getPaymentIntent() {
    return paymentIntent;
  }

  final String clientSecret;
  final String message;
  final String status;
  final String paymentIntent;
  final String email;

  @Override
  public String toString() {
    // email is left out of this text.
    return "PaymentIntentImpl{" +
        "clientSecret='" + clientSecret + '\'' +
        ", message='" + message + '\'' +
        ", status='" + status + '\'' +
        ", paymentIntent='" + paymentIntent + '\'' +
        '}';
  }

  /**
   * Unlike Token.parseFromXml, no field is checked, so a reply with a non-ok status still yields
   * an object and callers must test successful().
   */
  static synchronized PaymentIntentImpl parseFromXml(final String xmlString) {

    Timber.d("DebugPayment PaymentIntent.parseFromXml() " + xmlString);

    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    StringReader sr = new StringReader(xmlString);
    InputSource is = new InputSource(sr);

    try {
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      Document doc = dBuilder.parse(is);

      if (doc != null && doc.getDocumentElement() != null) {
        doc.getDocumentElement().normalize();
        // getElementsByTagName searches the whole tree, so response may be the root or nested;
        // only the first match is read.
        NodeList NodeArray = doc.getElementsByTagName("response");
        if (NodeArray != null && NodeArray.getLength() > 0) {
          Element xmlResponse = (Element) NodeArray.item(0);
          final String status = ParseTools.GetTextOfXMLElement(xmlResponse, "status");
          final String payment_intent = ParseTools.GetTextOfXMLElement(xmlResponse, "payment-intent");
          final String clientSecret = ParseTools.GetTextOfXMLElement(xmlResponse, "client-secret");
          final String message = ParseTools.GetTextOfXMLElement(xmlResponse, "message");
          final String email = ParseTools.GetTextOfXMLElement(xmlResponse, "email");

          Timber.d("DebugPayment PaymentIntent.parseFromXml() status, intent: " + status + " " + payment_intent);

          return new PaymentIntentImpl(clientSecret, message, status, payment_intent, email);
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
