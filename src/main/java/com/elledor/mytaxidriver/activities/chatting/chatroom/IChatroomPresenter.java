package com.elledor.mytaxidriver.activities.chatting.chatroom;

import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatroomData;

/**
 * Interface for the chatroom presenter.
 */
interface IChatroomPresenter {
    /**
     * Gets the current number of chatrooms, to generate as many cells in the view.
     * @return the number of chatrooms.
     */
    int getNumberOfChatrooms();

    /**
     * Gets the room data object, from the cell index in the view.
     * @param position the cell index in the view.
     * @return the room data object.
     */
    ChatroomData getRoom(int position);

}
