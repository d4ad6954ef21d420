/*
 * Observes a Room LiveData query for the current driver and mirrors each result into
 * mVoiceDataList and mVoiceDataLiveList on the main thread. A driver change takes effect only
 * after updateObservablesWithCurrentDriverId re-points the query. Writes go through one static
 * single-thread executor, so inserts and deletes run off the main thread in the order they were
 * submitted.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.elledor.mytaxidriver.modelLayer.CommonDeps;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Verlauf der empfangenen Sprachnachrichten des angemeldeten Fahrers (letzte 24 Stunden, aelteste zuerst).
 * Eingeklappt liefert getVoiceDataList() nur die neuesten HISTORYCACHE Eintraege (0 = alle).
 */
public class VoiceDataRepository extends CommonDeps {

    /**
     * Static, so the collapsed length applies to every repository instance at once.
     */
    public static int HISTORYCACHE = 5;

    private static final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    private final VoiceDataDao mVoiceDataDao;
    private LiveData<List<VoiceData>> mSource;
    private List<VoiceData> mVoiceDataList;
    private final MutableLiveData<List<VoiceData>> mVoiceDataLiveList = new MutableLiveData<>();
    private boolean shouldShowAllItems = false;

    private final Observer<List<VoiceData>> mObserver = new Observer<List<VoiceData>>() {
        @Override
        public void onChanged(List<VoiceData> list) {
            mVoiceDataList = list;
            mVoiceDataLiveList.setValue(list);
        }
    };

    public VoiceDataRepository(Activity activity) {
        mVoiceDataDao = VoiceDataRoomDatabase.getDatabase(activity).voiceDataDao();
        updateObservablesWithCurrentDriverId();
    }

    public void updateObservablesWithCurrentDriverId() {
        // The observer leaves the previous query first, so lists for an earlier driver stop
        // arriving.
        if (mSource != null) {
            mSource.removeObserver(mObserver);
        }
        // The cutoff of 86,400,000 ms is fixed at call time; the window moves only when this
        // method runs again.
        long since = new Date().getTime() - 24 * 60 * 60 * 1000;
        mSource = mVoiceDataDao.getAllVoiceData(getConfig().getDriverid(), since);
        mSource.observeForever(mObserver);
    }

    public List<VoiceData> getVoiceDataList() {
        // Returns null until the first query result arrives.
        if (mVoiceDataList == null || shouldShowAllItems || HISTORYCACHE <= 0 || mVoiceDataList.size() <= HISTORYCACHE) {
            return mVoiceDataList;
        }
        // A view of the last HISTORYCACHE entries: with 8 entries and HISTORYCACHE 5 it covers
        // indices 3 to 7.
        return mVoiceDataList.subList(mVoiceDataList.size() - HISTORYCACHE, mVoiceDataList.size());
    }

    public LiveData<List<VoiceData>> getVoiceDataLiveList() {
        return mVoiceDataLiveList;
    }

    public void setShouldShowAllItems(boolean showAll) {
        shouldShowAllItems = showAll;
    }

    public void addVoiceData(VoiceData item) {
        dbExecutor.execute(() -> mVoiceDataDao.insert(item));
    }

    public void destroyAll() {
        dbExecutor.execute(mVoiceDataDao::deleteAll);
    }
}
