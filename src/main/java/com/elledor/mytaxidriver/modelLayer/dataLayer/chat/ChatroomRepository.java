/*
 * Keeps an observable list of chatrooms from Room and runs inserts and deletes off the main thread
 * with AsyncTask. The constructor starts watching all rooms; updateObserversForDriverId swaps the
 * watched query for one filtered by ownerId or back to all rooms, and getChatroomList or
 * getChatroomLiveList read whichever query is current.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.chat;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import java.util.List;

public class ChatroomRepository {

    private ChatroomDao mChatroomDao;
    LiveData<List<ChatroomData>> liveChatrooms;
    /**
     * The identity-mapped copy of liveChatrooms that callers and the internal observer use.
     */
    LiveData<List<ChatroomData>> liveChatrooms2;

    private List<ChatroomData> mChatroomList;
    /**
     * Observed with observeForever, so it keeps the query active without a lifecycle owner.
     */
    private Observer<List<ChatroomData>> chatroomsObserver = new Observer<List<ChatroomData>>() {
        @Override
        public void onChanged(List<ChatroomData> chatroomData) {
            mChatroomList = chatroomData;
        }
    };

    public ChatroomRepository(Activity activity) {
        ChatroomRoomDatabase db2 = ChatroomRoomDatabase.getDatabase(activity);
        mChatroomDao = db2.chatroomDao();

        liveChatrooms = mChatroomDao.getAllChatrooms(); //all chatrooms!
        liveChatrooms2 = Transformations.map(liveChatrooms, list -> list);
        liveChatrooms2.observeForever(chatroomsObserver);
    }

    public void addNewChatroom(ChatroomData newChatroom){
        insert(newChatroom);
    }

    public void deleteChatroom(ChatroomData c){
        delete(c);
    }

    public void updateObserversForDriverId(String activeDriverId) {
        // The internal observer moves from the old mapped LiveData to the new one; a caller still
        // holding the old one from getChatroomLiveList keeps seeing the old query.
        liveChatrooms2.removeObserver(chatroomsObserver);
        if(activeDriverId != null){
            liveChatrooms = mChatroomDao.getAllChatrooms(activeDriverId); //DriverId specific chatrooms
        }else{
            liveChatrooms = mChatroomDao.getAllChatrooms(); //all chatrooms
        }
        liveChatrooms2 = Transformations.map(liveChatrooms, list -> list);
        liveChatrooms2.observeForever(chatroomsObserver);
    }

    public List<ChatroomData> getChatroomList() {
        // Returns null until the current query has delivered its first result.
        return liveChatrooms2.getValue();
    }

    private static class insertAsyncTask extends AsyncTask<ChatroomData, Void, Void> {

        private ChatroomDao mAsyncTaskDao;

        insertAsyncTask(ChatroomDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final ChatroomData... params) {
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }

    private static class deleteAsyncTask extends AsyncTask<ChatroomData, Void, Void> {

        private ChatroomDao mAsyncTaskDao;

        deleteAsyncTask(ChatroomDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final ChatroomData... params) {
            // Only the uniqueId is used, so any ChatroomData with that id deletes the stored row.
            String uniqueId = params[0].getUniqueId();
            mAsyncTaskDao.delete(uniqueId);
            return null;
        }
    }

    private void insert(ChatroomData voiceData) {
        // Room rejects queries on the main thread by default, hence the background task; the
        // insert runs later, so this returns before the row exists.
        new insertAsyncTask(mChatroomDao).execute(voiceData);
    }

    private void delete(ChatroomData voiceData){
        new deleteAsyncTask(mChatroomDao).execute(voiceData);
    }

    public LiveData<List<ChatroomData>> getChatroomLiveList() {
        return liveChatrooms2;
    }
}
