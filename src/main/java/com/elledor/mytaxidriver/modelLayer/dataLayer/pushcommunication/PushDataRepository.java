/*
 * Keeps an in-memory list of VoiceData entries for the configured driver from the last 24 hours. A
 * forever observer on a Room LiveData query refreshes the list, and getVoiceDataList reads it. The
 * sort direction picks one of two DAO queries, and changing it swaps the observed query. New
 * entries are written on a background AsyncTask.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.pushcommunication;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceDataDao;

import java.util.Date;
import java.util.List;

public class PushDataRepository extends CommonDeps {

    ///////////////////////////////////////////////////////////////////////////
    //
    //  Constants
    //
    public static int HISTORYCACHE = 5;

    public static final int SORT_HIGHESTDOWN = 0;
    public static final int SORT_HIGHESTUP = 1;

    private int sortDirection = SORT_HIGHESTDOWN;

    private VoiceDataDao mPushDataDao;
    /**
     * Null until the first query result arrives, then replaced by each emission.
     */
    private List<VoiceData> mPushDataList;
    private LiveData<List<VoiceData>> mPushDataSource;
    private final Observer<List<VoiceData>> mPushDataObserver = new Observer<List<VoiceData>>() {
        @Override
        public void onChanged(List<VoiceData> strings) {
            mPushDataList = strings;
        }
    };

    public PushDataRepository(Activity activity)
    {
        PushDataRoomDatabase db = PushDataRoomDatabase.getDatabase(activity);
        mPushDataDao = db.pushDataDao();
        observePushData();
    }

    private void observePushData() {
        // Detaches from the old query first, so only the current one updates mPushDataList.
        if (mPushDataSource != null) mPushDataSource.removeObserver(mPushDataObserver);
        String driverid = getConfig().getDriverid();

        if (sortDirection == SORT_HIGHESTDOWN) {
            // The cutoff is computed once here, so it stays fixed until the next call instead of
            // moving with the clock.
            mPushDataSource = mPushDataDao.getAllVoiceData(driverid, getTimestamp());
        } else {
            mPushDataSource = mPushDataDao.getAllVoiceDataReversed(driverid, getTimestamp());
        }
        mPushDataSource.observeForever(mPushDataObserver);
    }

    public void addVoiceData(VoiceData item) {
        insert(item);
    }

    public void deleteStoreContent() {
        mPushDataDao.deleteAll();
    }
    private long getTimestamp() {
        // 24*60*60*1000 = 86,400,000 ms, so the cutoff is one day before now.
        return (new Date().getTime()) - 24*60*60*1000;
    }

    // Asynctask to write data to the database storage
    private static class insertAsyncTask extends AsyncTask<VoiceData, Void, Void> {

        private VoiceDataDao mAsyncTaskDao;

        insertAsyncTask(VoiceDataDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final VoiceData... params) {
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }

    private void insert(VoiceData pushData) {
        new insertAsyncTask(mPushDataDao).execute(pushData);
    }

    public List<VoiceData> getVoiceDataList() { return mPushDataList; }
    public void setDirection(int direction) {
        int previous = sortDirection;
        // Any other value falls back to SORT_HIGHESTDOWN. For example, setDirection(5) while
        // already SORT_HIGHESTDOWN changes nothing and skips the re-query.
        if ((direction == SORT_HIGHESTDOWN) || (direction == SORT_HIGHESTUP)) sortDirection = direction;
        else sortDirection = SORT_HIGHESTDOWN;
        if (sortDirection != previous) observePushData();
    }
}
