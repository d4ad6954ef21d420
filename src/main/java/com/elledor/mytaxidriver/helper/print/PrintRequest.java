/*
 * Fetches print data for one job and offers a helper that splits a gross price into net and tax.
 * requestPrintData calls send, which serializes the current user's name and password to XML and
 * posts it to the base URL plus the job's print path. Any response body goes to
 * PrintDataResponse.parseFromXml, which reads the first response element into an immutable
 * PrintDataResponse bound to the same job. Failures on this path end as null rather than an
 * exception. calculatePrice is static and does not touch the request.
 */
package com.elledor.mytaxidriver.helper.print;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.ParseTools;
import com.elledor.mytaxidriver.helper.stripe.HttpClientImpl;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import timber.log.Timber;

public class PrintRequest extends CommonDeps {

    /**
     * send replaces <token> with the job's token; for example, token abc gives job/abc/print.
     */
    private final static String path = "job/<token>/print";
    /**
     * One XStream instance with a DOM driver is shared by all requests and is used only to write
     * request bodies.
     */
    private static final XStream xstream = new XStream(new DomDriver());
    private final TaxiDriverResponse.Job job;

    public PrintRequest(TaxiDriverResponse.Job job) {
        super();
        this.job = job;
    }

    /**
     * Synchronized on this instance, so concurrent calls on one PrintRequest run one at a time.
     * Returns null on any exception from send, on a null response body, or when the body has no
     * response element.
     */
    public synchronized PrintDataResponse requestPrintData() {
        try {
            Timber.d("DebugPrintRequest requestPrintData");
            return send();
        } catch (Exception e) {
            Timber.e("ERROR DebugPrintRequest! PrintRequest.requestPrintData failed to fetch print data: %s", e.getMessage());
        }

        return null;
    }

    /**
     * Treats brutto as a gross amount and taxStr as a percentage, and builds the divisor as the
     * text 1.<rate>. Net is gross divided by the divisor, and tax is gross minus net, both at two
     * decimals. For example, brutto 11.00 and taxStr 10% give divisor 1.10, netto 10.00 and tax
     * 1.00.
     */
    public static Price calculatePrice(String brutto, String taxStr) {

        String netto = null;
        String tax = null;

        try {
            double bruttoValue = Double.parseDouble(brutto);

            // The percent sign becomes a space and is trimmed away, so 10% and 10 % both give 10.
            String taxStr1 = taxStr.replace('%', ' ').trim();

            // A one-digit rate is zero-padded, so 7% gives divisor 1.07 rather than 1.7. A rate
            // such as 5.5 gives the text 1.5.5, which fails to parse and ends in the catch block.
            if (taxStr1.length() == 1)
                taxStr1 = "0" + taxStr1;

            String divider = "1." + taxStr1;

            double divider1 = Double.parseDouble(divider);

            double p1 = bruttoValue / divider1;

            // DecimalFormat rounds half-even and uses the default locale's decimal separator, so
            // the results may contain a comma and need not parse back with Double.parseDouble.
            DecimalFormat df = new DecimalFormat("0.00");
            netto = df.format(p1);

            tax = df.format(bruttoValue - p1);
        } catch (Exception e) {
            // Any failure, including a null or non-numeric argument, is only logged; netto and tax
            // stay null while brutto and taxStr still pass through.
            Timber.e("DebugPrintRequest Could not calculate price: %s", e.getMessage());
        }

        // The rate text goes into the Price tax field and the computed amount into taxamount,
        // following the constructor order.
        return new Price(netto, brutto, taxStr, tax);
    }

    private PrintDataResponse send() throws IOException {
        // Credentials are read from the registry's current user at send time, not when the request
        // was built.
        String userName = DependencyRegistry.getInstance().user().getUsername();
        String userPassword = DependencyRegistry.getInstance().user().getPassword();

        // XStream writes each field of PrintDataRequest as a child element named after that field.
        String postBody = xstream.toXML(new PrintDataRequest(userName, userPassword));

        // No separator is added, so the base URL must end with a slash. A null job token makes
        // replace throw, which requestPrintData catches.
        String URL = getVars().getBaseUrl() + path.replace("<token>", job.token);

        String respBody = new HttpClientImpl(URL, postBody).postData();

        Timber.d("DebugPrintRequest respBody: %s", respBody);

        return null != respBody ? PrintDataResponse.parseFromXml(respBody, job) : null;
    }

