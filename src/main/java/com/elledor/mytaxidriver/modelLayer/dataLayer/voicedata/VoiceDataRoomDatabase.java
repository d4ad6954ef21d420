package com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class VoiceDataRoomDatabase extends RoomDatabase {

    // marking the instance as volatile to ensure atomic access to the variable
    private static volatile VoiceDataRoomDatabase INSTANCE;

    // Singleton to prevent multiple instances of database opening at the same time
    static VoiceDataRoomDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (VoiceDataRoomDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            VoiceDataRoomDatabase.class, "voicedata_database")
                            .fallbackToDestructiveMigration().build();
                }
            }
        }
        return INSTANCE;
    }

    // Instance of DAO, necessary for operations
    public abstract VoiceDataDao voiceDataDao();
}
