/*
 * Shows the chat for the job currently displayed and lets the driver send replies. setup builds
 * the list, its adapter and a broadcast receiver. Each resume looks up the job by the token held
 * for the small detail view, and updateChat rebuilds alleNachrichten from the main presenter's
 * per-token message lists, which the adapter draws as own or other bubbles. Incoming broadcasts
 * repeat that refresh on the UI thread and scroll to the newest row. Outgoing text comes from the
 * edit field's done button or from a preset chosen in a separate window, and is sent through the
 * rest dependency.
 */
package com.elledor.mytaxidriver.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.ChooseWindow.ChooseWindowActivity;
import com.elledor.mytaxidriver.activities.main.IDoneButtonListener;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.activities.uielements.MyVoiceInputEditText;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatStore.Chatmessage;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.Job;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

public class ClientMessengerActivity extends AutoBaseActivity{
    /**
     * Used only to delay the final scroll in afterResume by 500 ms.
     */
    public final Handler handler = new Handler();
    /**
     * Rows backing the adapter; they are cleared and refilled in place on every updateChat, so the
     * adapter keeps reading the same list instance.
     */
    public ArrayList<Chatmessage> alleNachrichten;

    private ListView chatliste;
    private ClientMessengerActivity.ChatListAdapter mListAdapter;
    private Job displayedJob = null;
    /**
     * Token of the job seen by the previous updateChat; a different token means the rows belong to
     * another job and are redrawn without a sound.
     */
    private String lastUpdatedJobToken = null;
    /**
     * Message count after the previous updateChat; it starts at -1, below any real list size.
     */
    private int lastNumberOfMessages = -1;

