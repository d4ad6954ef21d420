package com.elledor.mytaxidriver.modelLayer.dataLayer.pushcommunication;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceDataDao;

/**
 * Room database for voicedata_table. With destructive migration, a schema version change drops the
 * stored voice data instead of migrating it.
 */
public abstract class PushDataRoomDatabase extends RoomDatabase {

    // marking the instance as volatile to ensure atomic access to the variable
    private static volatile PushDataRoomDatabase INSTANCE;

    // Singleton to prevent multiple instances of database opening at the same time
    static PushDataRoomDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (PushDataRoomDatabase.class) {
                if (INSTANCE == null) {
                    // Uses the application context so the singleton does not hold on to the
                    // Activity that PushDataRepository passes in.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            PushDataRoomDatabase.class, "pushdata_database")
                            .fallbackToDestructiveMigration().build();
                }
            }
        }
        return INSTANCE;
    }

    // Instance of DAO, necessary for operations
    public abstract VoiceDataDao pushDataDao();
}
