/*
 * Declares what a chatroom interactor offers: a news flag with read marking for the opened room,
 * unread counts per ChatStore, and opening, filling, reloading and deleting chatrooms keyed by
 * driver id. It also persists the opened room and app data. Server results come in through
 * useMessageInfoFromServerResponse, which takes the whole ServerCall.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatStore;
import com.elledor.mytaxidriver.modelLayer.networkLayer.ServerCall;

public interface IChatroom {

    public boolean getNewsFlag();

    public void setNewsFlag(boolean newsFlag);

    public void setReadFlagForNewsInOpenedRoom();

    public Store getStore();

    /**
     * Takes the room to count as a parameter, so counts can be asked for any ChatStore and not
     * only the opened one.
     */
    public int numberOfUnreadMessages(final ChatStore chatroom);

    public void openChatroom();

    public void openChatroomWithDriverId(String driverId);

    public void addMessageToChatroom(ChatStore.Chatmessage message);

    public void addChatroomToSavedChatroomList(ChatStore chatroom, String driverId);

    public void putMessageInChatroom(ChatStore.Chatmessage message);

    public void useMessageInfoFromServerResponse(ServerCall serverCall);

    public void reloadChatrooms();

    public void deleteChatroomForDriverId(String driverId);

    public void deleteAllChatrooms();

    public void doStoreOpenedChatroom();

    public void doStoreAppData(String context, String TAG_OPEN_CHATROOM, String nullValue);

    /**
     * Holt einen gespeicherten Chatroom mit der DriverId
     */
    public ChatStore getChatroomWithDriverId(String driverId);
}
