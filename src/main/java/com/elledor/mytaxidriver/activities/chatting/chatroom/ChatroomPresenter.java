/*
 * Holds the chatrooms in a public mutable ArrayList and serves its size and its items by index.
 */
package com.elledor.mytaxidriver.activities.chatting.chatroom;

import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatroomData;

import java.util.ArrayList;

/**
 *  View model (presenter) which holds the data needed for the view.
 */
public class ChatroomPresenter implements IChatroomPresenter {
    public ArrayList<ChatroomData> allRooms = new ArrayList<>();

    @Override
    public int getNumberOfChatrooms(){
        return allRooms.size();
    }

    @Override
    public ChatroomData getRoom(int position){
        // Any position at or past the end returns null instead of throwing, and on an empty list
        // every such position does.
        if(position >= allRooms.size() || allRooms.size() == 0) return null;
        return allRooms.get(position);
    }

}
