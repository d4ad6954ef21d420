/*
 * Keeps one chat's messages together with its latest message date and unread count, and reads or
 * writes the whole object as XML through XStream. parseXML builds a ChatStore from a stream, and
 * toXML writes this one to a stream on a background task.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.chat;

import android.os.AsyncTask;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public class ChatStore{
    public String chatid;
    public ArrayList<Chatmessage> messages;
    public Date latestMessageDate;
    public int unreadMessages = 0;

    public ChatStore(){}

    public static final class Chatmessage{
        public String driverid;
        public int flag = 0;
        public int index;
        public String text;
        public Date date;

        public Chatmessage() {

        }
    }

    public static ChatStore parseXML(InputStream stream) {
        ChatStore chatStore = null;
        try {
            XStream xStream = new XStream(new DomDriver());
            // All types are denied first, then only null, primitives and the listed classes are
            // allowed, so XML naming any other type makes fromXML throw.
            xStream.addPermission(NoTypePermission.NONE);
            xStream.addPermission(NullPermission.NULL);
            xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
            xStream.allowTypes(new Class[]{
                    ChatStore.class,
                    Chatmessage.class,
                    ArrayList.class,
                    Date.class,
                    String.class
            });
            chatStore = (ChatStore) xStream.fromXML(stream);
        } catch (Exception e) {
            // Any failure, including a denied type or malformed XML, is only printed, and the
            // method then returns null.
            e.printStackTrace();
        }
        return chatStore;
    }

    public void toXML(final OutputStream outputStream){
         // The write runs in an AsyncTask, so this returns before the XML is written; the stream
         // is not closed here.
         new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    XStream xStream = new XStream(new DomDriver());
                    xStream.toXML(ChatStore.this, outputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

}
