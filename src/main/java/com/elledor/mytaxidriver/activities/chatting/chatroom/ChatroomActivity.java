/*
 * Shows the driver's chatrooms in a ListView fed by a ChatroomRepository live list. The observer
 * replaces the chatrooms field and refreshes the adapter, and the adapter's getCount and getView
 * read that field directly. Tapping a row, or a cell's choose button, opens the room by driver id
 * and shows the messenger; a cell's delete button deletes the room by driver id. setup must run
 * before afterResume, which uses the repository that setup creates. The router knows this screen
 * as 16 and the map screen as 3.
 */
package com.elledor.mytaxidriver.activities.chatting.chatroom;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.FullActivity;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatroomData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatroomRepository;

import java.util.ArrayList;
import java.util.List;

public class ChatroomActivity extends FullActivity {

    /**
     * Starts empty, so the adapter reports 0 rows until the first emission; the observer replaces
     * the whole list rather than changing it in place.
     */
    private List<ChatroomData> chatrooms = new ArrayList<>();

    /**
     * Looks the room up by its position at tap time, so it reads whatever list the observer
     * delivered last.
     */
    private final AdapterView.OnItemClickListener roomItemListener = (parent, view, position, id) -> {
        if (position < chatrooms.size()) {
            ChatroomData roomSelected;
            try {
                roomSelected = chatrooms.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                roomSelected = null;
            }

            if (roomSelected != null) {
                // The room is opened by driver id rather than by the data object, and then the
                // router shows the messenger.
                getChatroom().openChatroomWithDriverId(roomSelected.getDriverid());
                getRouter().showMessenger();
            }
        }
    };

    private ChatroomAdapter mListAdapter;
    private ChatroomRepository chatroomRepository;

    @Override
    public void afterDestroy() {

    }