    /**
     * Immutable view of one print response: the job it was fetched for plus the raw text of each
     * field, with nothing parsed into numbers.
     */
    public static class PrintDataResponse {
        private final TaxiDriverResponse.Job job;
        private final String deststreet;
        private final String destcity;
        private final String trip;
        private final String price;
        private final String tax;
        private final String taxamount;
        private final String info;

        PrintDataResponse(TaxiDriverResponse.Job job, String deststreet, String destcity, String trip, String price, String tax, String taxamount, String info) {
            this.job = job;
            this.deststreet = deststreet;
            this.destcity = destcity;
            this.trip = trip;
            this.price = price;
            this.tax = tax;
            this.taxamount = taxamount;
            this.info = info;
        }

        /**
         * Joins street and city with a comma; a null part appears as the text null.
         */
        public String getDestinationAdress(){
            return deststreet + ", " + destcity;
        }

        /**
         * Static and synchronized, so all parses across instances run one at a time on the class
         * lock. Returns null when the XML is malformed, has no root, or has no response element.
         * What a missing child yields depends on ParseTools.GetTextOfXMLElement.
         */
        static synchronized PrintDataResponse parseFromXml(String xmlStr, final TaxiDriverResponse.Job job) {
            Timber.d("DebugPrintRequest PrintRequest.parseFromXml() %s", xmlStr);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // keep the parser from resolving doctypes and external entities where supported
            try {
                // If the parser does not recognize this feature, the exception is ignored and
                // parsing goes on without it.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception ignored) {
            }
            factory.setExpandEntityReferences(false);
            StringReader xmlStringReader = new StringReader(xmlStr);
            InputSource is = new InputSource(xmlStringReader);

            PrintDataResponse result = null;

            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(is);

                if (null == doc || null == doc.getDocumentElement())
                    return null;

                // normalize merges adjacent text nodes, so each child's text is read as one piece.
                doc.getDocumentElement().normalize();

                // Searches the whole tree in document order, so the root itself may match. Only
                // the first match is read.
                NodeList nodes = doc.getElementsByTagName("response");

                if (nodes != null && nodes.getLength() > 0) {
                    Element element = (Element) nodes.item(0);
                    String _deststreet = ParseTools.GetTextOfXMLElement(element, "deststreet");
                    String _destcity = ParseTools.GetTextOfXMLElement(element, "destcity");
                    String _trip = ParseTools.GetTextOfXMLElement(element, "trip");
                    String _price = ParseTools.GetTextOfXMLElement(element, "price");
                    String _tax = ParseTools.GetTextOfXMLElement(element, "tax");
                    // The XML tag is tax-amount, with a hyphen, unlike the field name.
                    String _taxamount = ParseTools.GetTextOfXMLElement(element, "tax-amount");
                    String _info = ParseTools.GetTextOfXMLElement(element, "info");

                    result = new PrintDataResponse(job, _deststreet, _destcity, _trip, _price, _tax, _taxamount, _info);
                }

            } catch (Exception e) {
                // Parse errors are printed, not rethrown, which leaves result null.
                e.printStackTrace();
            } finally {
                xmlStringReader.close();
            }
            return result;
        }

        @Override
        public String toString() {
            return "PrintDataResponse{" +
                    "job=" + job +
                    ", deststreet='" + deststreet + '\'' +
                    ", destcity='" + destcity + '\'' +
                    ", trip='" + trip + '\'' +
                    ", price='" + price + '\'' +
                    ", tax='" + tax + '\'' +
                    ", taxamount='" + taxamount + '\'' +
                    ", info='" + info + '\'' +
                    '}';
        }

        public String getInfo() {
            return info;
        }

        public TaxiDriverResponse.Job getJob() {
            return job;
        }

        public String getPrice() {
            return price;
        }

        public String getTax() {
            return tax;
        }

        public String getTaxamount() {
            return taxamount;
        }

        public String getTrip() {
            return trip;
        }
    }

    /**
     * The field names username and password become the XML element names, so renaming them changes
     * the posted body.
     */
    private static class PrintDataRequest {
        String username;
        String password;

        PrintDataRequest(String userName, String password) {
            this.username = userName;
            this.password = password;
        }
    }
}
