/*
 * Room data-access contract for permissions_table: an insert that replaces on conflict, a delete
 * of every row, an observable read of one row and a blocking read of all rows.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.permissions;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface PermissionsDao {

    // Insert the value
    @Insert(onConflict = androidx.room.OnConflictStrategy.REPLACE)
    public void insert(PermissionsData permissionsData);

    // Delete all permissions data
    @Query("DELETE FROM permissions_table")
    void deletePermissions();

    // Get current permissions
    @Query("SELECT * from permissions_table")
    LiveData<PermissionsData> getPermissions();

    // Get current permissions
    @Query("SELECT * FROM permissions_table")
    List<PermissionsData> getAsyncPermissions();
}
