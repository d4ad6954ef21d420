package com.elledor.mytaxidriver.activities.chatting.messenger;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatStore;

import java.util.ArrayList;
import java.util.Date;

public class MessengerPresenter implements IMessengerPresenter{

    /**
     * Holds the rows the adapter shows. It is refilled from the open chatroom and grows with
     * messages typed here.
     */
    private final ArrayList<ChatStore.Chatmessage> allMessages;

    public MessengerPresenter() {
        allMessages=new ArrayList<>();
    }

    /**
     * the adapter needs to know how many messages are there.
     */
    @Override
    public int getNumberOfMessages() {
            return allMessages.size();
    }

    @Override
    public ChatStore.Chatmessage getMessage(int pos) {
        return allMessages.get(pos);
    }

    /**
     * Clear the local buffer of messages.
     */
    @Override
    public void clearAllMessages() {
        allMessages.clear();
    }

    /**
     * Local message, entered by the user in the chatroom-view
     */
    @Override
    public void addMessageToOwnChatroom(String text) {
        ChatStore.Chatmessage message=new ChatStore.Chatmessage();
        // "-2" marks the message as own. The activity's adapter picks the own-message layout from
        // it.
        message.driverid="-2";
        message.date=new Date();
        message.text=text;
        message.index=-2;
        message.flag=1;
        DependencyRegistry.getInstance().chatroom().addMessageToChatroom(message);
        allMessages.add(message);
    }

    @Override
    public void sendMessageToReceiver(String message) {
        ChatStore openChatroom= DependencyRegistry.getInstance().stores().getOpenChatroom();
        if (openChatroom!=null) {
            ChatStore.Chatmessage cmessage = new ChatStore.Chatmessage();
            // The receiver is the open room's chatid. With no open room nothing is sent, even
            // though the local copy was already added.
            cmessage.driverid = openChatroom.chatid;
            cmessage.date = new Date();
            cmessage.text = message;
            cmessage.index = 0;
            cmessage.flag = 1;

            DependencyRegistry.getInstance().rest().sendMessageToSelectedFriend(cmessage);
        }
    }

    @Override
    public void fillTableWithMessagesFromOpenedChatroom() {
        // Cutoff is 24 h back: 24 * 60 * 60 * 1000 = 86,400,000 ms. This fits in an int.
        long mOldestTime = new Date().getTime() - (24 * 60 * 60 * 1000); // 24h

        // Cleared first, so a missing or empty room leaves the table empty.
        allMessages.clear();
        // If it still exists, get the selected chatroom
        ChatStore selectedChatroom = DependencyRegistry.getInstance().stores().getOpenChatroom();
        if (selectedChatroom == null || selectedChatroom.messages == null || selectedChatroom.messages.size() <= 0) {
            return;
        }


        // Add all suitable messages of the selected chatroom to the list
        for (int i = 0; i < selectedChatroom.messages.size(); i++) {

            ChatStore.Chatmessage message = DependencyRegistry.getInstance().stores().getOpenChatroom().messages.get(i);

            // If the messages is too old, skip it
            if (message.date.getTime() <= mOldestTime) {
                continue;
            }
            allMessages.add(message);
        }
    }
}
