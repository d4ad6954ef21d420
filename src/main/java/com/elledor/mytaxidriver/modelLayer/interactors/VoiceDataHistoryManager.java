/*
 * Receives voice messages, plays them, and keeps a history of them. There are two paths. In the
 * first, entries queued in voicelist are played one at a time from their URL through MediaPlayer
 * and recorded in the repository. In the second, entries on socketvoicelist are downloaded on
 * worker threads to private files. Their bytes are queued in voicestreams and written to a 16 kHz
 * mono 16-bit AudioTrack. initVoiceHistory must run first, because it creates the lists, the
 * repository and the two Handler loops: checkVoiceList repeats every 500 ms and logVoiceFlagMap
 * every 5 s. destroyVoiceDataHistory stops both loops.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Handler;

import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.BluetoothAudio;
import com.elledor.mytaxidriver.helper.VoiceFileNameParser;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceDataRepository;
import com.elledor.mytaxidriver.modelLayer.networkLayer.NetworkLayer;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.Voice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class VoiceDataHistoryManager extends CommonDeps implements IVoiceDataHistoryManager {

  /**
   * Shared by replayVoiceData and playFirstVoiceFromList, which each point it at a fresh player,
   * and read by isMediaPlayer to decide whether the voicelist may advance.
   */
  MediaPlayer mPlayer;
  /**
   * Static, so every instance shares the repository that initVoiceHistory creates; before that
   * call it is null and the accessors return 0 or null.
   */
  public static VoiceDataRepository mVoiceDataRepository;
  /**
   * Voices already taken from voicelist; isInTmpVoiceHistory compares against it by file so a
   * repeated file is dropped instead of replayed.
   */
  public ArrayList<Voice> voicehistory;
  public Runnable runnableCheckVoiceList;
  /**
   * Static queue filled by addFileToVoicelist and consumed head-first by playFirstVoiceFromList.
   */
  public static ArrayList<Voice> voicelist;

  /**
   * Entries stay here while their download runs; the download thread removes them, and its wait
   * loop uses their position to keep playback in list order.
   */
  public static ArrayList<Voice> socketvoicelist;
  /**
   * Voices already handed out by getNextVoice, so each file is downloaded at most once.
   */
  public ArrayList<Voice> socketvoicehistory;

  /**
   * Created without a Looper argument, so it is bound to the thread that constructs this object
   * and both polling loops run there.
   */
  Handler handler = new Handler();
  public static Runnable runnableLogSocketMap;
  /**
   * Maps a socket voice file to "1" once its download is queued for playback; locked on itself
   * because download threads and the handler thread both touch it.
   */
  public HashMap<String,String> mapSocketVoiceFlag = new HashMap<>();


  public int treshold = 20000;
  public int sizeofarray = 80000;
  /**
   * Raised each time a voice is taken from either queue, and reset only by setVoiceCounterToZero.
   */
  public static int voiceCounter = 0;
  /**
   * Created lazily by playStreamsOnPlayer and released and nulled by playFirstVoiceFromSocketList;
   * null means no stream playback is active.
   */
  AudioTrack voiceplayer = null;
  public static String strApplyVoiceUrl;
  public static boolean flagApplyVoice = false;
  boolean stopVoice = false;

  /**
   * Raw bytes of downloaded files in the order their downloads finished, guarded by this object's
   * monitor (the synchronized add in the download thread and the synchronized
   * playStreamsOnPlayer).
   */
  ArrayList<ByteBuffer> voicestreams = new ArrayList<>();

  @Override
  public int getVoiceHistorySize() {
    // Counts unread entries: an entry is unread when its URL is non-null and its read flag is
    // missing or not "1". With three entries, one flagged "1" and one with a null URL, the result
    // is 1.
    int counter = 0;
    if (mVoiceDataRepository!=null && mVoiceDataRepository.getVoiceDataList()!= null) {
      int max = mVoiceDataRepository.getVoiceDataList().size();

      for (int i = 0; i < max; i++) {
        VoiceData vdata = mVoiceDataRepository.getVoiceDataList().get(i);
        if (vdata.getUrlstring() != null) {
          String read = getVars().getReadVoiceMessages().get(vdata.getUrlstring());
          if (read==null || !read.equals("1")) {
            counter++;
          }
        }
      }
    }
    return counter;
  }

  @Override
  public boolean checkIfFileIsOnVoiceList(String strFile) {


      // Matches by file string only; a null or empty list gives false.
      if (socketvoicelist != null && socketvoicelist.size() > 0)
        for (int i = 0; i < socketvoicelist.size(); i++) {
          Voice vo = socketvoicelist.get(i);
          if (vo.file != null && vo.file.equals(strFile)) {
            return true;
          }
        }

    return false;

  }

  /**
   * get next voice on socketvoicelist
   * @return Voice object
   */
  @Override
  public Voice getNextVoice() {

    // Returns the first entry whose file is not yet in socketvoicehistory and records it there.
    // With list [A, B] and history [A], the result is B and the history becomes [A, B]; the next
    // call gives null. The entry stays on the list.
    if (socketvoicelist != null && socketvoicelist.size() > 0)
      for (int i = 0; i < socketvoicelist.size(); i++) {

        Voice vo = socketvoicelist.get(i);

        if (vo != null && !isInSocketVoiceHistory(vo)) {
          voiceCounter++;
          getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.ADDVOICECOUNTER"));
          socketvoicehistory.add(vo);
          return vo;
        }
      }


    return null;
  }

  @Override
  public void markEntriesAsSeen() {
    // Every repository entry is flagged "1" under its URL, so getVoiceHistorySize drops to 0
    // afterwards.
    if (mVoiceDataRepository != null && mVoiceDataRepository.getVoiceDataList() != null  && mVoiceDataRepository.getVoiceDataList().size() > 0) {

      for (int i = 0; i < mVoiceDataRepository.getVoiceDataList().size(); i++ ){
        VoiceData vdata = mVoiceDataRepository.getVoiceDataList().get(i);
        Map<String,String> readVoice = getVars().getReadVoiceMessages();
        readVoice.put(vdata.getUrlstring(), "1");
        getVars().setReadVoiceMessages(readVoice);
      }

    }
  }

  @Override
  public int getListLength() {
    // Gives 0 until initVoiceHistory has created the repository.
    if (mVoiceDataRepository != null) {
      return mVoiceDataRepository.getVoiceDataList().size();
    } else {
      return 0;
    }
  }

  @Override
  public String getNameOfVoiceAtIndex(int index) {
    // The index accessors share this guard: they return null before the repository exists, or when
    // index is at or past the list size.
    if (mVoiceDataRepository != null && mVoiceDataRepository.getVoiceDataList() != null && index < mVoiceDataRepository.getVoiceDataList().size()) {
      return mVoiceDataRepository.getVoiceDataList().get(index).getName();
    }
    return null;
  }

  @Override
  public String getTimestampOfVoiceAtIndex(int index) {
    if (mVoiceDataRepository != null && mVoiceDataRepository.getVoiceDataList() != null && index < mVoiceDataRepository.getVoiceDataList().size()) {
      // The timestamp is turned into a string by concatenation with an empty string.
      return "" + mVoiceDataRepository.getVoiceDataList().get(index).getTimestamp();
    }
    return null;
  }

  @Override
  public String getUrlOfVoiceAtIndex(int index) {
    if (mVoiceDataRepository != null && mVoiceDataRepository.getVoiceDataList() != null&& index < mVoiceDataRepository.getVoiceDataList().size()) {
      return mVoiceDataRepository.getVoiceDataList().get(index).getUrlstring();
    }
    return null;
  }

  @Override
  public String getSenderOfVoiceAtIndex(int index) {
    if (mVoiceDataRepository != null &&mVoiceDataRepository.getVoiceDataList() != null&& index < mVoiceDataRepository.getVoiceDataList().size()) {
      return mVoiceDataRepository.getVoiceDataList().get(index).getSender();
    }
    return null;
  }

  @Override
  public void logVoiceFlagMap() {
    // Held for the whole scan because download threads insert into the map concurrently.
    synchronized (mapSocketVoiceFlag) {
    ArrayList<String> highestProgress = new ArrayList<>();
    ArrayList<String> toDeleteFromMap = new ArrayList<>();
    Object[] objArr = mapSocketVoiceFlag.keySet().toArray();
    // keys containing "IX" stand for a group of numbered part files (I0..I9)
    for (int i = 0; i < objArr.length; i++) {
      String strKey = (String)objArr[i];
      if (strKey.contains("IX")) {

        highestProgress.add(strKey);

      }
    }

    // Each group key is checked against its ten part keys, made by replacing "IX" with I0 to I9,
    // and against the group key itself. Every key found is collected, and any found value of "1"
    // marks the group as unfinished.
    for (int i = 0; i < highestProgress.size(); i++ ) {
      String strProg = highestProgress.get(i);
      String strDone = new String("" + strProg);
      toDeleteFromMap.clear();
      boolean flagFinished = true;
      for (int p = 0; p < 10; p++) {
        String strProg_local = strProg.replace("IX", new String("I" + p));
        String strValue = mapSocketVoiceFlag.get(strProg_local);

        if (strValue != null) {
          if (strValue.equals("1")) {
            flagFinished = false;
          }
          toDeleteFromMap.add(strProg_local);
        }
      }
      String strValue = mapSocketVoiceFlag.get(strDone);
      if (strValue != null) {
        if (strValue.equals("1")) {
          flagFinished = false;
        }
        toDeleteFromMap.add(strDone);
      }
      // For a group that is unfinished or has no keys, the collected keys are removed only when
      // there are two or more; a single key stays for a later pass. For example, "aIX" and "aI0"
      // both holding "1" are unfinished, so both are removed.
      if (toDeleteFromMap.size()==0 || flagFinished!= true) {
        if (toDeleteFromMap.size() > 1) {
          for (int k = 0; k < toDeleteFromMap.size(); k++) {
            String urlToDel = toDeleteFromMap.get(k);
            mapSocketVoiceFlag.remove(urlToDel);
          }
        }
        toDeleteFromMap.clear();
        continue;
      } else {
        // A finished group has its final file name derived from the group key and replayed. The
        // break ends the pass, so at most one group is replayed per 5-second cycle.
        String strFilenameToPlay = VoiceFileNameParser.getFinalFilename(strDone);

        replayVoiceData(strFilenameToPlay);

        if (toDeleteFromMap.size() > 1) {
          for (int k = 0; k < toDeleteFromMap.size(); k++) {
            String urlToDel = toDeleteFromMap.get(k);
            mapSocketVoiceFlag.remove(urlToDel);
          }
        }
        toDeleteFromMap.clear();
        break;
      }
    }
    }


    // Posted after the lock is released; the cycle ends only when destroyVoiceDataHistory removes
    // this runnable.
    handler.postDelayed(runnableLogSocketMap, 5000);

  }

  @Override
  public void replayVoiceData(String strVoiceUrl) {


    if (strVoiceUrl != null) {
      // A bare name without "http" is expanded to an mp3 URL on a fixed sound host.
      if (!strVoiceUrl.contains("http")) {
        strVoiceUrl = new String("http://sounds-host.example/sounds/" + strVoiceUrl + ".mp3");
      }
      // The previous player is stopped and released only while it is still playing; one that
      // finished was already released by its own completion listener.
      if (mPlayer!=null) {
        try {
          if (mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();

          }
        } catch (Exception e) {

        }
      }
      mPlayer = new MediaPlayer();
      try {

        // The listener releases the instance it is given, so finished players do not stay
        // allocated.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
          @Override
          public void onCompletion(MediaPlayer msPlayer){
            msPlayer.stop();
            msPlayer.release();

          }
        });
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setDataSource(strVoiceUrl);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

          @Override
          public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.start();
          }
        });
        // Preparation is asynchronous and onPrepared starts playback, so this method returns
        // before any audio plays.
        mPlayer.prepareAsync();
      } catch (Exception e) {
        e.printStackTrace();

        // On a setup failure the new player is stopped if possible and released.
        if (mPlayer!=null) {
          try {
            mPlayer.stop();
          } catch (IllegalStateException ise) {

          }
          mPlayer.release();
        }
      }

    } else {
      return;
    }
  }

  @Override
  public boolean isInSocketVoiceHistory(Voice vo)
  {
    boolean isPresent = false;
    if (socketvoicehistory != null && socketvoicehistory.size() > 0)

      for (int i = 0; i < socketvoicehistory.size(); i++) {
        try {
          Voice svo = socketvoicehistory.get(i);
          // Entries or arguments with a null file never match, so such a voice is never seen as
          // already handled.
          if (svo == null || vo == null || svo.file == null || vo.file == null) {
            continue;
          }
          if (svo.file.equals(vo.file)) {

            return true;
          }
        } catch (Exception e) {
          continue;
        }
      }

    return isPresent;
  }

  @Override
  public void addFileToVoicelist(final String strSource, final String strFile, final String strDriverid) {

    // With the main activity running, the voice is queued at once. Otherwise the activity is
    // launched as a new task and the same entry is queued 3 seconds later on the handler thread.
    if (MainActivity.mainActivityIsRunning) {
      Timber.d("aus Foreground");
      Voice newv = new Voice();
      newv.source = strSource;
      newv.file = strFile;
      newv.driverid = strDriverid;
      voicelist.add(newv);
    } else {
      Timber.d("aus Background");
      Intent intent = new Intent(getContext(), MainActivity.class);
      intent.setAction(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      getContext().startActivity(intent);

      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
         Voice newv = new Voice();
          newv.source = strSource;
          newv.file = strFile;
          newv.driverid = strDriverid;
          voicelist.add(newv);
        }
      },3000);
    }


  }

  @Override
  public void downloadFirstVoiceFromList() {
    // getNextVoice has already recorded the voice as handled, so a download that fails here is not
    // retried for that file.
    final Voice vo =  getNextVoice();

    if (vo == null) {
      return;
    }
    if (vo.file == null) {
      return;
    }
    if (vo.driverid != null) {
      getVars().setLastRecentVoiceSource(vo.driverid);
    }

  // The talk sound plays before the download starts, but only for files whose name contains "I1_".
  if (vo.file != null && vo.file.contains("I1_")) {
    DependencyRegistry.getInstance().sounds().playTalkSound();
  }
    Thread nt = new Thread(new Runnable() {
      @Override
      public void run() {
        // Network and file work runs on a new thread; the local file name comes from the parser.
        String strFilename = VoiceFileNameParser.getFilename(vo.file);
        try {
          URL url = new URL(vo.file);
          URLConnection conn = url.openConnection();
          if (conn == null) {
            return;
          }
          final InputStream in = conn.getInputStream();
          if (in == null) {
            return;
          }
          DataInputStream d = new DataInputStream(in);
          byte[] buffer = new byte[512];
          int position = 0;
          int l = 0 ;

          FileOutputStream fo = getContext().openFileOutput(strFilename, Activity.MODE_PRIVATE);
          if (fo == null){
            return;
          }
          DataOutputStream w = new DataOutputStream(fo);
          // The file is copied in 512-byte chunks while position counts the total bytes; the loop
          // ends when read returns zero or -1.
          while ((l=d.read(buffer,0,512)) > 0)
          {
            if (l != -1) {
              position = position + l;
            }
            fo.write(buffer, 0, l);
          }
          w.flush();
          w.close();
          fo.close();

          // The saved file is read back into a buffer sized to the byte count and wrapped for the
          // stream queue.
          byte rb[] = new byte[position];
          try {


            DataInputStream dis2= new DataInputStream(getContext().openFileInput(strFilename));

            dis2.read(rb);
            ByteBuffer fullBuffer = ByteBuffer.wrap(rb);

            // wait until this voice is at the head of the socket list, or no longer on it
            while (socketvoicelist.indexOf(vo) > 0) {
              try {
                Thread.sleep(200);
              } catch (Exception e){

              }
            }
            if (socketvoicelist != null && socketvoicelist.size() > 0) {
              socketvoicelist.remove(vo);
            }

            // This locks the same monitor as the synchronized playStreamsOnPlayer, so adding waits
            // while a drain is running.
            synchronized (VoiceDataHistoryManager.this) {
              voicestreams.add(fullBuffer);
            }

          } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (socketvoicelist != null && socketvoicelist.size() > 0) {
              socketvoicelist.remove(0);
            }
            return;
          }

          // Marking the file "1" lets logVoiceFlagMap treat its group as still in progress.
          synchronized (mapSocketVoiceFlag) {
            mapSocketVoiceFlag.put(vo.file,"1");
          }

          // Playback is started from this download thread after the buffer has been queued.
          playFirstVoiceFromSocketList(vo, strFilename);
        } catch (Exception e) {
          e.printStackTrace();
          // Any other failure drops this voice from the socket list so later entries are not held
          // up by the wait loop.
          if (socketvoicelist != null && socketvoicelist.size() > 0) {
            socketvoicelist.remove(vo);
          }
        }
      }
    });
    nt.start();
  }

  @Override
  public void checkSocketVoiceList() {

    // Up to three downloads start per tick, each on its own thread. Extra calls return at once
    // when getNextVoice finds nothing new.
    if (Maptalk.flagAllowMaptalkVoiceTransmission) {
      if (socketvoicelist != null && socketvoicelist.size() > 0) {

            downloadFirstVoiceFromList();
            downloadFirstVoiceFromList();
            downloadFirstVoiceFromList();
      }
    }

    // checkVoiceList posts the same runnable again after this call, but its
    // deleteOldVoicelistRunnable at the start of the next tick removes the extra copy, so pending
    // posts do not pile up.
    handler.postDelayed(runnableCheckVoiceList, 500);
  }

  @Override
  public void deleteOldVoicelistRunnable() {
    if (runnableCheckVoiceList!= null) {
      handler.removeCallbacks(runnableCheckVoiceList);
    }
  }

  @Override
  public boolean isMediaPlayer() {
    if (mPlayer!= null) {
      try {
        return mPlayer.isPlaying();
      } catch (Exception e) {
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  public void checkVoiceList() {

    // Clearing pending copies first keeps exactly one tick scheduled after this call.
    deleteOldVoicelistRunnable();
    if (Maptalk.flagAllowMaptalkVoiceTransmission) {
      if (voicelist != null && voicelist.size() > 0) {
        try {
          // The queue advances only while MediaPlayer is idle, so voicelist entries play one after
          // another rather than overlapping.
          if (!isMediaPlayer()) {
            playFirstVoiceFromList();
          }
        } catch (Exception e) {
          playFirstVoiceFromList();
        }
      }
      // Socket voices are polled only while the network layer reports socket mode 1.
      if (NetworkLayer.voiceSocketInMode == 1) {

        checkSocketVoiceList();
      }
    }

    handler.postDelayed(runnableCheckVoiceList, 500);
  }

  @Override
  public boolean isInTmpVoiceHistory(Voice vo) {
    boolean isPresent = false;
       if (voicehistory != null && voicehistory.size() > 0)

          for (int i = 0 ; i < voicehistory.size() ; i++) {
            try {
              Voice svo = voicehistory.get(i);
              if (svo == null || vo == null || svo.file == null || vo.file == null) {
                continue;
              }
              if (svo.file.equals(vo.file)) {

                  return true;

              }
            } catch (Exception e){
              continue;
            }
          }
    return isPresent;
  }

  @Override
  public void playFirstVoiceFromList() {
    // Returns without effect until the dependency registry and context are available.
    if (!DependencyRegistry.getInstance().notNull()) {
      return;
    }
    if (getContext()==null) {
      return;
    }

    final Context ctx = getContext();


    final BluetoothAudio bAudio = DependencyRegistry.getInstance().blueaudio();

    {
      try {
        // A voice that is still playing is not interrupted; the head entry waits for a later tick.
        if ( mPlayer != null && mPlayer.isPlaying()) {
          return;
        }
      } catch (Exception e) {

      }
    }

    Voice voice = null;
    if (voicelist != null && voicelist.size() > 0 ) {
     voice = voicelist.get(0);
    }
    else return;
    if (voice != null) {
      // A file that was already played is dropped from the queue without being played again.
      if (isInTmpVoiceHistory(voice)) {
        voicelist.remove(0);
        return;
      }
      if (voice.driverid != null) {
        getVars().setLastRecentVoiceSource(voice.driverid);
      }
      voiceCounter++;
      getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.ADDVOICECOUNTER"));
      voicehistory.add(voice);
      // Null fields become the text "null" through the string concatenation, and that text is what
      // gets stored and sent.
      String strFile = new String("" + voice.file);
      String strSource = new String("" + voice.source);
      String strDriverid=  new String("" + voice.driverid);

      String driverMyById = getConfig().getDriverid();
      Date nowDate = new Date();

      // The voice is stored in the repository with the current time before any playback, so it
      // appears in history even if playback is skipped or fails.
      VoiceData voicedata = new VoiceData(strSource, strFile, nowDate.getTime(), "", strDriverid, null, driverMyById, null, 1);
      mVoiceDataRepository.addVoiceData(voicedata);
      voicelist.remove(0);

      // If transmission was disallowed in the meantime, the voice stays recorded and removed from
      // the queue but is not played.
      if (!Maptalk.flagAllowMaptalkVoiceTransmission) {
        return;
      }
      DependencyRegistry.getInstance().sounds().playTalkSound();

      // Routing applies only when hands-free Bluetooth is available: configAudioOut 1 selects
      // Bluetooth, 0 forces the device speakers, and any other value resets them.
      if (MainActivity.bHFPAvailable) {
        if (MainActivity.configAudioOut == 1) {
          bAudio.turnOnBluetoothAudio();
        } else if (MainActivity.configAudioOut == 0){
          bAudio.forceDeviceSpeakers();
        } else {
          bAudio.resetDeviceSpeakers();
        }
      }


      mPlayer = new MediaPlayer();
      try {
        // While speaking is active, the new player is discarded and Bluetooth routing is undone;
        // the message is not played.
        if (DependencyRegistry.getInstance().maptalk().getSpeakStatus()) {
          try {
            if (mPlayer != null) {
              mPlayer.stop();
              mPlayer.release();

            }
            if (MainActivity.configAudioOut == 1) {
              bAudio.turnOffBluetoothAudio();
              bAudio.resetDeviceSpeakers();
            }
          } catch (Exception er) {
            er.printStackTrace();
          }
          return;
        }


        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
          @Override
          public void onCompletion(MediaPlayer mPlayer){
            // After playback, Bluetooth routing is undone when it was selected, and the player
            // releases itself.
            if (MainActivity.configAudioOut == 1) {
              bAudio.turnOffBluetoothAudio();
              bAudio.resetDeviceSpeakers();
            }
            if (mPlayer != null) {
              try {
                mPlayer.stop();
                mPlayer.release();
              } catch (Exception e){
                e.printStackTrace();
              }
            }
          }
        });
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setDataSource(strFile);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

          @Override
          public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.start();
          }
        });
        mPlayer.prepareAsync();
        // The alert and broadcast go out once asynchronous preparation has begun, not when audio
        // starts.
        getAlerts().showVoiceMessage(strSource);
        Intent intent = new Intent("com.elledor.taxibutton.intent.action.SHOWROMICRO");
        intent.putExtra("driverid", strDriverid);
        ctx.sendBroadcast(intent);
      } catch (Exception e) {
        e.printStackTrace();


        if (mPlayer!=null) {
          try {
            mPlayer.stop();
          } catch (IllegalStateException ise) {

          }
          mPlayer.release();
        }

        if (MainActivity.configAudioOut == 1) {
          bAudio.turnOffBluetoothAudio();
          bAudio.resetDeviceSpeakers();
        }
      }


    }
  }

  @Override
  public List<VoiceData> getVoiceData() {
    if (mVoiceDataRepository != null) {
      return mVoiceDataRepository.getVoiceDataList();
    } else {
      return null;
    }
  }

  @Override
  public void initVoiceHistory() {
    // Calling this again replaces all four lists, which drops any queued voices and the duplicate
    // history.
    voicehistory = new ArrayList<>();
    voicelist = new ArrayList<>();

    socketvoicehistory = new ArrayList<>();
    socketvoicelist = new ArrayList<>();
    mVoiceDataRepository = new VoiceDataRepository(DependencyRegistry.getInstance().activity());

    runnableCheckVoiceList = new Runnable() {
      @Override
      public void run() {
        checkVoiceList();
      }
    };
    // Runs the first check right away; that check schedules the 500 ms cycle.
    checkVoiceList();

    runnableLogSocketMap = new Runnable() {
      @Override
      public void run() {
        logVoiceFlagMap();
      }
    };

    handler.postDelayed(runnableLogSocketMap,5000);

  }

  @Override
  public void destroyVoiceDataHistory() {
    // Only the polling loops stop; download threads that have already started keep running.
    handler.removeCallbacks(runnableLogSocketMap);
    deleteOldVoicelistRunnable();
  }

  @Override
  public synchronized void playStreamsOnPlayer() {
    try {
      // Drains the queue head-first, writing each downloaded file's bytes whole to the track as 16
      // kHz mono 16-bit PCM. A stream-mode write blocks until the data is queued.
      while (voicestreams.size() > 0) {
        ByteBuffer bb = voicestreams.get(0);

      int minBufferSize = AudioTrack.getMinBufferSize(16000,
          AudioFormat.CHANNEL_CONFIGURATION_MONO,
          AudioFormat.ENCODING_PCM_16BIT) ;

        // While speaking is active, every queued buffer is dropped and nothing more is played.
        if (DependencyRegistry.getInstance().maptalk().getSpeakStatus()) {
          if (voicestreams != null) {
            voicestreams.clear();
          }
          return;
        }
        // The track is built once per drain sequence and reused for every buffer until
        // playFirstVoiceFromSocketList releases it.
        if (voiceplayer == null) {
          voiceplayer = new AudioTrack(AudioManager.STREAM_MUSIC,16000,
            AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,
            minBufferSize, AudioTrack.MODE_STREAM);

          voiceplayer.play();
        }
        voiceplayer.write(bb.array(), 0, bb.array().length);

        voicestreams.remove(0);
        if (voicestreams.size() > 0) {
          ByteBuffer bb2 = voicestreams.get(0);
        }
      }

    } catch (Exception e) {

      // Any failure drops the current head buffer and ends this drain; the remaining buffers wait
      // for the next call.
      if (voicestreams.size() > 0) {
        voicestreams.remove(0);
      }
    }
  }

  @Override
  public void playFirstVoiceFromSocketList(final Voice vo, final String strFilename) {

    final BluetoothAudio bAudio = DependencyRegistry.getInstance().blueaudio();
    final Context ctx = getContext();
    Thread t = new Thread(new Runnable() {
      @Override
      public void run()
      {

        final String strDriverid=  new String("" + vo.driverid);



        // Runs only when no track exists; otherwise the newly queued buffer stays in voicestreams
        // for a later drain.
        if (voiceplayer == null) {
          if (MainActivity.bHFPAvailable) {
            if (MainActivity.configAudioOut == 1) {
              bAudio.turnOnBluetoothAudio();
            } else if (MainActivity.configAudioOut == 0){
              bAudio.forceDeviceSpeakers();
            } else {
              bAudio.resetDeviceSpeakers();
            }
          }
          Intent intent = new Intent("com.elledor.taxibutton.intent.action.SHOWROMICRO");
          intent.putExtra("driverid", strDriverid);
          ctx.sendBroadcast(intent);
          // Returns only after every queued buffer has been written, including buffers added by
          // other downloads in the meantime.
          playStreamsOnPlayer();

          // Releasing and nulling the track makes the next socket voice set up routing and a new
          // track again.
          if (voiceplayer!= null) {
            try {
            voiceplayer.stop();
            } catch (Exception e){

            }
            voiceplayer.release();
            voiceplayer = null;
          }

          if (MainActivity.configAudioOut == 1) {
            bAudio.turnOffBluetoothAudio();
            bAudio.resetDeviceSpeakers();
          }
        }

      }
    });
    t.setPriority(Thread.MAX_PRIORITY);
    // run() executes the body on the calling thread, so this method returns only after playback
    // and cleanup have finished.
    t.run();

  }

  @Override
  public void destroyAll() {
    if (mVoiceDataRepository != null) {
      mVoiceDataRepository.destroyAll();
    }
  }

  @Override
  public void setVoiceCounterToZero() {
    voiceCounter = 0;
  }

}
