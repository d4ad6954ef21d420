/*
 * Implements IChatroom mostly with empty methods and fixed answers. getChatroomWithDriverId builds
 * a one-message chatroom, and addMessageToChatroom keeps the last message it receives in a field
 * that tests in the same package can read.
 */
package com.elledor.mytaxidriver.tests.mocks;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatStore;
import com.elledor.mytaxidriver.modelLayer.interactors.IChatroom;
import com.elledor.mytaxidriver.modelLayer.networkLayer.ServerCall;

import java.util.ArrayList;
import java.util.Date;

public class MockChatroom implements IChatroom {

    /**
     * Package-private and holds only the most recent message. Each addMessageToChatroom call
     * overwrites it, and putMessageInChatroom does not touch it.
     */
    ChatStore.Chatmessage chatmessage;

    @Override
    public void reloadChatrooms() {

    }

    @Override
    public void doStoreOpenedChatroom() {

    }

    /**
     * Ignores driverId and builds a new ChatStore on every call, so no state is shared between
     * calls. The room always holds one message from driver id "1", an unread count of 1, and dates
     * taken at call time.
     */
    @Override
    public ChatStore getChatroomWithDriverId(final String driverId) {
        ChatStore chatroom = new ChatStore();
        chatroom.messages = new ArrayList<ChatStore.Chatmessage>();
        ChatStore.Chatmessage firstMessage = new ChatStore.Chatmessage();

        firstMessage.date = new Date();
        firstMessage.driverid = "1";
        firstMessage.flag = 1;
        firstMessage.index = 1;
        firstMessage.text = "text";
        chatroom.messages.add(firstMessage);
        chatroom.unreadMessages = 1;
        chatroom.latestMessageDate = new Date();
        chatroom.chatid = "chatid";

        return chatroom;
    }

    @Override
    public void setReadFlagForNewsInOpenedRoom() {

    }

    @Override
    public void doStoreAppData(final String className, final String methodName, final String json) {

    }

    @Override
    public void addMessageToChatroom(final ChatStore.Chatmessage chatmessage) {
        this.chatmessage = chatmessage;
    }

    @Override
    public void addChatroomToSavedChatroomList(final ChatStore chatroom, final String driverId) {

    }

    @Override
    public void useMessageInfoFromServerResponse(final ServerCall servercall) {

    }

    @Override
    public void setNewsFlag(final boolean value) {

    }

    @Override
    public Store getStore() {
        return null;
    }

    /**
     * Returns 1 for any store, which matches the unread count of the fixture room but counts
     * nothing.
     */
    @Override
    public int numberOfUnreadMessages(final ChatStore store) {
        return 1;
    }

    @Override
    public void putMessageInChatroom(final ChatStore.Chatmessage msg) {

    }

    /**
     * Stays false whatever setNewsFlag was given.
     */
    @Override
    public boolean getNewsFlag() {
        return false;
    }

    @Override
    public void openChatroomWithDriverId(final String driverId) {

    }

    @Override
    public void openChatroom() {

    }

    @Override
    public void deleteChatroomForDriverId(final String driverId) {

    }

    @Override
    public void deleteAllChatrooms() {

    }
}