    @Override
    public void setup() {
        setContentView(R.layout.chatrooms);
        // Same number that afterResume adds to the router history and that onKeyDown compares
        // against.
        mScreenNumber = 16;
        mLayoutIdentifier = R.id.relChatrooms;

        chatroomRepository = new ChatroomRepository(this);
        // Points the repository at the active driver id; afterResume repeats the call with the id
        // as it is at that time.
        chatroomRepository.updateObserversForDriverId(getDriver().getActiveIdString());
        chatroomRepository.getChatroomLiveList()
                .observeForever(_chatrooms -> {
                    this.chatrooms = _chatrooms;
                    // An emission can arrive before the adapter is created below; the list is then
                    // only stored, and the adapter reads it once it is attached.
                    if(mListAdapter != null){
                        mListAdapter.notifyDataSetChanged();
                    }
                });

        ListView lv = (ListView) findViewById(R.id.lvChatrooms);
        mListAdapter = new ChatroomAdapter(this);
        lv.setAdapter(mListAdapter);
        lv.setOnItemClickListener(roomItemListener);

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxSound);
        if (checkBox != null) {
            // Shows the stored setting; each toggle writes the config first and then asks maptalk
            // to save it.
            checkBox.setChecked(getConfig().isChatSoundOn());
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                getConfig().setChatSoundOn(isChecked);
                DependencyRegistry.getInstance().maptalk().saveChatsound();
            });
        }

        Button btnBack = (Button) findViewById(R.id.btnChatroomBack);
        if (btnBack != null) {
            // Click listeners already run on the UI thread, so runOnUiThread runs the switch at
            // once.
            btnBack.setOnClickListener(v -> ChatroomActivity.this.runOnUiThread(this::doStartMapActivity));
        }
    }

    public void doStartMapActivity() {
        getRouter().switchTo(3);
    }

    @Override
    public void afterResume() {
        // Records screen 16 in the router history each time the screen comes to the front.
        getRouter().addScreenToHistory(16);
        MainActivity.chatIconYellow = false;
        mainTabbar.hideTaxiSign();
        hideExtTabbarGone();

        chatroomRepository.updateObserversForDriverId(getDriver().getActiveIdString());
    }

    @Override
    public void afterPause() {
        // On leaving, the selected friend in maptalk is cleared, and the static chat-icon flag on
        // MainActivity is reset here as well as on resume.
        DependencyRegistry.getInstance().maptalk().setSelectedFriend(null);
        MainActivity.chatIconYellow = false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Back is consumed in both branches: if the previous screen was also 16 it switches to 16,
        // otherwise to the map (3). Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getRouter().getScreenBeforeActualScreen() == 16)
                getRouter().switchTo(16); // chatrooms
            else
                getRouter().switchTo(3); // mapscreen
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the enclosing activity's chatrooms on every call, so after notifyDataSetChanged it
     * shows the latest list. Both getItem and getItemId return the position itself, not the room.
     */
    public class ChatroomAdapter extends BaseAdapter {
        private final Context context;

        public ChatroomAdapter(Context c) {
            this.context = c;
        }

        @Override
        public int getCount() {
            return ChatroomActivity.this.chatrooms.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi;
            String nameOnChatButton;
            // Every call inflates a new cell; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) ChatroomActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ChatroomData room;
            try {
                room = ChatroomActivity.this.chatrooms.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                room = null;
            }

            if (room != null) {
                vi = inflater.inflate(R.layout.chatroomcell, null);
                // Zero unread messages gives a grey background and any other count a blue one; for
                // example, a count of 3 selects backblue.
                if (room.getUnreadMessagesCount() == 0) {
                    vi.setBackgroundDrawable(AppCompatResources.getDrawable(context, R.drawable.backgrey));
                } else {
                    vi.setBackgroundDrawable(AppCompatResources.getDrawable(context, R.drawable.backblue));
                }
                TextView nameOnChatButtonTextView = (TextView) vi.findViewById(R.id.chatText1);
                nameOnChatButtonTextView.setTextColor(ChatroomActivity.this.getResources().getColor(R.color.black));
                // When the name is null or empty, the driver id is shown instead.
                if (room.getName() != null && room.getName().length() > 0) {
                    nameOnChatButtonTextView.setText(room.getName());
                } else {
                    nameOnChatButtonTextView.setText(room.getDriverid());
                }
                // Picks the plural form of the unread_messages resource from the unread count.
                nameOnChatButton = ChatroomActivity.this.getResources().getQuantityString(R.plurals.unread_messages, room.getUnreadMessagesCount());

                Button btn = (Button) vi.findViewById(R.id.btnDeleteChatroom);
                if (btn != null) {
                    // The position is kept in the tag and read back on click, so the room is
                    // looked up in the list as it is at click time.
                    btn.setTag(position);
                    btn.setOnClickListener(v -> {
                        final int posCurrent = (Integer) v.getTag();
                        ChatroomActivity.this.runOnUiThread(() -> {
                            ChatroomData room1;
                            try {
                                room1 = ChatroomActivity.this.chatrooms.get(posCurrent);
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                room1 = null;
                            }

                            if (room1 != null) {
                                final String driverid = room1.getDriverid();
                                // Deletion is by driver id, not by list position.
                                getChatroom().deleteChatroomForDriverId(driverid);
                            }
                        });
                    });
                }

                Button btn2 = (Button) vi.findViewById(R.id.btnChooseChatroom);
                if (btn2 != null) {
                    btn2.setTag(position);
                    btn2.setOnClickListener(v -> {
                        final int posCurrent = (Integer) v.getTag();
                        ChatroomActivity.this.runOnUiThread(() -> {
                            // Bounds check against the current list size before get, as in
                            // roomItemListener.
                            if (posCurrent < ChatroomActivity.this.chatrooms.size()) {
                                ChatroomData room1;
                                try {
                                    room1 = ChatroomActivity.this.chatrooms.get(posCurrent);
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    room1 = null;
                                }

                                if (room1 != null) {
                                    getChatroom().openChatroomWithDriverId(room1.getDriverid());
                                    getRouter().showMessenger();
                                }
                            }
                        });
                    });
                }

                TextView chatCounterText = (TextView) vi.findViewById(R.id.chatText2);
                chatCounterText.setTextColor(ChatroomActivity.this.getResources().getColor(R.color.black));
                chatCounterText.setText(nameOnChatButton);
            } else {
                // Cell for a position with no room: only the first text's colour and background
                // are set, and its text stays as inflated.
                vi = inflater.inflate(R.layout.chatroomcell, null, false);
                TextView tv1 = (TextView) vi.findViewById(R.id.chatText1);
                tv1.setTextColor(ChatroomActivity.this.getResources().getColor(R.color.black));
                tv1.setBackgroundDrawable(AppCompatResources.getDrawable(context, R.drawable.backgrey));
            }
            return vi;
        }

    }
}
