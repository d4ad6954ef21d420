/*
 * Declares the Room access for voicedata_table: a replacing insert, a wipe of all rows, and two
 * observable queries filtered by a job pattern and a timestamp cutoff.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface VoiceDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(VoiceData voicedata);

    @Query("SELECT * from voicedata_table WHERE free1 LIKE :jobNumber AND timestamp > :switchproTimeStamp ORDER BY timestamp ASC")
    LiveData<List<VoiceData>> getAllVoiceData(String jobNumber, long switchproTimeStamp);

    /**
     * Returns the same rows as getAllVoiceData; only the sort direction differs.
     */
    @Query("SELECT * from voicedata_table WHERE free1 LIKE :jobNumber AND timestamp > :switchproTimeStamp ORDER BY timestamp DESC")
    LiveData<List<VoiceData>> getAllVoiceDataReversed(String jobNumber, long switchproTimeStamp);

    @Query("DELETE FROM voicedata_table")
    void deleteAll();

}
