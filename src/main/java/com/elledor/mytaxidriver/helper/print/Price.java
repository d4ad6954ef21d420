/*
 * Immutable set of four price strings as produced by PrintRequest.calculatePrice: the gross amount
 * passed through, net and tax amount at two decimals, and the rate text as given. Net and tax
 * amount are null when that calculation fails.
 */
package com.elledor.mytaxidriver.helper.print;

public class Price {

    private final String nettoPrice;

    private final String bruttoPrice;

    private final String tax;

    private final String taxamount;

    public Price(String nettoPrice, String bruttoPrice, String tax, String taxamount) {
        this.nettoPrice = nettoPrice;
        this.bruttoPrice = bruttoPrice;
        this.tax = tax;
        this.taxamount = taxamount;
    }

    public String getBruttoPrice() {
        return bruttoPrice;
    }

    public String getNettoPrice() {
        return nettoPrice;
    }

    public String getTax() {
        return tax;
    }

    public String getTaxamount() {
        return taxamount;
    }
}
