package com.elledor.mytaxidriver.activities.chatting.messenger;

import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatStore;

/**
 * Interface for the messenger presenter.
 */
interface IMessengerPresenter {
    /**
     * Gets the current number of message cells to generate.
     * @return the number of messages.
     */
    int getNumberOfMessages();

    /**
     * Gets the message object for a cell position.
     * @param position the cell index in the view.
     * @return the chat message object.
     */
    ChatStore.Chatmessage getMessage(int position);

    /**
     * Clears all the currently displayed messages.
     */
    void clearAllMessages();

    /**
     * Fills the message table with the messages of the opened chatroom.
     */
    void fillTableWithMessagesFromOpenedChatroom();

    /**
     * Adds a message written in the view to the own chatroom.
     * @param text the message text.
     */
    void addMessageToOwnChatroom(String text);

    /**
     * Sends a message to the receiver.
     * @param text the message text.
     */
    void sendMessageToReceiver(String text);
}
