/*
 * Room database holding only chatroom_table, with one shared instance that getDatabase creates on
 * first use.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.chat;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {ChatroomData.class}, version = 1, exportSchema = false)
public abstract class ChatroomRoomDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "chatroom_database";

    public abstract ChatroomDao chatroomDao();

    private static volatile ChatroomRoomDatabase INSTANCE;

    static ChatroomRoomDatabase getDatabase(final Context context) {
        // Double-checked locking on the volatile field builds the database once, even when several
        // threads call this at the same time.
        if (INSTANCE == null) {
            synchronized (ChatroomRoomDatabase.class) {
                if (INSTANCE == null) {
                    // On a version change without a migration, Room drops and recreates the
                    // tables, losing the stored chatrooms.
                    INSTANCE = Room.databaseBuilder(context,
                            ChatroomRoomDatabase.class, DATABASE_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
