/*
 * Holds one stored message row for voicedata_table: a URL string as primary key, a timestamp,
 * several text fields and an int type code. Instances are built only through the constructor and
 * read only through getters. The DAO implementations use those getters to bind insert parameters
 * and use the constructor to rebuild rows from query results.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.jetbrains.annotations.NotNull;

@Entity(tableName="voicedata_table")
public class VoiceData {

    /**
     * Primary key, so the DAO's replacing insert keeps at most one row per urlstring.
     */
    @PrimaryKey
    @NotNull
    private String urlstring;
    private String name;
    /**
     * Both DAO queries compare this strictly against a cutoff and sort by it.
     */
    private long timestamp;

    private String filename;
    private String sender;
    private String messagetext;
    /**
     * Both DAO queries match this column with LIKE against the job-number argument.
     */
    private String free1;
    private String free2;
    /**
     * Holds one of the TYPE_ codes below by convention; nothing here checks it.
     */
    private int typ;

    public final static int TYPE_VOICE = 1;
    public final static int TYPE_TEXT = 2;
    public final static int TYPE_NEWAST = 3;
    public static final int TYPE_NEWLINE = 4;
    public static final int TYPE_JOBUPDATE = 5;
    public static final int TYPE_JOBSTATUS = 6;

    /**
     * Constructor for a voice data entry (a message).
     * @param name
     * @param urlstring
     * @param timestamp
     * @param filename
     * @param sender
     * @param messagetext
     * @param free1
     * @param free2
     * @param typ one of the TYPE_ constants
     */
    public VoiceData(String name, String urlstring, long timestamp, String filename, String sender, String messagetext, String free1, String free2, int typ) {
        // Argument order is name first, then urlstring, and the query mappers pass values in that
        // order.
        this.name = name;
        this.urlstring = urlstring;
        this.timestamp = timestamp;
        this.filename = filename;
        this.sender = sender;
        this.messagetext = messagetext;
        this.free1 = free1;
        this.free2 = free2;
        this.typ = typ;
    }

    /**
     * There are no setters, so these getters are the only way the insertion adapter reads the
     * private fields.
     */
    public String getUrlstring() {
        return urlstring;
    }
    public String getName() {
        return name;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public String getFilename() {
        return filename;
    }
    public String getSender() {
        return sender;
    }
    public String getMessagetext() {
        return messagetext;
    }
    public String getFree1() {
        return free1;
    }
    public String getFree2() {
        return free2;
    }
    public int getTyp() {
        return typ;
    }

}
