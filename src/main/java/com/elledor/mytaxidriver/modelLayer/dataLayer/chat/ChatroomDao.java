/*
 * Declares the Room queries on chatroom_table: insert, delete by unique id, and live lists of all
 * rows or of rows whose ownerId matches.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.chat;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ChatroomDao {

    /**
     * A row whose primary key already exists is skipped without error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(ChatroomData word);

    @Query("DELETE FROM chatroom_table WHERE uniqueId LIKE :chatroomUniqueId")
    void delete(String chatroomUniqueId);

    @Query("SELECT * from chatroom_table WHERE ownerId LIKE :driverId")
    LiveData<List<ChatroomData>> getAllChatrooms(String driverId);

    @Query("SELECT * from chatroom_table")
    LiveData<List<ChatroomData>> getAllChatrooms();
}
