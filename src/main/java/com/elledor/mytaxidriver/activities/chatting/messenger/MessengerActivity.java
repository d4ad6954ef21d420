/*
 * Runs a chat screen that shows the messages of the opened chatroom in a list and sends new text
 * typed into a voice or custom-keyboard input field. setup builds the toolbar, list adapter and
 * input listeners, and registers two broadcast receivers on the application context; afterDestroy
 * unregisters them from that same context. The list adapter holds no messages of its own: it asks
 * the presenter for the count and for each message by index, so every refresh asks the presenter
 * to reload, clear or append and then calls notifyDataSetChanged. A single Handler schedules the
 * showToolbar and hideToolbar runnables, and each input event cancels both before posting again,
 * so only the most recent schedule takes effect.
 */
package com.elledor.mytaxidriver.activities.chatting.messenger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.FullActivity;
import com.elledor.mytaxidriver.activities.dialogs.ChooseWindow.ChooseWindowActivity;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.uielements.MyVoiceInputEditText;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.ParseTools;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatStore;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatroomData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatroomRepository;
import com.elledor.mytaxidriver.modelLayer.interactors.Maptalk;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * one to one chat
 */
public class MessengerActivity extends FullActivity {

    /**
     * Obtained from DependencyRegistry in setup; ChatListAdapter.getCount returns 0 while it is
     * still null.
     */
    private IMessengerPresenter presenter=null;
    /**
     * Shared by afterResume and the input listeners for every delayed post, so removeCallbacks on
     * it can cancel toolbar changes scheduled earlier.
     */
    public final Handler handler = new Handler();
    private ChatroomRepository chatroomRepository;
    /**
     * Replaced by the repository's live list through the observer set up in setup, and read in
     * afterPause to decide whether any unread messages remain.
     */
    private List<ChatroomData> chatRooms = new ArrayList<>();

    private ListView chatList;
    private ChatListAdapter listAdapter;
    /**
     * Each runnable wraps its work in runOnUiThread so it can be posted from any thread; the same
     * instances must be passed to removeCallbacks, so they are final fields and not built per
     * call.
     */
    final Runnable showToolbar = () -> runOnUiThread(() -> {
        Toolbar chatToolbar = (Toolbar) findViewById(R.id.mytoolbar);
        if (chatToolbar != null) {
            chatToolbar.setVisibility(View.VISIBLE);
        }
    });

    final Runnable hideToolbar =  () -> runOnUiThread(() -> {
        Toolbar chatToolbar = (Toolbar) findViewById(R.id.mytoolbar);
        if (chatToolbar != null) {
            chatToolbar.setVisibility(View.INVISIBLE);
        }
    });