    /**
     * Inflates the layout, keeps the screen on, wires the adapter and registers the update
     * receiver on the application context; afterDestroy undoes that registration, so the two must
     * stay paired. The preset button may be absent from the layout, while the toolbar is assumed
     * present.
     */
    @Override
    public void setup(){
        setContentView(R.layout.clientmessenger);
        mLayoutIdentifier=R.id.relMessenger;
        //Display Always On (activity)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        alleNachrichten=new ArrayList<Chatmessage>();
        chatliste = (ListView) findViewById(R.id.lvChatliste);
        mListAdapter=new ChatListAdapter();
        chatliste.setAdapter(mListAdapter);
        // Only this action triggers a refresh, and RECEIVER_NOT_EXPORTED limits the senders to
        // this app.
        IntentFilter broadcastsFilter = new IntentFilter("com.elledor.taxibutton.intent.action.UPDATECLIENTCHAT");
        ContextCompat.registerReceiver(getApplicationContext(), mUpdateChatReceiver, broadcastsFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        Button btnTextpreset=(Button)findViewById(R.id.btnTextpreset);
        if (btnTextpreset != null) {
            btnTextpreset.setOnClickListener((View v)-> openTextpresets());
        }

        Toolbar toolbar = findViewById(R.id.mytoolbar);
        toolbar.setTitle(getResources().getString(R.string.chat_with));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24px);
        toolbar.setNavigationOnClickListener((View v) -> ClosePage());
    }
    /**
     * Posts the rebuild and the scroll to the UI thread, where the adapter reads alleNachrichten.
     * When the list is empty, the selection index passed is -1.
     */
    public BroadcastReceiver mUpdateChatReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(final Context context, Intent intent){
            ClientMessengerActivity.this.runOnUiThread(()-> {
                updateChat();
                chatliste.setSelection(mListAdapter.getCount()-1);
            });
        }
    };
    /**
     * Opens the preset chooser with request code 110; onActivityResult matches that code to insert
     * the chosen text.
     */
    public void openTextpresets(){
        Intent i=new Intent(this,ChooseWindowActivity.class);
        i.putExtra("ContentMode", 3);
        startActivityForResult(i,110);
    }
    /**
     * The token for the small detail view selects the job, and the customer's name, when known, is
     * added to the toolbar title. The chat is then rebuilt, the edit field is registered with the
     * parent's keyboard handling, and the list is scrolled to the last row now and again 500 ms
     * later.
     */
    @Override
    public void afterResume(){
        MyVoiceInputEditText customEdit = (MyVoiceInputEditText)findViewById(R.id.voiceInput);
        if (customEdit != null) customEdit.onResume(this);

        final MainActivity mainActivity = ((MainActivity)getParent());
        getRouter().addScreenToHistory(51);
        String currentToken = DependencyRegistry.getInstance().jobs().getDisplayedTokenForSmallDetail();
        // Null when no job matches the token; the title then uses the generic text, and the list
        // stays empty.
        displayedJob = DependencyRegistry.getInstance().jobs().findJobWithToken(currentToken);

        Toolbar toolbar = findViewById(R.id.mytoolbar);
        if (toolbar != null) {
            if (displayedJob != null && displayedJob.customer != null && displayedJob.customer.name != null) {
                toolbar.setTitle(String.format("%s %s", getResources().getString(R.string.chat_with), displayedJob.customer.name));
            } else {
                toolbar.setTitle(getResources().getString(R.string.chat_with_customer));
            }
        }
        runOnUiThread(()->updateChat());
        registerTextField();
        chatliste.setSelection(mListAdapter.getCount() - 1);
        handler.postDelayed(()->runOnUiThread(()->showEndOfList()), 500);
    }

    /**
     * Hands the edit field to the parent MainActivity, and the cast requires this activity to be
     * hosted there. Pressing done hides the custom keyboard, drops focus and sends the typed text.
     */
    private void registerTextField() {
        Timber.d("ClientMessengerActivity :: registerTextField");

        final TextEditImpl etVoiceInput = (TextEditImpl)findViewById(R.id.etVoiceInput);
        ((MainActivity)getParent()).registerEditText(etVoiceInput, 1, new IDoneButtonListener() {
            @Override
            public void doneButtonPressed() {
                ((MainActivity) getParent()).hideCustomKeyboard();
                if (etVoiceInput != null) etVoiceInput.unFocus();
                nachrichtSenden();
            }
        }, true, getVars().isUseCustomKeyboard(), null, null);
    }

    /**
     * Drops focus from the inner edit field before pausing the voice input view; the inner field
     * is assumed present whenever the outer view is.
     */
    @Override
    public void afterPause(){
        MyVoiceInputEditText customEdit=(MyVoiceInputEditText)findViewById(R.id.voiceInput);
        if (customEdit != null) {
            final TextEditImpl etVoiceInput = customEdit.findViewById(R.id.etVoiceInput);
            etVoiceInput.unFocus();
            customEdit.onPause();
        }
    }

    /**
     * Unregisters from the same application context that setup registered with.
     */
    @Override
    public void afterDestroy(){
        if(mUpdateChatReceiver != null) getApplicationContext().unregisterReceiver(mUpdateChatReceiver);
    }
    /**
     * Sends the typed text for displayedJob and then clears the field; empty text is not sent, but
     * the field is still cleared.
     */
    public void nachrichtSenden(){
        TextEditImpl messageInput = (TextEditImpl)findViewById(R.id.etVoiceInput);
        String message=messageInput.getText().toString();
        if(message.length()>0) {
            //Handle new chat message
            if (DependencyRegistry.getInstance().rest() != null) DependencyRegistry.getInstance().rest().doIssueClientMessage(this, displayedJob, message);
            // With the stored count raised by one, a list that grows by exactly one matches it in
            // updateChat, so no incoming-message sound plays for that change.
            lastNumberOfMessages++;
        }
        messageInput.setText("");
    }

    /**
     * Rebuilds the rows, then decides whether to redraw. A new job token always redraws silently;
     * for the same job, a changed count redraws and plays the chat sound if MainActivity is
     * running or paused. Example: stored count 3 and now 4 rows on the same token gives sound and
     * redraw, while 3 rows gives neither. Token and count are stored last, so the next call
     * compares against this one.
     */
    public void updateChat(){
        fillTableWithMessagesFromOpenedChatroom();
        if (displayedJob != null) {
            if (!displayedJob.token.equals(lastUpdatedJobToken)){
                this.mListAdapter.notifyDataSetChanged();
            }else{
                //If Client has a new Message
                if(alleNachrichten!=null && lastNumberOfMessages != alleNachrichten.size()){
                    // play a sound for the incoming new message and update the list view
                    if(MainActivity.mainActivityIsRunning || MainActivity.paused) DependencyRegistry.getInstance().sounds().playSound(R.raw.chatsuccess);
                    this.mListAdapter.notifyDataSetChanged();
                }
            }
        }
        if (displayedJob != null) lastUpdatedJobToken = displayedJob.token;
        if (alleNachrichten != null) lastNumberOfMessages = alleNachrichten.size();
    }

    /**
     * Turns each ClientMessage under displayedJob's token into a Chatmessage, in list order. With
     * no job, no token or no list for it, alleNachrichten stays empty after the clear.
     */
    public void fillTableWithMessagesFromOpenedChatroom(){
        alleNachrichten.clear();
        if (displayedJob != null && displayedJob.token != null) {
            String driverid;
            final MainActivity mainActivity = ((MainActivity) getParent());
            final ArrayList<ClientMessage> messages = DependencyRegistry.getInstance().getMainPresenter().dicClientMessages.get(displayedJob.token);
            if (messages != null && messages.size() > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    ClientMessage currentMessage = (ClientMessage) messages.get(i);
                    Chatmessage currentChatmessage = new Chatmessage();
                    currentChatmessage.text = currentMessage.text;
                    driverid = "0";
                    // Messages with direction 0 are marked with driverid "-2"
                    if (currentMessage.dir == 0) driverid = "-2";
                    currentChatmessage.driverid = driverid;
                    //The driverID value is used for the string comparison in the getView method of the ChatListAdapter
                    long timestamp = ((long) currentMessage.time) * 1000L;
                    Timber.d("Timestamp: " + timestamp);
                    Date date = new Date(timestamp);
                    currentChatmessage.date = date;
                    // Every row gets index 0 and flag 1.
                    currentChatmessage.index = 0;
                    currentChatmessage.flag = 1;
                    alleNachrichten.add(currentChatmessage);
                }
            }
        }
    }
    public void showEndOfList(){
        chatliste.setSelection(mListAdapter.getCount()-1);
    }
    /**
     * Accepts only a successful result for request 110 that carries a messagetext extra. The text
     * is appended with a trailing space after anything already typed, and the field is focused
     * with the keyboard shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 110 && resultCode == Activity.RESULT_OK && intent != null) {
            String message=intent.getStringExtra("messagetext");
            if(message!=null){
                TextEditImpl messageInput = (TextEditImpl)findViewById(R.id.etVoiceInput);
                if(messageInput!=null){
                    TextEditImpl etVoiceInput = (TextEditImpl)findViewById(R.id.etVoiceInput);
                    etVoiceInput.focusAndShowKeyboard();
                    messageInput.append(message + " ");
                }
            }
        }
    }
    /**
     * Back leaves the chat through the router instead of finishing the activity, and the key is
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ClosePage();
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }
    /**
     * Goes to the same router target as the toolbar's back arrow.
     */
    private void ClosePage(){
        getRouter().switchTo(44);
    }

    //ADAPTER CLASS
    public class ChatListAdapter extends BaseAdapter {
        /**
         * Row count reads alleNachrichten directly, so it changes as soon as the list is refilled,
         * even before notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return alleNachrichten.size();
        }
        /**
         * Returns the position itself, not the message; getView reads alleNachrichten by position.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Inflates a new row for each call from one of two layouts, chosen by driverid, then fills
         * in date and text. A null date leaves the layout's date text unchanged, and a null text
         * leaves the message text unchanged.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Chatmessage currentChatmessage=alleNachrichten.get(position);
            View item;

            //driverid "-2" selects the own message view, anything else the 'other' one
            if(currentChatmessage!=null && currentChatmessage.driverid!=null && currentChatmessage.driverid.equals("-2")){
                item = inflater.inflate(R.layout.ownnachricht, null);
                TextView artefact=item.findViewById(R.id.fndatum);
                TextView messagetext=item.findViewById(R.id.fntext);
                if(artefact!=null && currentChatmessage.date!=null){
                    // Builds "day.month. hour:minute" with two digits in each part; 3 January at
                    // 9:05 gives "03.01. 09:05". Calendar months count from 0, hence the +1. The
                    // "--:--" value stays only if the formatting throws.
                    String dateTime="--:--";
                    Date dd=currentChatmessage.date;
                    if(dd!=null){
                        try{
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(dd);
                            int h=cal.get(Calendar.HOUR_OF_DAY);
                            int m=cal.get(Calendar.MINUTE);
                            int d=cal.get(Calendar.DAY_OF_MONTH);
                            int mon=cal.get(Calendar.MONTH)+1;
                            if(m<10){
                                if(h<10){
                                    dateTime=new String("0"+h+":0"+m);
                                }else{
                                    dateTime=new String(h+":0"+m);
                                }
                            }else{
                                if(h<10){
                                    dateTime=new String("0"+h+":"+m);
                                }else{
                                    dateTime=new String(h+":"+m);
                                }
                            }
                            String tag=new String(""+d);
                            if(d<10){
                                tag=new String("0"+d);
                            }
                            if(mon<10){
                                tag=tag+".0"+mon+". ";
                            }else{
                                tag=tag+"."+mon+". ";
                            }
                            dateTime=(tag+dateTime);
                        }catch(Exception e){

                        }
                    }
                    artefact.setText(dateTime);
                }
                if(messagetext!=null && currentChatmessage.text!=null){
                    messagetext.setText(currentChatmessage.text);
                }
            }else{
                // Fills the other-party layout the same way as the own-message branch, with an
                // identical date format.
                item = inflater.inflate(R.layout.fremdenachricht, null);
                TextView artefact=item.findViewById(R.id.fndatum);
                TextView messagetext=item.findViewById(R.id.fntext);
                if(artefact!=null && currentChatmessage.date!=null){
                    String dateTime="--:--";
                    Date dd=currentChatmessage.date;
                    if(dd!=null){
                        try{
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(dd);
                            int h=cal.get(Calendar.HOUR_OF_DAY);
                            int m=cal.get(Calendar.MINUTE);
                            int d=cal.get(Calendar.DAY_OF_MONTH);
                            int mon=cal.get(Calendar.MONTH)+1;
                            if(m<10){
                                if(h<10){
                                    dateTime=new String("0"+h+":0"+m);
                                }else{
                                    dateTime=new String(h+":0"+m);
                                }
                            }else{
                                if(h<10){
                                    dateTime=new String("0"+h+":"+m);
                                }else{
                                    dateTime=new String(h+":"+m);
                                }
                            }
                            String tag=new String(""+d);
                            if(d<10){
                                tag=new String("0"+d);
                            }
                            if(mon<10){
                                tag=tag+".0"+mon+". ";
                            }else{
                                tag=tag+"."+mon+". ";
                            }
                            dateTime=(tag+dateTime);
                        }catch(Exception e){
                        }
                    }
                    artefact.setText(dateTime);
                }
                if(messagetext!=null && currentChatmessage.text!=null){
                    messagetext.setText(currentChatmessage.text);
                }
            }

            return item;
        }
    }
}
