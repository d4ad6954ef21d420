/*
 * Keeps per-contact chat histories as JSON files in app-private storage, and keeps one of them
 * loaded as the open chatroom held by the shared stores object in DependencyRegistry. Opening a
 * room installs a fresh open store and copies the saved file's messages into it. Incoming server
 * messages go either into that open store, which is written back to its file after each change, or
 * straight into the sender's file. A separate repository list records which rooms exist and under
 * what display name. Deleting a room removes its list entry and overwrites its file with an empty
 * history.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatStore;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatroomData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatroomRepository;
import com.elledor.mytaxidriver.modelLayer.networkLayer.ServerCall;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Chatroom extends CommonDeps implements IChatroom {
    //** The chatroomManager can handle multiple chat rooms

    private ChatroomRepository chatroomsRepository;

    private ArrayList<Store.Message> allMessages = new ArrayList<>();
    private boolean newsFlag = false;

    /**
     * One Gson instance serves both reading and writing of every chat file.
     */
    private Gson gson = new Gson();

    public Chatroom(Activity activity) {
        chatroomsRepository = new ChatroomRepository(activity);
    }

    public Chatroom() {
    }

    /**
     * Loads the room for the friend selected in maptalk. A fresh open store with the friend's id
     * and an empty list is installed first, then any messages from the saved file are copied into
     * it. With no selected friend nothing happens.
     */
    public void openChatroom() {
        if (DependencyRegistry.getInstance().maptalk().selectedFriend() != null) {
            //** get the chatroom for the selected friend
            String saveFilename = getChatStoreFilename(DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
            ChatStore chatstore = null;

            try {
                DependencyRegistry.getInstance().stores().setOpenChatroom(new ChatStore());

                DependencyRegistry.getInstance().stores().getOpenChatroom().chatid = new String("" + DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
                DependencyRegistry.getInstance().stores().getOpenChatroom().messages = new ArrayList<ChatStore.Chatmessage>();

                // A missing or unreadable file yields null here rather than throwing, which leads
                // to the creation branch below.
                chatstore = readChatStoreFromFile(saveFilename);

                if (chatstore != null && chatstore.messages.size() > 0) {
                    for (int i = 0; i < chatstore.messages.size(); i++) {
                        DependencyRegistry.getInstance().stores().getOpenChatroom().messages.add(chatstore.messages.get(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // No saved file was read, so the open store is replaced by a new empty one and written
            // at once, so that the file exists for later reads.
            if (chatstore == null) {
                //** create a new chatroom
                chatstore = new ChatStore();

                chatstore.chatid = "" + DependencyRegistry.getInstance().maptalk().selectedFriend().driverid;
                chatstore.messages = new ArrayList<ChatStore.Chatmessage>();

                DependencyRegistry.getInstance().stores().setOpenChatroom(chatstore);
                doStoreOpenedChatroom();
            }

            //** add to saved chat rooms
            addChatroomToSavedChatroomList(chatstore, DependencyRegistry.getInstance().maptalk().selectedFriend().name);
        }
    }

    /**
     * File names pair the other party's id with the active driver's id, so each signed-in driver
     * keeps separate histories. Example: other party 17 and active id 42 give chat17_42.json.
     */
    private String getChatStoreFilename(String driverIdOfOtherGuy) {
        String filename = "chat" + driverIdOfOtherGuy + "_" + getDriver().getActiveIdString() + ".json";
        return filename;
    }

    /**
     * Reads the file line by line, joins the lines without separators and parses the result with
     * Gson. Any failure, including a missing file or malformed JSON, is printed and null is
     * returned.
     */
    private ChatStore readChatStoreFromFile(String fileName) {
        ChatStore chatstore = null;
        FileInputStream fis;

        try {
            fis = getContext().openFileInput(fileName);

            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder builder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            fis.close();

            String loadstring = builder.toString();

            chatstore = gson.fromJson(loadstring, ChatStore.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return chatstore;
    }

    /**
     * Writes the store as JSON and replaces any previous content, because MODE_PRIVATE truncates
     * the file. Write errors are printed and swallowed, so callers get no signal of failure.
     */
    private void saveChatStoreToJsonFile(ChatStore chatstore, String fileName) {
        FileOutputStream fos;

        if (chatstore.messages != null || chatstore.messages.size() > 0) {
            try {
                fos = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);

                String jsonstring = gson.toJson(chatstore);

                fos.write(jsonstring.getBytes());
                fos.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same loading steps as openChatroom, but for an explicit id. It neither creates a file when
     * none exists nor registers the room in the saved list, so with no file the open room stays an
     * empty store for that id.
     */
    public void openChatroomWithDriverId(String driverid) {
        String saveFilename = getChatStoreFilename(driverid);
        ChatStore chatstore = null;

        try {
            DependencyRegistry.getInstance().stores().setOpenChatroom(new ChatStore());

            DependencyRegistry.getInstance().stores().getOpenChatroom().chatid = "" + driverid;
            DependencyRegistry.getInstance().stores().getOpenChatroom().messages = new ArrayList<ChatStore.Chatmessage>();

            chatstore = readChatStoreFromFile(saveFilename);

            if (chatstore != null && chatstore.messages.size() > 0) {
                for (int i = 0; i < chatstore.messages.size(); i++) {
                    DependencyRegistry.getInstance().stores().getOpenChatroom().messages.add(chatstore.messages.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads straight from disk, so it reflects the last save rather than unsaved changes to the
     * open room. Returns null when no readable file exists.
     */
    public ChatStore getChatroomWithDriverId(String driverid) {
        return readChatStoreFromFile(getChatStoreFilename(driverid));
    }

    /**
     * Counts messages whose flag is 0 and caches the count in chats.unreadMessages. Example: flags
     * 0, 1, 0 give 2. For a null store or a missing or empty list it returns 0 and leaves
     * unreadMessages as it was.
     */
    public int numberOfUnreadMessages(ChatStore chats) {
        int ii = 0;
        if (chats != null &&
                chats.messages != null &&
                chats.messages.size() > 0) {
            for (int i = 0; i < chats.messages.size(); i++) {
                if (chats.messages.get(i).flag == 0) {
                    ii++;
                }
            }
            chats.unreadMessages = ii;
        }
        return ii;
    }

    @Override
    public void reloadChatrooms() {
        DependencyRegistry.getInstance().stores().reloadStore(getContext());
    }

    /**
     * Sets flag to 1 on every message of the open room, which numberOfUnreadMessages then no
     * longer counts, and saves the room. doStoreOpenedChatroom skips the save when no room is
     * open.
     */
    public void setReadFlagForNewsInOpenedRoom() {
        if (DependencyRegistry.getInstance().stores().getOpenChatroom() != null) {
            if (DependencyRegistry.getInstance().stores().getOpenChatroom().messages != null &&
                    DependencyRegistry.getInstance().stores().getOpenChatroom().messages.size() > 0) {
                for (int i = 0; i < DependencyRegistry.getInstance().stores().getOpenChatroom().messages.size(); i++) {
                    DependencyRegistry.getInstance().stores().getOpenChatroom().messages.get(i).flag = 1;
                }
            }
        }
        doStoreOpenedChatroom();
    }

    /**
     * Duplicate check by index alone. Text, sender and date are not compared, so two messages with
     * the same index count as the same one.
     */
    private boolean isMessageInChatroom(ChatStore chatroom, ChatStore.Chatmessage newMessage) {
        if (chatroom != null && chatroom.messages != null && chatroom.messages.size() > 0) {
            for (int i = 0; i < chatroom.messages.size(); i++) {
                if (chatroom.messages.get(i).index == newMessage.index) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds a message to the open room unless one with the same index is already there. A message
     * whose driverid is "-2" is added even when its index matches. Each addition is saved to the
     * room's file at once.
     */
    public void addMessageToChatroom(ChatStore.Chatmessage newMessage) {
        if (newMessage != null &&
                newMessage.driverid != null &&
                DependencyRegistry.getInstance().stores().getOpenChatroom() != null &&
                DependencyRegistry.getInstance().stores().getOpenChatroom().messages != null) {

            if (!isMessageInChatroom(DependencyRegistry.getInstance().stores().getOpenChatroom(), newMessage)) {
                DependencyRegistry.getInstance().stores().getOpenChatroom().messages.add(newMessage);
                doStoreOpenedChatroom();
            } else if (newMessage.driverid.equals("-2")) {
                DependencyRegistry.getInstance().stores().getOpenChatroom().messages.add(newMessage);
                doStoreOpenedChatroom();
            }
            // This is set after the save above, so the new date stays in memory until the next
            // save of this room. It is updated even when the message was not added.
            DependencyRegistry.getInstance().stores().getOpenChatroom().latestMessageDate = new Date();
        }
    }

    /**
     * Removes the first saved-list entry with this driver id and closes the open room if it
     * belongs to that id. It then overwrites the room's file with an empty history instead of
     * removing the file.
     */
    public void deleteChatroomForDriverId(String driverid) {
        if (chatroomsRepository.getChatroomList() != null && chatroomsRepository.getChatroomList().size() > 0) {
            for (int i = 0; i < chatroomsRepository.getChatroomList().size(); i++) {
                ChatroomData myChatroom = chatroomsRepository.getChatroomList().get(i);
                if (myChatroom.getDriverid().equals(driverid)) {
                    chatroomsRepository.deleteChatroom(myChatroom);
                    break;
                }
            }
        }

        if (DependencyRegistry.getInstance().stores().getOpenChatroom() != null &&
                DependencyRegistry.getInstance().stores().getOpenChatroom().chatid != null &&
                DependencyRegistry.getInstance().stores().getOpenChatroom().chatid.equals(driverid)) {
            DependencyRegistry.getInstance().stores().setOpenChatroom(null);
        }

        deleteChatroom(driverid);
    }

    /**
     * Writes an empty store under the id's file name. readChatStoreFromFile then returns a store
     * with no messages for this id, not null.
     */
    private void deleteChatroom(String driverid) {
        ChatStore chat = new ChatStore();
        chat.chatid = driverid;
        chat.messages = new ArrayList<ChatStore.Chatmessage>();

        saveChatStoreToJsonFile(chat, getChatStoreFilename(driverid));
    }

    public Store getStore() {
        return DependencyRegistry.getInstance().stores().getStore();
    }

    public void doStoreAppData(String className, String methodName, String sources) {
        DependencyRegistry.getInstance().stores().doStoreAppData(className, methodName, sources);
    }

    /**
     * Saves the open room under the file name derived from its own chatid. Does nothing when no
     * room is open.
     */
    public void doStoreOpenedChatroom() {
        ChatStore temp = DependencyRegistry.getInstance().stores().getOpenChatroom();
        if (temp != null) {
            saveChatStoreToJsonFile(temp, getChatStoreFilename(DependencyRegistry.getInstance().stores().getOpenChatroom().chatid));
        }
    }

    /**
     * For each message in the server response, builds a chat message stamped with the local
     * receipt time, not a server time, then routes it by sender.
     */
    public void useMessageInfoFromServerResponse(ServerCall serverCall) {
        //** iterate through the info from the server

        if (serverCall != null &&
                serverCall.responseData != null &&
                serverCall.responseData.m_Messages != null &&
                serverCall.responseData.m_Messages.size() > 0) {

            for (int i = 0; i < serverCall.responseData.m_Messages.size(); i++) {
                Store.Message messageInfo = serverCall.responseData.m_Messages.get(i);
                ChatStore.Chatmessage newMessage = new ChatStore.Chatmessage();

                //** create the message
                newMessage.date = new Date();
                newMessage.driverid = messageInfo.from;
                newMessage.text = messageInfo.text;
                try {
                    // A numeric id becomes the message index that the duplicate checks compare.
                    newMessage.index = Integer.parseInt(messageInfo.id);
                } catch (Exception e) {
                    // a non-numeric id keeps the default index
                }
                //** if the chatroom is open, add it to the open one, otherwise store it in the sender's chatroom
                if (DependencyRegistry.getInstance().stores().getOpenChatroom() != null &&
                        DependencyRegistry.getInstance().stores().getOpenChatroom().chatid != null &&
                        DependencyRegistry.getInstance().stores().getOpenChatroom().chatid.equals(newMessage.driverid)) {
                    // The sender's room is the open one, so the message goes to memory and file,
                    // and the UPDATECHAT broadcast is sent.
                    addMessageToChatroom(newMessage);
                    getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.UPDATECHAT"));
                } else {
                    // Otherwise the sender's file is updated directly and the open room is left
                    // untouched.
                    putMessageInChatroom(newMessage);
                }

                //** play a tune
                if (getConfig().isChatSoundOn()) {
                    // The sound call and the NEWCHAT broadcast happen once per message. A response
                    // with three messages calls playChatSound three times.
                    DependencyRegistry.getInstance().sounds().playChatSound();
                }

                getContext().sendBroadcast(new Intent("com.elledor.mytaxidriver.intent.action.NEWCHAT"));
            }
        }
    }

    /**
     * Empties rooms in two passes. First, each saved-list entry that still has a readable file
     * goes through the full delete. Then each friend known to maptalk gets its file overwritten
     * with an empty history, which also covers friends without a list entry. A null saved list
     * stops the method before either pass.
     */
    public void deleteAllChatrooms() {
        List<ChatroomData> collection = chatroomsRepository.getChatroomList();
        if (collection == null) {
            return;
        }
        if (collection.size() > 0) {
            for (int i = 0; i < collection.size(); i++) {
                ChatroomData chatroom = collection.get(i);

                if (getChatroomWithDriverId(chatroom.getDriverid()) != null) {
                    deleteChatroomForDriverId(chatroom.getDriverid());
                }
            }
        }

        //** get friends from maptalk
        if (DependencyRegistry.getInstance().notNull() &&
                DependencyRegistry.getInstance().maptalk() != null &&
                DependencyRegistry.getInstance().maptalk().getArrAllFriends() != null) {
            ArrayList<Friend> allFriends = DependencyRegistry.getInstance().maptalk().getArrAllFriends();

            for (int i = 0; i < allFriends.size(); i++) {
                Friend friend = allFriends.get(i);
                if (friend != null && friend.driverid != null) {
                    deleteChatroom(friend.driverid);
                }
            }
        }
    }

    /**
     * Variant for senders not found among the friends: the room id doubles as its display name.
     */
    private void addChatroomToSavedChatroomList(ChatStore task) {
        //** add the chatroom to the saved list, named by its id
        ChatroomData chatroom = new ChatroomData(getDriver().getActiveIdString(), task.chatid, task.chatid, 0);
        chatroomsRepository.addNewChatroom(chatroom);
    }

    /**
     * Registers the room for the active driver under the given display name.
     */
    public void addChatroomToSavedChatroomList(ChatStore task, String name) {
        //** add the chatroom to the saved list
        ChatroomData chatroom = new ChatroomData(getDriver().getActiveIdString(), task.chatid, name, 0);
        chatroomsRepository.addNewChatroom(chatroom);
    }

    /**
     * Stores a message for a room that is not open by working on the sender's file directly. The
     * saved store is loaded and registered in the saved list under the friend's name or its id.
     * The message is then added under the same duplicate rule as addMessageToChatroom, and the
     * file is rewritten.
     */
    public void putMessageInChatroom(ChatStore.Chatmessage newMessage) {
        //** put a message in a chatroom
        if (newMessage != null && newMessage.driverid != null) {
            String saveFilename = getChatStoreFilename(newMessage.driverid);
            ChatStore chistore = null;
            try {
                chistore = readChatStoreFromFile(saveFilename);
                // add chat for this user to the saved chatroom list
                Friend friend = DependencyRegistry.getInstance().maptalk().getMapAllFriends().get(newMessage.driverid);

                if (friend != null) {
                    addChatroomToSavedChatroomList(chistore, friend.name);
                } else {
                    addChatroomToSavedChatroomList(chistore);
                }
                //** put message in chatroom and save it
                if (!isMessageInChatroom(chistore, newMessage)) {
                    chistore.messages.add(newMessage);
                    try {
                        saveChatStoreToJsonFile(chistore, saveFilename);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (newMessage.driverid.equals("-2")) {
                    chistore.messages.add(newMessage);
                    try {
                        saveChatStoreToJsonFile(chistore, saveFilename);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                chistore.latestMessageDate = new Date();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs when no store was obtained above. A new empty store for the sender is built,
            // registered and saved with the message, so the first message from someone creates the
            // file.
            if (chistore == null) {
                chistore = new ChatStore();
                chistore.chatid = new String("" + newMessage.driverid);
                chistore.messages = new ArrayList<ChatStore.Chatmessage>();
                // add chat for this user to the saved chatroom list
                Friend friend = DependencyRegistry.getInstance().maptalk().getMapAllFriends().get(newMessage.driverid);

                if (friend != null) {
                    addChatroomToSavedChatroomList(chistore, friend.name);
                } else {
                    addChatroomToSavedChatroomList(chistore);
                }
                //** put message in chatroom and save it
                if (!isMessageInChatroom(chistore, newMessage)) {
                    chistore.messages.add(newMessage);
                    try {
                        saveChatStoreToJsonFile(chistore, saveFilename);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (newMessage.driverid.equals("-2")) {
                    chistore.messages.add(newMessage);
                    try {
                        saveChatStoreToJsonFile(chistore, saveFilename);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                chistore.latestMessageDate = new Date();
            }
        }
    }


    /**
     * In-memory flag only. It is not saved with any chat file and starts false for each instance.
     */
    public boolean getNewsFlag() {
        return this.newsFlag;
    }

    public void setNewsFlag(boolean flag) {
        this.newsFlag = flag;
    }
}
