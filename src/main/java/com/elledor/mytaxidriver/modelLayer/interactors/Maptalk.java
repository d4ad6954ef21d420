/*
 * Keeps the map-talk contact list and the push-to-talk state for the driver. Friends are held
 * twice, in a map keyed by id for lookup and in a list for ordered access; checkFriends refreshes
 * them from a server JSON payload, lets createHeadquarter and createAtAll add the fixed entries
 * "-1" and "-3", then broadcasts CHECKEDFRIENDS. The visibility and chat-sound flags are read from
 * and written to the registry's preferences through the injected IConfigurator. The dialog methods
 * tell the driver whether the voice feature can be applied, and an accepted request is posted on a
 * background thread. speakButtonDown and speakButtonUp start streaming and switch audio routing
 * back.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.ParseTools;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class Maptalk extends CommonDeps implements IMaptalk
{
    private IConfigurator config = null;

    /**
     * config is dereferenced without a null check by the preference, friend and mail methods, so
     * it must be set.
     */
    public Maptalk(IConfigurator config1) {
        config = config1;
    }

    //Maptalk
    public static boolean flagAllowCommonMaptalkFeatures = true;
    public static boolean flagAllowMaptalkVoiceTransmission = true;
    public static int multminbuff = 6;
    public static int miniMikroDisplayDuration = 10000;
    /**
     * Map and list are kept in step: createHeadquarter, createAtAll and the radar-on path of
     * checkFriends add each new friend to both, while the radar-off path in checkFriends only
     * touches the map.
     */
    private Map<String, Friend> mapAllFriends = new HashMap<String, Friend>();
    private ArrayList<Friend> arrAllFriends = new ArrayList<Friend>();
    public Friend selectedFriend = null;
    /**
     * volatile, so a read from another thread, for example through getSpeakStatus, sees the latest
     * press or release without locking.
     */
    public volatile boolean speakstatus = false;

    @Override
    public void loadMaptalkFlag()
    {
        // Passes true as the fallback, so map talk counts as visible until a value has been stored
        // under "maptalkvisible".
        config.setMaptalkVisible(DependencyRegistry.getInstance().prefs().getMainBoolean("maptalkvisible", true));
    }

    @Override
    public void saveMaptalkFlag()
    {
        DependencyRegistry.getInstance().prefs().setMainBoolean("maptalkvisible", config.isMaptalkVisible());
    }

    @Override
    public void saveChatsound()
    {
        DependencyRegistry.getInstance().prefs().setMainBoolean("chatsound", config.isChatSoundOn());
    }

    @Override
    public Friend getFriendWithId(String id)
    {
        // A null id returns null without touching the map.
        if(id != null)
        {
            return mapAllFriends.get(id);
        }
        return null;
    }

    @Override
    public void setFriendWithIdAsSelected(String id)
    {
        // An unknown or null id clears the selection, because getFriendWithId then returns null.
        selectedFriend = getFriendWithId(id);
    }

    @Override
    public void showApplyVoiceFeature(final Activity pendingActivity)
    {
        // wenn keine hinterlegt -> Dialog ausleiten
        String strApplyVoiceUrl = MainActivity.strApplyVoiceUrl;

        // Any exception while building or showing either dialog is swallowed, so nothing reaches
        // the caller.
        try
        {
            // A null apply url means no request can be sent, so only an OK dialog is shown;
            // otherwise a Yes/No dialog follows, and only Yes goes on to
            // sendPushToTalkMailAndShowMessage.
            if (strApplyVoiceUrl == null)
            {
                final String strMsg = pendingActivity.getResources().getString(R.string.NoVoiceFeature);

                AlertDialog.Builder builder = new AlertDialog.Builder(pendingActivity);
                builder.setTitle(R.string.Title_Failed);
                builder.setMessage(strMsg);

                builder.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
            else
            {
                final String strMsg = pendingActivity.getResources().getString(R.string.ApplyForPushToTalk);

                AlertDialog.Builder builder = new AlertDialog.Builder(pendingActivity);
                builder.setTitle(R.string.Title_Failed);
                builder.setMessage(strMsg);

                builder.setPositiveButton(R.string.Apply_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendPushToTalkMailAndShowMessage(pendingActivity);
                    }
                });
                builder.setNegativeButton(R.string.Apply_No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
        catch (Exception ei)
        {
            //Fehler;
        }
    }

    @Override
    public void sendPushToTalkMailAndShowMessage(final Activity pendingActivity)
    {
        final String strMsg = pendingActivity.getResources().getString(R.string.Apply_Info);

        AlertDialog.Builder builder = new AlertDialog.Builder(pendingActivity);
        builder.setTitle(R.string.Title_Failed);
        builder.setMessage(strMsg);

        builder.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The info dialog is shown before the request starts, and its text is the same whether the
        // request later succeeds or fails.
        builder.show();

        // Fahrer Id zufügen und senden Mail abschicken
        String tmpurl = MainActivity.strApplyVoiceUrl;
        // The driver id is appended with no separator, so a url ending in "id=" and driver id "42"
        // give a url ending in "id=42".
        tmpurl += config.getDriverid();
        String maiSenderUrl = new String(tmpurl);

        MailSender mailsender = new MailSender(maiSenderUrl);
        // The thread is started and never joined, so this method returns before the request
        // finishes; its outcome is only printed by the thread.
        mailsender.start();
    }

    @Override
    public void showNoVoiceFeature2(Activity pendingActivity)
    {
        try
        {
            final String strMsg = pendingActivity.getResources().getString(R.string.NoVoiceFeature2);

            AlertDialog.Builder builder = new AlertDialog.Builder(pendingActivity);
            builder.setTitle(R.string.Title_Failed);
            builder.setMessage(strMsg);

            builder.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        catch (Exception ei)
        {
            //Fehler
        }
    }

    @Override
    public void showNoVoiceFeature(Activity pendingActivity)
    {
        try
        {
            final String strMsg = pendingActivity.getResources().getString(R.string.NoVoiceFeature);

            AlertDialog.Builder builder = new AlertDialog.Builder(pendingActivity);
            builder.setTitle(R.string.Title_Failed);
            builder.setMessage(strMsg);

            builder.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        catch (Exception ei)
        {
            //Fehler
        }
    }

    @Override
    public void createHeadquarter(PermissionsData maptalkPermission)
    {
        // The "-1" entry needs the dispatch-central flag and at least one of chat, phone or voice
        // dispatch permission; maptalkPermission must not be null since its fields are read
        // directly.
        if(config.isDispatchcentralflag() && (maptalkPermission.chat_dispatch ||
                maptalkPermission.phone_dispatch || maptalkPermission.voice_dispatch))
        {
            String dis = new String("-1");
            Friend disptacher = mapAllFriends.get(dis);
            // Created once and then reused: later calls only copy the current phone from config
            // onto the existing entry.
            if (disptacher == null)
            {
                disptacher = new Friend(dis);
                disptacher.makeTimeStamp();
                disptacher.name = getContext().getResources().getString(R.string.Headquarters);
                disptacher.cab = "";
                disptacher.plate = "";
                disptacher.fotourl = null;
                disptacher.phone = config.getPhone();
                disptacher.busy = null;
                disptacher.owngroup = new String("1");
                mapAllFriends.put("-1", disptacher);

                arrAllFriends.add(disptacher);
            }
            else
            {
                disptacher.phone = config.getPhone();
            }
        }
    }

    @Override
    public void createAtAll(PermissionsData maptalkPermission)
    {
        // Any one of the three all-permissions is enough; the null check only matters after
        // setMapAllFriends(null).
        if ((maptalkPermission.chat_all || maptalkPermission.phone_all || maptalkPermission.voice_all) && mapAllFriends != null)
        {
            // Everybody wird eingetragen, falls noch nicht vorhanden
            Friend everybody = (Friend) mapAllFriends.get("-3");
            // Added once; an existing "-3" entry is left exactly as it is.
            if(everybody == null)
            {
                everybody = new Friend("-3");
                everybody.makeTimeStamp();
                everybody.name = getContext().getResources().getString(R.string.Everybody);
                everybody.cab = "";
                everybody.plate = "";
                everybody.fotourl = null;
                everybody.phone = "";
                everybody.busy = null;
                everybody.owngroup = "1";
                mapAllFriends.put("-3", everybody);

                arrAllFriends.add(everybody);
            }
        }
    }

    // Aktualisiert die Freundesliste aus den empfangenen JSON Informationen
    @Override
    public void checkFriends(PermissionsData maptalkPermission, JSONObject jsonCurrentmaptalklist)
    {
        if(jsonCurrentmaptalklist != null)
        {
            try
            {
                // getJSONArray throws when "taxis" is missing or not an array, which jumps to the
                // catch below where the fixed entries are still created.
                final JSONArray maptalklist_av = jsonCurrentmaptalklist.getJSONArray("taxis");
                String strresjson = maptalklist_av.toString();
                // Anzahl der taxis in Json
                final int lengthmaptalklist = maptalklist_av.length();
                // With an empty taxis array and the radar active, the fixed entries are created
                // here; the later calls further down then find them already present.
                if (lengthmaptalklist == 0 && getVars().isFlagRadarDeactivated() == false)
                {
                    // Spezialfall, es wird nur "Alle" und die Zentrale gespeichert
                    createHeadquarter(maptalkPermission);
                    createAtAll(maptalkPermission);
                }
                Timber.d("DebugFriends friends response: " + strresjson);

                // prearraylist dient zur Aussortierung der Friends, die nicht mehr aktiv sind
                Map<String, String> preliste = new HashMap<String, String>();

                // preliste wird mit den Schlüsseln aus mapAllFriends initialisiert
                final Object[] setkeys = mapAllFriends.keySet().toArray();
                for(int i = 0; i < setkeys.length; i++)
                {
                    preliste.put((String)setkeys[i], "0");
                }

                if (getVars().isFlagRadarDeactivated() == false)
                {
                    for (int i = 0; i < lengthmaptalklist; i++)
                    {
                        final JSONObject fr = maptalklist_av.getJSONObject(i);
                        // Kopieren von JSON-Objekt in Objekt des Typs Friend
                        final String id = ParseTools.getJSONString(fr, "id");
                        // Prearraylist wird mit allen id's befüllt und auf 1 gesetzt
                        preliste.put(id, "1");

                        Friend actfriend = mapAllFriends.get(id);
                        // An unknown id gets a new Friend, but the driver's own id is never put
                        // into the map or list; that local object is still filled in below and
                        // then dropped.
                        if (actfriend == null)
                        {
                            actfriend = new Friend(id);
                            actfriend.makeTimeStamp();
                            // create a new entry
                            // der eigene kommt nicht in die Map
                            if (!id.equals(config.getDriverid()))
                            {
                                mapAllFriends.put(id, actfriend);
                                arrAllFriends.add(actfriend);
                            }
                        }
                        // Die Zentrale und "Alle" wird weiter unten abgehandelt
                        String fname = ParseTools.getJSONString(fr,"name");
                        String fcab = ParseTools.getJSONString(fr,"cab");
                        String fplate = ParseTools.getJSONString(fr, "plate");
                        String ffotourl = ParseTools.getJSONString(fr, "fotourl");
                        String fphone = ParseTools.getJSONString(fr, "phone");
                        String fowngroup = ParseTools.getJSONString(fr, "owngroup");
                        String fbusy = ParseTools.getJSONString(fr, "busy");

                        actfriend.name = fname;
                        // A missing or empty name falls back to the localized cab label, a space
                        // and the cab value, e.g. no name with cab "17" gives the Cab string
                        // followed by " 17".
                        if (actfriend.name == null || actfriend.name.equals(""))
                        {
                            final String strCab = getContext().getResources().getString(R.string.Cab);
                            actfriend.name = new String( strCab+ " " + fcab);
                        }
                        // Every field is overwritten from the JSON on each refresh, so a key
                        // absent from the payload gets whatever ParseTools.getJSONString returns
                        // for it.
                        actfriend.cab = fcab;
                        actfriend.plate = fplate;
                        actfriend.fotourl = ffotourl;
                        actfriend.phone = fphone;
                        actfriend.owngroup = fowngroup;
                        actfriend.busy = fbusy;

                        if (actfriend.owngroup == null && fowngroup != null)
                        {
                            actfriend.owngroup = fowngroup;
                            if (!id.equals(config.getDriverid()))
                            {
                                mapAllFriends.put(id, actfriend);
                            }
                        }
                        if (actfriend.owngroup != null && !actfriend.owngroup.equals(fowngroup))
                        {
                            actfriend.owngroup = fowngroup;
                            if (!id.equals(config.getDriverid()))
                            {
                                mapAllFriends.put(id, actfriend);
                            }
                        }
                    }
                }
                else
                {
                    // Gesamte Friendsliste wird nur angelegt, auch wenn tatsächlich niemand verfügbar ist
                    final String[] keysform = mapAllFriends.keySet().toArray(new String[0]);
                    // With the radar off no server entry is applied; only the ids already in the
                    // map are walked, so the contacts stay as last known.
                    for (int i = 0; i < keysform.length; i++)
                    {
                        String id = keysform[i];
                        Friend actfriend = mapAllFriends.get(id);
                        if (actfriend == null)
                        {
                            actfriend = new Friend(id);
                            actfriend.makeTimeStamp();
                            // create a new entry
                            // der eigene kommt nicht in die Map
                            if (!id.equals(config.getDriverid()))
                            {
                                mapAllFriends.put(id, actfriend);
                            }
                        }
                    }
                }


                // createHeadquarter still checks the dispatch permissions, so setting the flag
                // alone does not create the entry.
                if (config.isDispatchcentralflag())
                {
                    // centraldispatcher eintragen
                    preliste.put("-1", "1");
                    createHeadquarter(maptalkPermission);
                }

                preliste.put("-3", "1");
                createAtAll(maptalkPermission);

            }
            catch (final Exception e)
            {
                // Die Zentrale ist generell dabei
                createHeadquarter(maptalkPermission);
                // A failure part way through the taxi loop keeps the friends updated up to that
                // point and still adds the fixed entries.
                createAtAll(maptalkPermission);
            }
        }
        else
        {
            // Without a JSON payload only the everybody entry can be added, and only while the
            // static flagAllowCommonMaptalkFeatures is set; no headquarters entry is created on
            // this path.
            if(flagAllowCommonMaptalkFeatures)
            {
                createAtAll(maptalkPermission);
            }
        }
        // Broadcast senden, dass die Freundesliste geprüft wurde
        Intent tobr = new Intent("com.elledor.taxibutton.intent.action.CHECKEDFRIENDS");
        // Sent on every path, including a parse failure and a null payload, so receivers hear
        // about every check.
        getContext().sendBroadcast(tobr);
    }

    @Override
    public void speakButtonDown()
    {
        MediaPlayer audioTrackPlayer = DependencyRegistry.getInstance().mediaPlayer();
        // speakstatus is set before playback is stopped, so other threads see the talk state as
        // soon as the button goes down.
        speakstatus = true;
        if(audioTrackPlayer != null)
        {
            try
            {
                // Only a player that is playing is stopped and released; any exception from it is
                // ignored, so streaming below still starts.
                if(audioTrackPlayer.isPlaying())
                {
                    audioTrackPlayer.stop();
                    audioTrackPlayer.release();
                }
            }
            catch (Exception e)
            {
            }
        }
        DependencyRegistry.getInstance().network().startStreaming();
    }

    @Override
    public void speakButtonUp()
    {
        speakstatus = false;

        // Audio routing is switched back only when MainActivity.bHFPAvailable is true and
        // MainActivity.configAudioIn is 1; otherwise only the speak status changes.
        if( MainActivity.bHFPAvailable && MainActivity.configAudioIn == 1)
        {
            DependencyRegistry.getInstance().blueaudio().turnOffBluetoothAudio();
            DependencyRegistry.getInstance().blueaudio().turnOnSpeaker();
        }
    }

    //Helper
    private class MailSender extends Thread
    {
        final String serverRequest;

        public MailSender(String u)
        {
            super();
            serverRequest = u;
        }

        @Override
        public void run()
        {
            try
            {
                // URI aus den URL-Bestandteilen bauen, damit die Adresse korrekt kodiert wird
                URL url = new URL(serverRequest);
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());

                // The POST has no body; the driver id travels in the url.
                HttpPost httppost = new HttpPost(uri);

                BasicResponseHandler basichandler = new BasicResponseHandler();
                // Automatic retries are off, so the client never resends by itself;
                // BasicResponseHandler throws for a status of 300 or above, which lands in the
                // catch and is only printed, and a successful response body is discarded.
                HttpClient mailClient = HttpClientBuilder.create().disableAutomaticRetries().build();
                mailClient.execute(httppost, basichandler);

            } catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    //Getter & Setter
    @Override
    public ArrayList<Friend> getArrAllFriends() {
        // Returns the live list, not a copy, so changes made by callers act on this instance.
        return arrAllFriends;
    }

    @Override
    public Map<String, Friend> getMapAllFriends() {
        return mapAllFriends;
    }

    @Override
    public Friend getSelectedFriend() {
        return selectedFriend;
    }

    @Override
    public boolean getSpeakStatus() {
        return speakstatus;
    }

    /**
     * Returns the same field as getSelectedFriend.
     */
    @Override
    public Friend selectedFriend() {
        return selectedFriend;
    }

    @Override
    public void setArrAllFriends(ArrayList<Friend> arrAllFriends) {
        // Replacing one collection leaves the other as it was, so callers must pass a map and a
        // list that match.
        this.arrAllFriends = arrAllFriends;
    }

    @Override
    public void setMapAllFriends(Map<String, Friend> mapAllFriends) {
        this.mapAllFriends = mapAllFriends;
    }

    @Override
    public void setSelectedFriend(Friend s) {
        this.selectedFriend = s;
    }
}
