/*
 * Keeps a set of boolean permission flags in a Room table and exposes one getter and one setter
 * per flag. The constructor wraps the DAO's LiveData in a map that turns null into a new
 * PermissionsData, then observes that map forever so its value follows the table. Getters read
 * that value through getPermissionsData. Setters change one field of it and pass the whole record
 * to updatePermissions, which replaces the stored row with a delete task followed by an insert
 * task. getAsyncPermissions is a separate one-shot read that answers on the main thread.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.permissions;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.google.gson.Gson;

import java.util.List;

import timber.log.Timber;

public class PermissionsRepository {

    private PermissionsDao permissionsDao;
    private LiveData<PermissionsData> liveMaptalkPermissionList;
    private LiveData<PermissionsData> liveMaptalkPermissions;

    public PermissionsRepository(Context application)
    {
        PermissionRoomDatabase db = PermissionRoomDatabase.getDatabase(application);
        permissionsDao = db.permissionsDao();
        // Room's LiveData only queries while it has an active observer, which the forever observer
        // on the mapped LiveData below supplies.
        liveMaptalkPermissionList = permissionsDao.getPermissions();

        // Passes each record through unchanged except null, which becomes a new PermissionsData,
        // so observers of the mapped LiveData never see null.
        liveMaptalkPermissions = Transformations.map(liveMaptalkPermissionList, sectionList -> {
            if (sectionList != null) return sectionList;
            else return new PermissionsData();
        });

        // Without this forever observer the mapped LiveData stays inactive and never pulls from
        // the DAO, so getValue keeps returning null and every getter falls back to defaults.
        liveMaptalkPermissions.observeForever(internalObserver);
    }

    /**
     * Field initializers run before the constructor body, so gson and internalObserver already
     * exist when the constructor registers the observer.
     */
    private final Gson gson = new Gson();

    /**
     * Only logs each emitted record as JSON; its registration is what keeps the mapped LiveData
     * active.
     */
    private Observer<PermissionsData> internalObserver =  new Observer<PermissionsData>() {
        @Override
        public void onChanged(PermissionsData sectionList) {
            Timber.d("Update data ".concat(gson.toJson(sectionList)));
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    //
    //  Observable tables
    //
    private static final MediatorLiveData<PermissionsData> liveDataMediator = new MediatorLiveData<>();

    private final Observer observer = new Observer<PermissionsData>() {
        @Override
        public void onChanged(PermissionsData sectionList) {
            // A null value is replaced by empty permissions
            if (sectionList == null)
                liveDataMediator.setValue(new PermissionsData());
            else {
                liveDataMediator.removeSource(liveMaptalkPermissionList);
                liveDataMediator.setValue(sectionList);
            }
        }
    };

    /**
     * Returns the latest mapped value, or a new PermissionsData while nothing has arrived yet, for
     * example right after construction before the first database emission, so it never returns
     * null.
     */
    private PermissionsData getPermissionsData() {
        PermissionsData permissions = liveMaptalkPermissions.getValue();
        if (permissions == null) {
            Timber.d("Recreating permissions");
            permissions = new PermissionsData();
        }
        else Timber.d("Loaded permissions from DB");

        return permissions;
    }

    public void dispose() {
        liveMaptalkPermissionList.removeObserver(observer);
    }

    // Eine Methode pro Feld
    public boolean getVoice_single() { return getPermissionsData().voice_single; }
    public boolean getVoice_all() { return getPermissionsData().voice_all; }
    public boolean getVoice_dispatch() { return getPermissionsData().voice_dispatch; }
    public boolean getChat_single() { return getPermissionsData().chat_single; }
    public boolean getChat_all() { return getPermissionsData().chat_all; }
    public boolean getChat_dispatch() { return getPermissionsData().chat_dispatch; }
    public boolean getPhone_single() { return getPermissionsData().phone_single; }
    public boolean getPhone_all() { return getPermissionsData().phone_all; }
    public boolean getPhone_dispatch() { return getPermissionsData().phone_dispatch; }
    public boolean getStatus_approach() { return getPermissionsData().status_approach; }
    public boolean getStatus_iamthere() { return getPermissionsData().status_iamthere; }
    public boolean getStatus_begin() { return getPermissionsData().status_begin; }
    public boolean getStatus_end() { return getPermissionsData().status_end; }
    public boolean getStatus_busy() { return getPermissionsData().status_busy; }
    /**
     * Each setter is a read-modify-write that takes the current record, changes one field and
     * persists the whole record. Example: with voice_all true stored, setVoice_single(false)
     * writes a record with voice_all still true and voice_single false. Before the first emission
     * the base is a new PermissionsData, so the other fields written are its defaults.
     */
    public void setVoice_single(boolean value) {
        PermissionsData permissions = getPermissionsData();
        // Once a value has loaded, this changes the object held as the current value in place, so
        // getters see the new value at once, before the database write finishes.
        permissions.voice_single = value;
        updatePermissions(permissions);
    }
    public void setVoice_all(boolean value) {
        PermissionsData permissions = getPermissionsData();
        permissions.voice_all = value;
        updatePermissions(permissions);
    }
    public void setVoice_dispatch(boolean value) {
        PermissionsData permissions = getPermissionsData();
        permissions.voice_dispatch = value;
        updatePermissions(permissions);
    }
    public void setChat_single(boolean value) {
        PermissionsData permissions = getPermissionsData();
        permissions.chat_single = value;
        updatePermissions(permissions);
    }
    public void setChat_all(boolean value) {
        PermissionsData permissions = getPermissionsData();
        permissions.chat_all = value;
        updatePermissions(permissions);
    }
    public void setChat_dispatch(boolean value) {
        PermissionsData permissions = getPermissionsData();
        permissions.chat_dispatch = value;
        updatePermissions(permissions);
    }
    public void setPhone_single(boolean value) {
        PermissionsData permissions = getPermissionsData();
        permissions.phone_single = value;
        updatePermissions(permissions);
    }
    public void setPhone_all(boolean value) {
        PermissionsData permissions = getPermissionsData();
        permissions.phone_all = value;
        updatePermissions(permissions);
    }
    public void setPhone_dispatch(boolean value) {
        PermissionsData permissions = getPermissionsData();
        permissions.phone_dispatch = value;
        updatePermissions(permissions);
    }

    public void setStatus_approach(boolean value) {
        PermissionsData permissions = getPermissionsData();
        permissions.status_approach = value;
        updatePermissions(permissions);
    }
    public void setStatus_iamthere(boolean value) {
        PermissionsData permissions = getPermissionsData();
        permissions.status_iamthere = value;
        updatePermissions(permissions);
    }
    public void setStatus_begin(boolean value) {
        PermissionsData permissions = getPermissionsData();
        permissions.status_begin = value;
        updatePermissions(permissions);
    }
    public void setStatus_end(boolean value) {
        PermissionsData permissions = getPermissionsData();
        permissions.status_end = value;
        updatePermissions(permissions);
        if (permissions==null)  Timber.d("Maptalk permissions: OLD STATUS: null");
        else Timber.d("Maptalk permissions: OLD STATUS: %s",permissions.status_end);
    }
    public void setStatus_busy(boolean value) {
        PermissionsData permissions = getPermissionsData();
        if (permissions==null)  Timber.d("Maptalk permissions: OLD BUSY VALUE: null");
        else  {
            // Logs the stored value before the change and the requested value after it.
            Timber.d("Maptalk permissions: OLD BUSY VALUE: %s",permissions.status_busy);
            Timber.d("Maptalk permissions: NEW BUSY VALUE: %s",value);
        }
        permissions.status_busy = value;
        updatePermissions(permissions);
    }

    /**
     * A null record is ignored. AsyncTask.execute runs tasks one at a time on its default serial
     * executor, so the delete finishes before the insert and the table ends with this single row.
     * In the reverse order the new row would be deleted.
     */
    public void updatePermissions(PermissionsData permissions) {
        if (permissions != null) {
            new deleteAsyncTask(permissionsDao).execute();
            new insertAsyncTask(permissionsDao).execute(permissions);
        }
    }

    // Mit liveData wrappen
    public LiveData<PermissionsData> getMaptalkPermissions() {
        // Returns the shared static mediator, not the per-instance mapped LiveData, so every
        // repository instance hands out the same object.
        return liveMaptalkPermissions();
    }

    /**
     * Receives the result of getAsyncPermissions on the main thread.
     */
    public interface GetPermissionsCallback {
        void onPermissions(PermissionsData permissions);
    }

    /**
     * The query runs on a background thread, and the result is posted to the main thread through
     * mHandler.
     */
    public void getAsyncPermissions(GetPermissionsCallback callback) {
        new getAsyncTask(permissionsDao).execute(callback);
    }

    /**
     * Static and bound to the main Looper, so every Runnable it posts runs on the UI thread,
     * whatever thread posts it.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper());

    ///////////////////////////////////////////////////////////////////////////
    //
    //  Helper
    //
    private LiveData<PermissionsData> liveMaptalkPermissions() {
        return liveDataMediator;
    }

    // Asynctask to write data to the database storage
    private static class insertAsyncTask extends AsyncTask<PermissionsData, Void, Void> {

        private PermissionsDao mAsyncTaskDao;

        insertAsyncTask(PermissionsDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final PermissionsData... params) {
            // Only the first argument is inserted; any extra arguments are ignored.
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }

    // Asynctask to delete all data from the database storage
    private static class deleteAsyncTask extends AsyncTask<Void, Void, Void> {

        private PermissionsDao mAsyncTaskDao;

        deleteAsyncTask(PermissionsDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            mAsyncTaskDao.deletePermissions();
            return null;
        }
    }

    // Asynctask to load data asynchronously from the database storage
    private static class getAsyncTask extends AsyncTask<GetPermissionsCallback, Void, Void> {

        private PermissionsDao mAsyncTaskDao;
        /**
         * Kept in a field so the posted Runnable can read it after doInBackground has returned.
         */
        private List<PermissionsData> list;

        getAsyncTask(PermissionsDao dao)
        {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final GetPermissionsCallback... params) {
            list = mAsyncTaskDao.getAsyncPermissions();
            // A null or empty result yields a new PermissionsData, so the callback never receives
            // null. With several rows only the first is delivered.
            if ((list == null) || (list.size() == 0)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        params[0].onPermissions(new PermissionsData());
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        params[0].onPermissions(list.get(0));
                    }
                });
            }
            return null;
        }
    }
}
