/*
 * Plain holder for a chatroom's driver id, name and unread count.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.chat;

public class SavedChatroom {

    public String driverid;
    public String name;
    public int unreadMessagesCount = 0;

}
