/*
 * Describes one tile as a type code from the TYPE_ constants plus an untyped data object, both
 * replaceable through setters. The NAME_ strings are icon names kept separately from the type
 * codes, and this class does not link a NAME_ value to its TYPE_ value. The no-argument
 * constructor gives a tile of TYPE_UNDEFINED with no data, and the other constructor sets only the
 * type. Type and data are stored independently, so any consistency between them is up to whoever
 * sets them.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer;

public class MetroTile {
    // Name der Icons
    public static final String NAME_UNDEFINED = "empty";
    /**
     * Several of these icon strings also appear in JobTile, for example "map", "more", "qr" and
     * "printer".
     */
    public static final String NAME_CHAT = "mtchat";
    public static final String NAME_VOICE =  "mtvoice";
    public static final String NAME_CALL =  "mtcall";
    public static final String NAME_BUSY ="busy";
    public static final String NAME_RANK ="rank";
    public static final String NAME_MAP ="map";
    public static final String NAME_MORE ="more";
    public static final String NAME_TAPTOPAYPAYMENT ="taotopay";
    public static final String NAME_PREORDER ="preorder";
    public static final String NAME_BREAK ="break";
    public static final String NAME_AST ="ast";
    public static final String NAME_BUSSTOP ="busline";
    public static final String NAME_JOB ="job";
    public static final String NAME_QR ="qr";
    public static final String NAME_TESTDRIVE ="testdrive";
    public static final String NAME_EXIT ="exit";
    public static final String NAME_PRINTER ="printer";
    public static final String NAME_BLUETOOH ="bluetooth";
    public static final String NAME_ALARM ="alarm";
    public static final String NAME_CARDPAYMENT ="cardpayment";
    public static final String NAME_INFO ="info";
    public static final String NAME_HEALTH ="health";
    public static final String NAME_PASSENGER ="passenger";
    public static final String NAME_CAMERA ="camera";
    public static final String NAME_LOCKSCREEN ="lockscreen";
    public static final String NAME_MOBILEPAY ="mobilepay";
    public static final String NAME_LOGBOOK ="logbook";
    public static final String NAME_MEDCAMERA ="medcamera";
    public static final String NAME_GAS_STATION ="gasstation";
    public static final String NAME_PSCHEIN ="pschein";

    // Typen der Kacheln
    public static final int TYPE_UNDEFINED = 12;
    /**
     * The codes cover 0 to 31 with no duplicates and 18 unused. They are not listed in numeric
     * order, for example ALARM 20 comes before CARDPAYMENT 19 and LOCKSCREEN 26 before MOBILEPAY
     * 25.
     */
    public static final int TYPE_CHAT = 1;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_CALL = 2;
    public static final int TYPE_BUSY = 4;
    public static final int TYPE_RANK = 5;
    public static final int TYPE_MAP = 6;
    public static final int TYPE_MORE = 7;
    public static final int TYPE_PREORDER = 8;
    public static final int TYPE_PAUSE = 9;
    public static final int TYPE_AST = 10;
    public static final int TYPE_BUSSTOP = 11;
    public static final int TYPE_JOB = 0;
    public static final int TYPE_QR = 13;
    public static final int TYPE_TESTDRIVE = 14;
    public static final int TYPE_EXIT = 15;
    public static final int TYPE_PRINTER = 16;
    public static final int TYPE_BLUETOOTH = 17;
    public static final int TYPE_ALARM = 20;
    public static final int TYPE_CARDPAYMENT = 19;
    public static final int TYPE_INFO = 21;
    public static final int TYPE_HEALTH = 22;
    public static final int TYPE_PASSENGER = 23;
    public static final int TYPE_CAMERA = 24;
    public static final int TYPE_LOCKSCREEN = 26;
    public static final int TYPE_MOBILEPAY = 25;
    public static final int TYPE_LOGBOOK = 27;
    public static final int TYPE_MEDCAMERA = 28;
    public static final int TYPE_GAS_STATION = 29;
    public static final int TYPE_PSCHEIN = 30;
    public static final int TYPE_TAPTOPAYPAYMENT = 31;


    /**
     * The payload is held as Object and is never checked against mType, so readers must cast it
     * themselves.
     */
    private Object mData;  // Daten der Kachel
    private int mType;     // Typ der Kachel

    /**
     * Konstruktor
     */
    public MetroTile()
    {
        mData = null;
        // A default tile reports 12, so a switch on getType() reaches the TYPE_UNDEFINED case, not
        // TYPE_JOB, which is 0.
        mType = TYPE_UNDEFINED;     
    }

    /**
     * Konstruktor zum Anlegen einer Kachel des Types type ohne sonstige
     * Ausrichtung.
     * @param type Typ der Kachel
     */
    public MetroTile(int type)
    {
        mData = null;
        // Any int is accepted, including values that match no TYPE_ constant.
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
        // Replacing the data leaves the type unchanged.
        mData = o;
    }

    /**
     * Setzt den Typ der Kachel
     * @param t Typ der Kachel
     */
    public void setType(int t)
    {
        // Changing the type does not clear mData, so data set for the old type stays attached.
        mType = t;
    }
}
