package com.elledor.mytaxidriver.modelLayer.dataLayer;

/**
 * A job view tile: an int type taken from the constants below, plus an untyped data object that
 * the caller supplies and must cast back.
 */
public class JobTile {
    // Name der verwendeten Icons
    public static final String Name_Map = "map";
    public static final String Name_Route = "route";
    public static final String Name_Retour = "retour";
    public static final String Name_Up = "up";
    public static final String Name_Trash = "trash";
    public static final String Name_Call = "call";
    public static final String Name_Proceed = "proceed";
    public static final String Name_Qr = "qr";
    public static final String Name_Signature = "signature";
    public static final String Name_Comment = "comment";
    public static final String Name_Cardpayment = "cardpayment";
    public static final String Name_TapToPaypayment = "taptopay";
    public static final String Name_MobilePay = "mobilepay";
    public static final String Name_Health = "health";
    public static final String Name_Printer = "printer";
    public static final String Name_Station = "station";
    public static final String Name_More = "more";
    public static final String Name_MedCam = "medcam";

    // Typen der verwendeten Kacheln
    public static final int Map = 1;
    /**
     * The type ids are not listed in numeric order and do not follow the order of the name
     * constants. Pair them by name, and keep each id distinct, since a tile holds exactly one.
     */
    public static final int Route = 4;
    public static final int Retour = 5;
    public static final int Up = 6;
    public static final int Trash = 7;
    public static final int Call = 2;
    public static final int Proceed = 16;
    public static final int QR = 10;
    public static final int Signature = 9;
    public static final int Comment = 8;
    public static final int Cardpayment = 12;
    public static final int TapToPay = 18;
    public static final int MobilePay = 15;
    public static final int Health = 14;
    public static final int Printer = 11;
    public static final int Station = 13;
    public static final int More = 3;
    public static final int MedCam = 17;


    private Object mData;  // Daten der Kachel
    private int mType;     // Typ der Kachel

    /**
     * Konstruktor
     */
    public JobTile()
    {
        mData = null;
        mType = Map;
    }

    /**
     * Konstruktor zum Anlegen einer Kachel des Types type ohne sonstige
     * Ausrichtung.
     * @param type Typ der Kachel
     */
    public JobTile(int type)
    {
        mData = null;
        mType = type;
    }

    /**
     * Liefert die Daten der Kachel
     * @return Daten der Kachel
     */
    public Object getData()
    {
        return mData;
    }

    /**
     * Liefert den Typ der Kachel
     * @return Typ der Kachel
     */
    public int getType()
    {
        return mType;
    }

    /**
     * Setzt die Daten der Kachel
     * @param o Daten der Kachel
     */
    public void setData(Object o)
    {
        mData = o;
    }

    /**
     * Setzt den Typ der Kachel
     * @param t Typ der Kachel
     */
    public void setType(int t)
    {
        mType = t;
    }
}
