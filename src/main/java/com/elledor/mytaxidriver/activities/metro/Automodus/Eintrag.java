package com.elledor.mytaxidriver.activities.metro.Automodus;

/**
 * One row of the Automodus list: a type constant plus the object it shows.
 */
public class Eintrag {
    // Art des Eintrags: Auftrag, Chat, Voice oder Telefon
    public static final int Job = 0;
    public static final int Chat = 1;
    public static final int Voice = 2;
    public static final int Phone = 3;

    public int typ = Job;

    // Das gespeicherte Objekt, z.B. ein Job oder ein Freund
    public Object data = null;

    /**
     * Package-private, so entries are only created inside this package.
     */
    Eintrag() {
    }
}
