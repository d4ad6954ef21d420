/*
 * Builds the XML request bodies for the terminal backend calls by serializing small private value
 * classes with one shared XStream. Each builder reads the current user's username and password
 * from DependencyRegistry and adds its own fields. Capture adds a job token; start adds tax, token
 * and terminal type; the receipt adds an email and a token. When the registry or its user is
 * missing, each builder returns an empty string instead of XML. All builders are static
 * synchronized, so the shared XStream serves one caller at a time.
 */
package com.elledor.mytaxidriver.helper.stripe;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

public abstract class BodyParser {

  /**
   * No alias is registered, so XStream derives each root element name from the nested class name.
   */
  private final static XStream xstream = new XStream(new DomDriver());

  // HELPER

  static synchronized String toTokenXML() {
    String username = "";
    String password = "";
    // Registry and user must both be present; otherwise "" is returned, which CapturePayment,
    // StartPayment and InvoiceReceipt post without checking.
    if (DependencyRegistry.getInstance().notNull()) {
      if (DependencyRegistry.getInstance().user() != null) {
        username = DependencyRegistry.getInstance().user().getUsername();
        password = DependencyRegistry.getInstance().user().getPassword();
        return xstream.toXML(new UserDriver(username, password));
      }
    }
    return "";
  }

  static synchronized String toCaptureXML(final String jobToken) {
    String username = "";
    String password = "";
    if (DependencyRegistry.getInstance().notNull()) {
      if (DependencyRegistry.getInstance().user() != null) {
        username = DependencyRegistry.getInstance().user().getUsername();
        password = DependencyRegistry.getInstance().user().getPassword();
        return xstream.toXML(new CapturePayment(username, password, jobToken));
      }
    }
    return "";
  }

  /**
   * Element order in the result is username, password, tax, token, terminaltype.
   */
  static synchronized String toStartXML(final String tax, final String jobToken, final String terminaltype) {
    String username = "";
    String password = "";

    if (DependencyRegistry.getInstance().notNull()) {
      if (DependencyRegistry.getInstance().user() != null) {
        username = DependencyRegistry.getInstance().user().getUsername();
        password = DependencyRegistry.getInstance().user().getPassword();
        return xstream.toXML(new StartPayment(username, password, tax, jobToken, terminaltype));
      }
    }
    return "";
  }

  /**
   * The serialized InvoiceReceipt also carries a fixed action element before the credentials.
   */
  static synchronized String toSendReceiptXML(final String email, final String jobToken) {
    String username = "";
    String password = "";
    if (DependencyRegistry.getInstance().notNull()) {
      if (DependencyRegistry.getInstance().user() != null) {
        username = DependencyRegistry.getInstance().user().getUsername();
        password = DependencyRegistry.getInstance().user().getPassword();
        return xstream.toXML(new InvoiceReceipt(username, password, email, jobToken));
      }
    }
    return "";
  }

  // CLASSES (field order defines the element order in the XML)

  private static class UserDriver {
    UserDriver(String username, String password) {
      this.username = username;
      this.password = password;
    }

    String username;
    String password;
  }

  private static class CapturePayment {
    CapturePayment(String username, String password, String token) {
      this.username = username;
      this.password = password;
      this.token = token;
    }

    String username;
    String password;
    String token;
  }

  private static class StartPayment {
    StartPayment(String username, String password, String tax, String token, String terminaltype) {
      this.username = username;
      this.password = password;
      this.tax = tax;
      this.token = token;
      this.terminaltype = terminaltype;
    }

    String username;
    String password;
    String tax;
    String token;
    String terminaltype;
  }

  private static class InvoiceReceipt {
    InvoiceReceipt(String username, String password, String email, String token) {
      this.username = username;
      this.password = password;
      this.email = email;
      this.token = token;
    }

    /**
     * Never set by the constructor, so every receipt body has action "receipt" as its first child.
     */
    String action = "receipt";
    String username;
    String password;
    String email;
    String token;
  }
}
