/*
 * Room entity for one row of chatroom_table, holding a chat's owner, driver, display name and
 * unread message count.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.chat;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "chatroom_table")
public class ChatroomData {

    /**
     * Primary key; the constructor sets it to ownerId and driverid joined by "!", so owner "A" and
     * driver "B" give "A!B", and each owner and driver pair maps to one row.
     */
    @PrimaryKey
    @NonNull
    private String uniqueId; //unique! for each chatroom

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    private String ownerId;
    private String driverid;
    private String name;

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public void setUniqueId(@NonNull String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUnreadMessagesCount(int unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
    }

    /**
     * Starts at 0, but the constructor always overwrites it.
     */
    private int unreadMessagesCount = 0;

    public ChatroomData(String ownerId, String driverid, String name, int unreadMessagesCount) {
        this.ownerId = ownerId;
        this.driverid = driverid;
        this.uniqueId = ownerId+"!"+driverid;
        this.name = name;
        this.unreadMessagesCount = unreadMessagesCount;
    }

    @NonNull
    public String getUniqueId() { return uniqueId;}

    public String getName(){ return name;}

    public String getDriverid(){return driverid;}
}