    /**
     * Handles delete messages intent
     */
    public BroadcastReceiver mDeleteMessagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver may run off the UI thread, while clearing touches the adapter and
            // ListView, so the work is moved to the UI thread.
            runOnUiThread(MessengerActivity.this::clearAllChatMessages);
        }
    };

    /**
     * handles message receiving
     */
    public BroadcastReceiver mUpdateChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same as the delete receiver: the list refresh runs on the UI thread.
            runOnUiThread(MessengerActivity.this::updateChat);
        }
    };

    /**
     * Setup MessengerActivity
     */
    @Override
    public void setup() {
        setContentView(R.layout.messenger);
        Toolbar chatToolbar = (Toolbar) findViewById(R.id.mytoolbar);
        chatToolbar.setTitle( getResources().getString(R.string.chat_with) );
        chatToolbar.setNavigationIcon(R.drawable.ic_arrow_back_24px);
        chatToolbar.setNavigationOnClickListener( v -> {
            // The target screen is read before the keyboard check, so it is the router's previous
            // screen at the moment of the tap.
            int destination=DependencyRegistry.getInstance().router().getScreenBeforeActualScreen();
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // hideSoftInputFromWindow returns false when no soft keyboard was showing; only then
            // does the tap send the broadcast and leave the screen, so with the keyboard open the
            // first tap just closes it.
            if (! imm.hideSoftInputFromWindow(v.getWindowToken(), 0) ) {
                Intent mapIntent = new Intent("com.elledor.taxibutton.intent.action.SHOW_CLOUDSYMBOL");
                sendBroadcast(mapIntent);
                DependencyRegistry.getInstance().router().switchTo(destination);
            }
            else {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // The menu must be inflated before toggleSendButton runs, because that method looks up
        // icSendButton in this menu.
        chatToolbar.inflateMenu(R.menu.chat_menu);

        // Every menu item sends the message; the handler does not check which item was clicked.
        chatToolbar.setOnMenuItemClickListener(item -> {
            sendChatMessage();
            return true;
        });

        toggleSendButton();

        // 15 is the same screen number that afterResume adds to the router history and that
        // updateChat compares with the current screen.
        mScreenNumber=15;
        mLayoutIdentifier=R.id.relMessenger;
        noExtended = true;
        chatRooms=new ArrayList<>();


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        chatroomRepository=new ChatroomRepository(this);
        chatroomRepository.updateObserversForDriverId(DependencyRegistry.getInstance().driver().getActiveIdString());
        // observeForever needs no lifecycle owner; the callback only swaps the chatRooms
        // reference, and the list is first read in afterPause.
        chatroomRepository.getChatroomLiveList()
                .observeForever(liveDataChatrooms -> {
                    MessengerActivity.this.chatRooms = liveDataChatrooms;

                });

        presenter= DependencyRegistry.getInstance().getMessengerPresenter();


        chatList = (ListView) findViewById(R.id.lvChatliste);
        listAdapter = new ChatListAdapter();
        chatList.setAdapter(listAdapter);

        // chat : add listeners here...
        IntentFilter updateChatIntentFilter = new IntentFilter(
                "com.elledor.taxibutton.intent.action.UPDATECHAT");
        // Both receivers are registered on the application context, so afterDestroy must
        // unregister them from that same context; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        ContextCompat.registerReceiver(this.getApplicationContext(),
                mUpdateChatReceiver, updateChatIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // delete all messages
        IntentFilter deleteMessagesFilter = new IntentFilter(
                "com.elledor.taxibutton.intent.action.DELETE_ALL_CHATMESSAGES"
        );
        ContextCompat.registerReceiver(this.getApplicationContext(), mDeleteMessagesReceiver, deleteMessagesFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Button btnTextPresets = (Button) findViewById(R.id.btnTextpreset);
        if(btnTextPresets != null){
            btnTextPresets.setOnClickListener(this::onClick);
        }
        // afterResume registers the field again, so the flags and callbacks are rebuilt each time
        // the screen comes back.
        registerTextField();
        TextEditImpl myText = (TextEditImpl)findViewById(R.id.etVoiceInput);
        // All three watcher callbacks recompute the send item's visibility, so it follows the text
        // length through every edit, including setText("") in sendChatMessage.
        myText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                toggleSendButton();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                toggleSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                toggleSendButton();
            }
        });
    }


	/**
	 * Called after the Activity.onResume();
	 */
    @Override
    public void afterResume() {
        MyVoiceInputEditText voiceInput = (MyVoiceInputEditText) findViewById(R.id.voiceInput);
        if (voiceInput != null) {
            voiceInput.onResume(this);
        }

        // Records this screen in the router history on every resume, so back navigation from the
        // toolbar can find the screen before it.
        DependencyRegistry.getInstance().router().addScreenToHistory(15);

        chatroomRepository.updateObserversForDriverId(
                DependencyRegistry.getInstance().driver().getActiveIdString());
        if (mainTabbar != null) {
            mainTabbar.hideTaxiSign();
        }

        if (voiceTab != null) {
            voiceTab.hideVoiceBar();
        }

        // The title is only set when both the friends map and the open chatroom exist; the friend
        // is looked up in that map by the chatroom's chatid.
        if(DependencyRegistry.getInstance().maptalk().getMapAllFriends()!=null&&DependencyRegistry.getInstance().stores().getOpenChatroom()!=null){

            Friend defriend = (Friend) DependencyRegistry.getInstance().maptalk().getMapAllFriends().get(DependencyRegistry.getInstance().stores().getOpenChatroom().chatid);


            if(defriend!=null&&defriend.name!=null){
                String defriendname=defriend.name;
                String globalfriendname=getResources().getString(R.string.Everybody);

                String title=getResources().getString(R.string.chat_with)+" "+defriendname;
                // A friend whose name equals the localized Everybody string gets the chat_with_all
                // title in place of chat_with plus the name.
                if(defriendname.equals(globalfriendname)){
                    title=getResources().getString(R.string.chat_with_all);
                }
        	    Toolbar chatToolbar = (Toolbar) findViewById(R.id.mytoolbar);
        	    if (chatToolbar != null) {
                    chatToolbar.setTitle(title);
                }
            }
        }

        runOnUiThread(() -> {
            presenter.fillTableWithMessagesFromOpenedChatroom();
            listAdapter.notifyDataSetChanged();
        });

        // Selecting index count - 1 scrolls to the newest message; with no messages this is -1.
        chatList.setSelection(listAdapter.getCount() - 1);

        // The same scroll to the end is repeated 1000 ms later on the UI thread.
        handler.postDelayed(() ->
            runOnUiThread(this::jumpToEndOfList),1000);

        DependencyRegistry.getInstance().chatroom().setReadFlagForNewsInOpenedRoom();

        registerTextField();

        // Shows the toolbar 160 ms after resume.
        handler.postDelayed(showToolbar, 160);


    }

    /**
     * Shows the send menu item only when the input holds text: for "" the length is 0 and it is
     * hidden, for "a" it is shown. Relies on setup having inflated R.menu.chat_menu first.
     */
    private void toggleSendButton() {
        Toolbar chatToolbar = (Toolbar) findViewById(R.id.mytoolbar);
        MenuItem sendButton = chatToolbar.getMenu().findItem(R.id.icSendButton);
        TextEditImpl myText = (TextEditImpl)findViewById(R.id.etVoiceInput);
        boolean isVisible = myText.getText().length()>0;
        sendButton.setVisible(isVisible);
    }

    /**
     * helper to register the edittext for the custom keyboard
     */
    private void registerTextField() {
        Timber.d("MessengerActivity :: registerTextField");
        final TextEditImpl myText = (TextEditImpl)findViewById(R.id.etVoiceInput);
        // Toolbar hiding only applies in landscape with the custom keyboard enabled; otherwise all
        // three callbacks leave the toolbar alone. The value is fixed when the field is
        // registered, so a rotation takes effect at the next registerTextField call.
        final boolean handleToolBar = (SystemTools.isLandscape()) && (DependencyRegistry.getInstance().vars().isUseCustomKeyboard());
        ((MainActivity)getParent()).registerEditText(myText,
                        1,
                        () -> {
                            // The first callback given to registerEditText brings the toolbar back
                            // after 160 ms, hides the custom keyboard, unfocuses the field and
                            // sends the current text.
                            if(handleToolBar) {
                                handler.removeCallbacks(hideToolbar);
                                handler.removeCallbacks(showToolbar);
                                handler.postDelayed(showToolbar, 160);
                            }
                            if (myText!=null){
                                ((MainActivity)getParent()).hideCustomKeyboard();
                                myText.unFocus();
                            }
                            sendChatMessage();

                        },
                        true,
                        DependencyRegistry.getInstance().vars().isUseCustomKeyboard(),
                        (v, hasFocus) -> {
                            // Gaining focus hides the toolbar at once; either way it is shown
                            // again 3000 ms after the last focus change.
                            if(handleToolBar){
                                if (hasFocus) {
                                    Toolbar chatToolbar = (Toolbar) findViewById(R.id.mytoolbar);
                                    if (chatToolbar == null) {
                                        return;
                                    }
                                    chatToolbar.setVisibility(View.INVISIBLE);
                                }
                                handler.removeCallbacks(showToolbar);
                                handler.removeCallbacks(hideToolbar);
                                handler.postDelayed(showToolbar, 3000);
                            }
                        },
                        (v, keyCode, e) -> {
                                Timber.d("MessengerActivity :: onKeyListener :: handleToolBar: %s", handleToolBar);
                                // Both pending runnables are cleared first, so only the last key
                                // counts. Example: a key at t=0 schedules hide at 160 ms and show
                                // at 3000 ms; a second key at t=1000 cancels those and schedules
                                // hide at 1160 ms and show at 4000 ms.
                                if (handleToolBar) {
                                    handler.removeCallbacks(showToolbar);
                                    handler.removeCallbacks(hideToolbar);
                                    if (keyCode != Keyboard.KEYCODE_CANCEL) {
                                        handler.postDelayed(hideToolbar, 160);
                                    }
                                    if (keyCode != Keyboard.KEYCODE_CANCEL) {
                                        handler.postDelayed(showToolbar, 3000);
                                    }
                                    // KEYCODE_CANCEL does not hide the toolbar and shows it again
                                    // after 160 ms.
                                    if (keyCode == Keyboard.KEYCODE_CANCEL) {
                                        handler.postDelayed(showToolbar, 160);
                                    }
                                }
                                // Returning false leaves the key event unconsumed, so the field
                                // still handles it normally.
                                return false;
                        }
                );
    }

    /**
     * Called after the Activity.onPause();
     */
    @Override
    public void afterPause() {
        // This local voiceTab shadows the inherited field of the same name that afterResume uses.
        MyVoiceInputEditText voiceTab = (MyVoiceInputEditText) findViewById(R.id.voiceInput);
        if (voiceTab != null) {
            TextEditImpl myText = (TextEditImpl)voiceTab.findViewById(R.id.etVoiceInput);
            myText.unFocus();
            voiceTab.onPause();
        }
        // The open room is marked read before counting, so its own messages do not keep the chat
        // icon yellow.
        DependencyRegistry.getInstance().chatroom().setReadFlagForNewsInOpenedRoom();
        /* there are still some unread messages? */

        if(chatRooms!=null&&chatRooms.size()>0){
            boolean isFlagUnreadMessageExists=false;
            for(int i=0;i<chatRooms.size();i++) {
                ChatroomData chatroomData = chatRooms.get(i);
                ChatStore chatroomx = DependencyRegistry.getInstance().chatroom().getChatroomWithDriverId(chatroomData.getDriverid());
                if(DependencyRegistry.getInstance().chatroom().numberOfUnreadMessages(chatroomx)>0) isFlagUnreadMessageExists=true;
            }
            if(!isFlagUnreadMessageExists) MainActivity.chatIconYellow = false;
        }

        // When common maptalk features are off, the icon flag is cleared whatever the unread
        // count.
        if(!Maptalk.flagAllowCommonMaptalkFeatures) MainActivity.chatIconYellow = false;
        // Clearing the selected friend when leaving the screen means the next chat opens without a
        // leftover selection.
        DependencyRegistry.getInstance().maptalk().setSelectedFriend(null);
    }

    /**
     * Called after the Activity.onDestroy();
     */
    @Override
    public void afterDestroy() {
        // Chat-Receiver abmelden
        if (mUpdateChatReceiver != null) {
            this.getApplicationContext()
                    .unregisterReceiver(mUpdateChatReceiver);
        }
        // messages-receiver abmelden
        if (mDeleteMessagesReceiver != null) {
            this.getApplicationContext()
                    .unregisterReceiver(mDeleteMessagesReceiver);
        }
    }



    // Nachrichten-Liste loeschen -----------------------------------------------------
    public void clearAllChatMessages() {
        // The presenter drops its messages, so after the refresh getCount is 0 and the list is
        // scrolled to the top.
        presenter.clearAllMessages();
        listAdapter.notifyDataSetChanged();
        chatList.setSelection(0);
    }

    // send the message -----------------------------------------------------
    public void sendChatMessage() {
        TextEditImpl messagebox = (TextEditImpl)findViewById(R.id.etVoiceInput);
        String text = messagebox.getText().toString();
        // Empty text is neither stored nor sent, but the field is still cleared below.
        if (text.length() > 0) {
            // The message is added to the local list and shown before it is sent to the receiver,
            // so it appears even while sending is still in progress.
            presenter.addMessageToOwnChatroom(text);
            listAdapter.notifyDataSetChanged();
            chatList.setSelection(listAdapter.getCount() - 1);
            presenter.sendMessageToReceiver(text);

        }
        // Clearing the field fires the text watcher, which hides the send menu item again.
        messagebox.setText("");
    }

    /**
     * Update Chats, triggered by intent com.elledor.taxibutton.intent.action.UPDATECHAT
     */
    public void updateChat() {
        // Reloads the opened chatroom into the presenter's buffer, refreshes the list and scrolls
        // to the newest message.
        presenter.fillTableWithMessagesFromOpenedChatroom();
        listAdapter.notifyDataSetChanged();
        chatList.setSelection(listAdapter.getCount() - 1);

        // Only when the router reports screen 15 as current is chatIconYellow cleared, since the
        // new messages are then on screen.
        if(DependencyRegistry.getInstance().router().getCurrentScreen() == 15){
            MainActivity.chatIconYellow = (false);
        }
    }

    /**
     * Opens the text presets window
     */
    public void openTextpresets() {
        Intent intent = new Intent(this, ChooseWindowActivity.class);
        // Request code 110 is the value onActivityResult checks to recognise the returned preset.
        intent.putExtra("ContentMode",3);
        startActivityForResult(intent, 110);
    }


    public void jumpToEndOfList() {
        chatList.setSelection(listAdapter.getCount() - 1);
    }

    /**
     * the listview adapter for the creation of the chatbox contents
     */
    public class ChatListAdapter extends BaseAdapter {

        /**
         * The count comes straight from the presenter, so every notifyDataSetChanged reflects its
         * current buffer.
         */
        public int getCount() {
            if(presenter!=null) return presenter.getNumberOfMessages();
            else
                return 0;
        }

        /**
         * Returns the position itself; rows are built from presenter.getMessage, not from getItem.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * generate a list of tiles - each containing a chatbox-message as its content.
         *
         * the messages are provided through the presenter's getMessage(int pos), which returns the
         * messages from the presenter's local buffer.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and the layout is chosen again each time
            // from the message.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ChatStore.Chatmessage currentMessage = presenter.getMessage(position);
            if ((currentMessage!=null)&&(currentMessage.driverid != null)) {
                // Messages whose driverid equals "-2" use the ownnachricht layout; every other
                // driverid, and a null driverid, uses fremdenachricht.
                if (currentMessage.driverid.equals("-2")) {
                    return makeMessageView(inflater, currentMessage, R.layout.ownnachricht);
                } else {
                    return makeMessageView(inflater, currentMessage, R.layout.fremdenachricht);
                }
            }
            return makeMessageView(inflater, currentMessage, R.layout.fremdenachricht);
        }
    }


    private View makeMessageView(LayoutInflater inflater, ChatStore.Chatmessage currentMessage, int ownnachricht) {
        // Inflated without a parent; the row views are then filled from the message.
        View view = inflater.inflate(ownnachricht, null);
        TextView date = (TextView) view.findViewById(R.id.fndatum);
        TextView text = (TextView) view.findViewById(R.id.fntext);
        // A missing view or a null field leaves that part of the row at its layout default text.
        if ((date != null) && (currentMessage.date != null)) {
            date.setText(ParseTools.convertDateToChatmessageFormat(currentMessage.date));
        }
        if ((text != null) && (currentMessage.text != null)) {
            text.setText(currentMessage.text);
        }
        return view;
    }

    /**
     * onClick for the btnTextpreset button in the main view
     */
    private void onClick(View v) {
        openTextpresets();
    }


    /**
     * Input-Feld mit einem der Text-Presets fuellen
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only the preset window's result (request 110, RESULT_OK) carrying a non-null
        // messagetext extra.
        if ((requestCode == 110) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            final String result = data.getStringExtra("messagetext");
            if (result != null) {
                TextEditImpl focusView = (TextEditImpl)findViewById(R.id.etVoiceInput);
                if (focusView!=null)
                {
                    ((TextEditImpl)findViewById(R.id.etVoiceInput)).focusAndShowKeyboard();
                    // The preset is appended after any text already typed, followed by a space, so
                    // a second preset does not run into the first.
                    focusView.append(result + " ");
                }
            }
        }
    }


    /**
     * manage hardware keys
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it switches to screen 19 when auto mode is on and to screen 3
        // otherwise; all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!DependencyRegistry.getInstance().vars().getAutoModeFlag()){
                DependencyRegistry.getInstance().router().switchTo(3);
            } else {
                DependencyRegistry.getInstance().router().switchTo(19);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
