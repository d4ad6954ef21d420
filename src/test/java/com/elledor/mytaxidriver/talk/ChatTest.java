package com.elledor.mytaxidriver.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.ClientMessengerActivity;
import com.elledor.mytaxidriver.activities.chatting.chatroom.ChatroomActivity;
import com.elledor.mytaxidriver.activities.chatting.messenger.MessengerActivity;
import com.elledor.mytaxidriver.activities.metro.AutoJobs.AutoJobsActivity;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.AutoMultistopActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;
import java.util.Set;

import dispatchserver.Received;

/** Chatting with colleagues and the dispatcher (driver/message[/receiver], answers by polling) and with a job's customer. */
public class ChatTest extends TalkApp {

    @Test
    public void chatWithColleaguesDispatcherAndCustomer() {
        // anna still has J1002 from a former session; the dispatcher allows the customer chat for it
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putStringSet("jobtokens", Set.of("J1002")).commit();
        JsonObject data2 = new JsonObject();
        data2.addProperty("free10", "1");
        server.job("J1002").add("data2", data2);
        startOnMap();

        // the chat tiles [21]: Ben's opens the messenger with him; typed text goes out with the keyboard's done key
        Activity autoChat = switchTo(21);
        // Finds Ben's tile by its label and clicks the tile's image.
        click(cell(autoChat, R.id.txtAuto1, "Ben Oltmann", R.id.imgKachel1));
        assertTrue(screen() instanceof MessengerActivity);
        send("Bin am Hauptbahnhof");
        waitFor("the message", () -> server.last("driver/message") != null);
        Received sent = server.last("driver/message");
        // A chat with a colleague goes to driver/message/<receiver>; a reply to the dispatcher
        // goes to bare driver/message.
        assertEquals("driver/message/18", sent.path);
        assertEquals("Bin am Hauptbahnhof", sent.field("userdata"));
        // Ben answers, the dispatcher writes to everybody: polling delivers both
        server.message("18", "17", "Komme gleich");
        server.message("-1", "-3", "Stau auf der A7");
        poll2();
        waitFor("Ben's answer in the open chat", () -> rowTexts(chat(), R.id.fntext).contains("Komme gleich"));
        // Own message first, then the answer, in the order sent.
        assertEquals(List.of("Bin am Hauptbahnhof", "Komme gleich"), rowTexts(chat(), R.id.fntext));

        // the chat rooms [16]: the dispatcher's room; opened, the driver answers the dispatcher
        ChatroomActivity rooms = (ChatroomActivity) switchTo(16);
        click(row(rooms.findViewById(R.id.lvChatrooms), R.id.chatText1, "Zentrale").findViewById(R.id.btnChooseChatroom));
        assertTrue(screen() instanceof MessengerActivity);
        assertEquals(List.of("Stau auf der A7"), rowTexts(chat(), R.id.fntext));
        send("Danke");
        waitFor("the answer to the dispatcher", () -> "Danke".equals(server.last("driver/message").field("userdata")));
        assertEquals("driver/message", server.last("driver/message").path);

        // the customer of J1002: the job screen's chat button opens ClientMessengerActivity [51]
        View jobsTab = null;
        for (View v : views(switchTo(3).getWindow().getDecorView())) {
            // The visible "Aufträge" label's parent is the tab to press.
            if (v instanceof TextView && v.isShown() && "Aufträge".contentEquals(((TextView) v).getText())) jobsTab = (View) v.getParent();
        }
        for (View v : views(jobsTab)) {
            if (v instanceof android.widget.Button) {
                // The tab's buttons are pressed by touch events, DOWN then UP, not by
                // performClick.
                touch(v, MotionEvent.ACTION_DOWN);
                touch(v, MotionEvent.ACTION_UP);
            }
        }
        idle();
        click(((AutoJobsActivity) screen()).findViewById(R.id.btnAutoJob));
        View chatButton = ((AutoMultistopActivity) screen()).findViewById(R.id.btnClientChat);
        // Visible because of data2.free10 on J1002.
        assertEquals(View.VISIBLE, chatButton.getVisibility());
        click(chatButton);
        assertTrue(screen() instanceof ClientMessengerActivity);
        send("Bin in 5 Minuten da");
        // Customer messages go out as job/<id> with action clientmessage, not through
        // driver/message.
        waitFor("the client message", () -> server.requests().stream().anyMatch(r -> r.path.equals("job/J1002") && "clientmessage".equals(r.field("action"))));
        server.clientMessage("J1002", "Danke, ich warte vor der Tür");
        poll2();
        waitFor("the customer's answer", () -> rowTexts(chat(), R.id.fntext).contains("Danke, ich warte vor der Tür"));
        assertEquals(List.of("Bin in 5 Minuten da", "Danke, ich warte vor der Tür"), rowTexts(chat(), R.id.fntext));
    }

    private AdapterView<?> chat() {
        return screen().findViewById(R.id.lvChatliste);
    }

    /** types into the screen's input and presses the keyboard's done key */
    private void send(String text) {
        TextView input = screen().findViewById(R.id.etVoiceInput);
        input.setText(text);
        // The done key sends the text; no send button is pressed.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }
}
