/*
 * Holds one process-wide Room database for the permissions_table entity at schema version 1,
 * handed out by getDatabase, which exposes the permissions DAO.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.permissions;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {PermissionsData.class},
        version = 1, exportSchema = false)

public abstract class PermissionRoomDatabase extends RoomDatabase {

    public abstract PermissionsDao permissionsDao();

    private static volatile PermissionRoomDatabase INSTANCE;

    private static final String DATABASE_NAME = "permissions_database";

    // Double-checked locking: the volatile field lets later callers skip the lock, and the second
    // null test stops two threads that both saw null from building two databases. On a version
    // change with no migrations, the table is dropped and recreated, so stored rows are lost.
    static PermissionRoomDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (PermissionRoomDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(
                            context,
                            PermissionRoomDatabase.class,
                            DATABASE_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }

}
