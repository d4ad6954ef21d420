/*
 * Handles the app's network and device I/O: multipart HTTP uploads of bitmaps, push-to-talk voice
 * streaming of raw 16-bit PCM to a "sound" endpoint, receipt printing through a Bluetooth printer
 * service, and background GET requests. Most public entry points start a new thread and report
 * back through IUploadCallback, IHttpRequestDelegate or IDestAddressReceiver, so results usually
 * arrive off the UI thread. The two send* helpers instead block the calling thread and return the
 * HTTP status. URLs, printer texts and the stored checksum come from getVars(), and the driver id
 * comes from the IConfigurator fixed at construction. The recorder, sampleRate and recordrunning
 * fields are shared between startStreaming's worker threads and the other voice methods.
 * initializeBluetoothPrinterService must run before createDeviceWithAddress or sendDataToPrinter
 * can do anything.
 */
package com.elledor.mytaxidriver.modelLayer.networkLayer;

import static android.media.MediaRecorder.AudioSource.MIC;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;

import com.google.gson.Gson;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.camera.Camera2SupportChecker;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.BluetoothAudio;
import com.elledor.mytaxidriver.helper.IDestAddressReceiver;
import com.elledor.mytaxidriver.helper.print.Price;
import com.elledor.mytaxidriver.helper.print.PrintRequest;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.SignatureData;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import com.yalantis.ucrop.UCrop;
import com.zj.btsdk.BluetoothService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.zip.Adler32;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;

import timber.log.Timber;

public class  NetworkLayer extends CommonDeps {
    public static String baseSocketAddress = "203.0.113.10";
    public static int baseSocketPort = 1338;
    public static int baseSocketMode = 0;
    public static int voiceSocketInMode = 1;
    public static int voiceSocketOutMode = 1;
    public static String voiceSocketStreamingAddress = "http://203.0.113.10:1337/upload";
    public static String maptalkToken = null;

    /**
     * The upload methods below normally call exactly one of these per attempt, and they usually do
     * so on their worker thread rather than the caller's.
     */
    public interface IUploadCallback {
        void handleSuccessfulUpload();
        void handleFailedUpload();
    }

    /**
     * Source of the push-to-talk peer: selectedFriend gives the chosen receiver, and
     * getSpeakStatus tells whether speaking should go on.
     */
    public interface IMaptalkFriend {
        Friend selectedFriend();
        boolean getSpeakStatus();
    }

    /**
     * Pairs of (character, ASCII replacement) that replaceUmlaute applies in order. For example,
     * "Straße" becomes "Strasse" and "Köln" becomes "Koeln" before the text goes to the printer.
     */
    private static final String[][] UMLAUT_REPLACEMENTS = {
            { "\u00C4", "Ae" }, { "\u00DC", "Ue" }, { "\u00D6", "Oe" },
            { "\u00E4", "ae" }, { "\u00FC", "ue" }, { "\u00F6", "oe" },
            { "\u00DF", "ss" }
    };

    /**
     * Turns SignatureData into the JSON that the signature uploads send in their Extras header.
     */
    private final Gson gson = new Gson();
    /**
     * Never null once the constructor returns, and it supplies the Driverid header for uploads.
     */
    private final IConfigurator config;

    /**
     * A single checksum object reused for every type 7 response: it is reset, fed the body, and
     * its value is copied into getVars().
     */
    public Adler32 adlerValueForRadar = new Adler32();
    /**
     * Both initVoice and the streaming thread replace this recorder, and they release the old one
     * first through releaseRecorder.
     */
    AudioRecord recorder;
    /**
     * Set in the constructor for 16000 Hz mono 16-bit and recomputed by the streaming thread for
     * the current sampleRate. It serves as the AudioRecord buffer size in bytes and also as the
     * length of the short sample array.
     */
    int inMinBufSize;
    /**
     * Starts at 16000. initVoice may replace it with the result of getValidSampleRates, and
     * startStreaming sets it back to 16000 in every branch.
     */
    private int sampleRate = 16000;
    private final int inChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    private final int inAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Rejects a null configurator by throwing NullPointerException explicitly. The minimum buffer
     * size is computed before that check, and getMinBufferSize returns a negative error code when
     * the platform does not support the format.
     */
    public NetworkLayer(IConfigurator conf) throws NullPointerException {
        inMinBufSize = AudioRecord.getMinBufferSize(16000, inChannelConfig, inAudioFormat);

        if (conf != null) {
            config = conf;
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Set to true by startStreaming before its thread starts, so isRecordRunning reports true at
     * once. It is cleared when that thread finishes or fails, and cleared again on the UI thread
     * in sendReleaseSpeakBroadcast.
     */
    public boolean recordrunning = false;



    /*
     * Uploading Image with HTTP URL connection
     */
    public void uploadImage(final Bitmap bitmapin, final IUploadCallback callback) {
        // The whole upload runs on a new thread. The body is one multipart part named uploadedfile
        // with the boundary "*****", so the Content-Type header and the separators written below
        // must use the same boundary text.
        Thread t = new Thread(() -> {
            String imageName = "license.png";
            Bitmap largerBitmap;
            try {
                // No slash is added here, so the base URL must already end with a path separator
                // for "driver/picture" to become a separate segment.
                String url = getVars().getBaseUrl() + "driver/picture";
                URL uploadurl = new URL(url);

                HttpURLConnection huc = (HttpURLConnection) uploadurl.openConnection();
                huc.setDoInput(true);
                huc.setDoOutput(true);
                huc.setUseCaches(false);
                huc.setRequestMethod("POST");
                huc.setRequestProperty("Connection", "Keep-Alive");
                huc.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
                // The Driverid header falls back to "0" when the configurator has no driver id.
                // The same fallback is used in every multipart upload in this class.
                if (getConfig().getDriverid() != null) {
                    huc.setRequestProperty("Driverid", config.getDriverid());
                }
                else {
                    huc.setRequestProperty("Driverid", "0");
                }
                huc.setRequestProperty("Receiver", "-5");
                DataOutputStream dos = new DataOutputStream(huc.getOutputStream());
                // Multipart framing: "--*****" CRLF, the disposition line, a blank line, the JPEG
                // bytes, CRLF, and finally "--*****--" CRLF as the closing boundary.
                dos.writeBytes("--" + "*****" + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + imageName + "\"" + "\r\n");
                dos.writeBytes("\r\n");
                largerBitmap = bitmapin;
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
                ByteArrayOutputStream picBytes = new ByteArrayOutputStream();
                // Encodes at JPEG quality 100 and holds the whole image in memory before writing
                // it to the connection stream.
                largerBitmap.compress(Bitmap.CompressFormat.JPEG, 100, picBytes);
                dos.write(picBytes.toByteArray());
                dos.writeBytes("\r\n");
                dos.writeBytes("--" + "*****" + "--" + "\r\n");
                dos.flush();
                dos.close();
                // getResponseCode finishes the request and waits for the status. Only an exact 200
                // counts as success here.
                int serverResponseCode = huc.getResponseCode();
                if (serverResponseCode == 200) {
                    if (callback != null) callback.handleSuccessfulUpload();
                } else {
                    if (callback != null) callback.handleFailedUpload();
                }
            } catch (Exception e) {
                if (callback != null) callback.handleFailedUpload();
            }
        });
        t.start();
    }

    /**
     * A blocking variant that runs on the caller's thread. It takes the bitmap from the shared
     * bitmap buffer at call time, sends filenameOnServer in both the Receiver header and the part
     * filename, sends extras as a header, and returns the raw HTTP status. IOExceptions propagate
     * to the caller.
     */
    public int sendBitmapFromBitmapBuffer(String filenameOnServer, String targetUrl, String extras, int jpegQualityPercent) throws IOException {
        URL uploadurl;
        HttpURLConnection huc;
        uploadurl = new URL(targetUrl);

        huc = (HttpURLConnection) uploadurl.openConnection();
        huc.setDoInput(true);
        huc.setDoOutput(true);
        huc.setUseCaches(false);
        // Only the connect phase is limited to 5 seconds; no read timeout is set.
        huc.setConnectTimeout(5000);
        huc.setRequestMethod("POST");
        huc.setRequestProperty("Connection", "Keep-Alive");
        huc.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
        if (config.getDriverid() != null) {
            huc.setRequestProperty("Driverid", config.getDriverid());
        }
        else {
            huc.setRequestProperty("Driverid", "0");
        }
        huc.setRequestProperty("Receiver", filenameOnServer);
        huc.setRequestProperty("Extras", extras);
        DataOutputStream dos = new DataOutputStream(huc.getOutputStream());
        dos.writeBytes("--" + "*****" + "\r\n");
        dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + filenameOnServer + "\"" + "\r\n");
        dos.writeBytes("\r\n");
        Bitmap b = DependencyRegistry.getInstance().bitmapBuffer().getBitmap();
        ByteArrayOutputStream picBytes = new ByteArrayOutputStream();
        // The quality is passed straight to Bitmap.compress, which accepts 0 to 100. Every caller
        // in this class passes 70.
        b.compress(Bitmap.CompressFormat.JPEG, jpegQualityPercent, picBytes);
        dos.write(picBytes.toByteArray());
        dos.writeBytes("\r\n");
        dos.writeBytes("--" + "*****" + "--" + "\r\n");
        int serverResponseCode = huc.getResponseCode();
        dos.flush();
        dos.close();
        return serverResponseCode;
    }

    /**
     * Uses the same framing as sendBitmapFromBitmapBuffer. The image bytes come from signature.jpg
     * in the external cache directory and are re-encoded at quality 100. If that file is missing,
     * decodeFile returns null and compress throws a runtime exception, which reaches the caller.
     */
    public int sendFileWithTokenOverConnection(String filenameOnServer, String targetUrl, String extras) throws IOException {
        URL uploadurl;
        HttpURLConnection huc;
        uploadurl = new URL(targetUrl);

        huc = (HttpURLConnection) uploadurl.openConnection();
        huc.setDoInput(true);
        huc.setDoOutput(true);
        huc.setUseCaches(false);
        huc.setRequestMethod("POST");
        huc.setRequestProperty("Connection", "Keep-Alive");
        huc.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
        if (config.getDriverid() != null) {
            huc.setRequestProperty("Driverid", config.getDriverid());
        }
        else {
            huc.setRequestProperty("Driverid", "0");
        }
        huc.setRequestProperty("Receiver", filenameOnServer);
        huc.setRequestProperty("Extras", extras);
        DataOutputStream dos = new DataOutputStream(huc.getOutputStream());
        dos.writeBytes("--" + "*****" + "\r\n");
        dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + filenameOnServer + "\"" + "\r\n");
        dos.writeBytes("\r\n");
        Bitmap b;
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
        b = BitmapFactory.decodeFile(getContext().getExternalCacheDir() + "/signature.jpg", options2);
        ByteArrayOutputStream picBytes = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, picBytes);
        dos.write(picBytes.toByteArray());
        dos.writeBytes("\r\n");
        dos.writeBytes("--" + "*****" + "--" + "\r\n");
        int serverResponseCode = huc.getResponseCode();
        dos.flush();
        dos.close();
        return serverResponseCode;
    }

    /**
     * Runs sendFileWithTokenOverConnection on a new thread and maps only status 200 to success.
     * The server file name is built from the token, so a token "ab12" gives "sig_ab12.jpg".
     */
    public void sendFileToUrl(final String url, final String extras, String token, final IUploadCallback callback) {

        Thread t = new Thread(() -> {
            try {
                int code = sendFileWithTokenOverConnection("sig_" + token + ".jpg", url, extras);
                if(code==200) {
                    if(callback!=null) callback.handleSuccessfulUpload();
                }
                else {
                    if(callback!=null) callback.handleFailedUpload();
                }
            } catch (Exception e) {
                if(callback!=null) callback.handleFailedUpload();
            }
        });
        t.start();
    }

    /**
     * Uploads the cached signature.jpg to "job/<token>/signature". The filename argument never
     * selects the bytes; it only appears inside the JSON of the Extras header.
     */
    public void uploadImageFile(String token, String filename, IUploadCallback callback) {
        String url = getVars().getBaseUrl() + "job/"+token+"/signature";
        SignatureData sd = new SignatureData(filename);
        String extras = gson.toJson(sd);
        sendFileToUrl(url, extras, token, callback);
    }

    /**
     * Identical to uploadImageFile except that the path segment is "ast/" instead of "job/".
     */
    public void uploadSignature(String token, String filename, IUploadCallback callback) {
        String url = getVars().getBaseUrl() + "ast/"+token+"/signature";
        SignatureData sd = new SignatureData(filename);
        String extras = gson.toJson(sd);
        sendFileToUrl(url, extras, token, callback);
    }

    public void uploadMedcamImageFile(final Context context, final String jobid, final String emctoken, final String flipSideKey, String pid, final IUploadCallback callback) {
        // pid falls back to "270" when it is null or empty, and the result is copied into a final
        // local so the lambda can capture it.
        if (pid == null || pid.equals("")) pid = "270";
        final String provid = ""+pid;
        // If jobid, emctoken or flipSideKey is null, failure is reported at once on the caller's
        // thread and no thread starts. The callback is used without a null check here, so it must
        // be non-null.
        if (jobid != null && emctoken != null && flipSideKey != null) {
            Thread t = new Thread(() -> {
                try {
                    String urlString = getVars().getTransportscheinUrl();
                    // The template supports two styles. If it contains "%s", the values are filled
                    // in by position in the order emctoken, jobid, key, provid; for example
                    // "/%s/%s/%s/%s" with (t, 9, f, 270) gives "/t/9/f/270". Otherwise the named
                    // placeholders <emctoken>, <jobid>, <key> and <provid> are replaced.
                    if (urlString.contains("%s")) {
                        urlString = String.format(getVars().getTransportscheinUrl(),emctoken,jobid,flipSideKey,provid);
                    } else {
                        urlString = ""+getVars().getTransportscheinUrl();
                        urlString = urlString.replace("<emctoken>",emctoken).replace("<jobid>",jobid).replace("<key>",flipSideKey).replace("<provid>",provid);
                    }

                    URL url = new URL(urlString);
                    HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                    huc.setDoInput(true);
                    huc.setDoOutput(true);
                    huc.setUseCaches(false);
                    huc.setRequestMethod("POST");
                    huc.setRequestProperty("Connection", "Keep-Alive");
                    // Unlike the other uploads, the body is the raw JPEG bytes with no multipart
                    // framing.
                    huc.setRequestProperty("Content-Type", "image/jpg");

                    DataOutputStream dos = new DataOutputStream(huc.getOutputStream());

                    Bitmap b;
                    // The bitmap source depends on Camera2 support: with support it is the crop
                    // library's static bitmap field, and without it the shared bitmap buffer.
                    if (new Camera2SupportChecker().checkCamera2Support(context)) {
                        b = UCrop.bitmapFromTaxideBitmapBuffer;
                    } else {
                        b = DependencyRegistry.getInstance().bitmapBuffer().getBitmap();
                    }

                    ByteArrayOutputStream picBytes = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.JPEG, 100, picBytes);
                    dos.write(picBytes.toByteArray());

                    int serverResponseCode = huc.getResponseCode();
                    String serverResponseMessage = huc.getResponseMessage();

                    dos.flush();
                    dos.close();
                    Timber.d("Upload Server Response: "+serverResponseMessage);
                    // Any 2xx status counts as success here, while the other upload methods accept
                    // only 200.
                    if (serverResponseCode < 200 || serverResponseCode > 299) {
                        callback.handleFailedUpload();
                    } else {
                        callback.handleSuccessfulUpload();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.handleFailedUpload();
                }
            });
            t.start();
        } else {
            callback.handleFailedUpload();
        }
    }

    /**
     * Runs sendBitmapFromBitmapBuffer on a new thread at JPEG quality 70 and reports only status
     * 200 as success.
     */
    public void uploadAnyImage(final String targetUrl, final String httpFileName, final String extras, IUploadCallback callback) {
        Thread t = new Thread(() -> {
            try {
                int code = sendBitmapFromBitmapBuffer(httpFileName, targetUrl,extras, 70);
                if(code==200) {
                    if(callback!=null) callback.handleSuccessfulUpload();
                }
                else {
                    if(callback!=null) callback.handleFailedUpload();
                }
            } catch (Exception e) {
                if(callback!=null) callback.handleFailedUpload();
            }
        });
        t.start();
    }

    public void uploadLicenseImage(final int side, final String driverid, IUploadCallback callback) {
        // When driverid is null, the method returns without starting a thread or calling the
        // callback.
        if (driverid != null) {

            // The side number goes into the path. For example, side 1 with driverid "42" posts to
            // "driver/license/1" with the file name "license42_back.jpg".
            String url = getVars().getBaseUrl() + "driver/license/"+side;

            String fName;

            if (side == 0) {
                fName = "license"+driverid+"_front.jpg";
            } else if (side == 1)  {
                fName = "license"+driverid+"_back.jpg";
            } else {
                // Any side other than 0 or 1 still uploads, but with the literal "_???" suffix in
                // the file name.
                fName = "license"+driverid+"_???.jpg";
            }

            String filenameOnServer = fName;

            // The Extras header carries the bare driver id, not JSON.
            String extras = driverid;

            Thread t = new Thread(() -> {
                try {
                    int code = sendBitmapFromBitmapBuffer(filenameOnServer, url,extras, 70);
                    if(code==200) {
                        if(callback!=null) callback.handleSuccessfulUpload();
                    }
                    else {
                        if(callback!=null) callback.handleFailedUpload();
                    }
                } catch (Exception e) {
                    if(callback!=null) callback.handleFailedUpload();
                }
            });
            t.start();
        }
    }

    public void buildStreamingConnection(final String filenameSourceSpeech, final IUploadCallback callback) {
        // Records the selected friend's driverid as the last voice source before the request
        // starts.
        if (DependencyRegistry.getInstance().maptalk().selectedFriend() != null) {
            getVars().setLastRecentVoiceSource(DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
        }

        Thread t = new Thread(() -> {
            String sourceFileUri = "/data/"+filenameSourceSpeech;
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            try {
                String urlString = getVars().getBaseUrl() + "sound";

                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // If no connection object is returned, neither callback method is called.
                if (conn != null) {
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    if (config.getDriverid() != null) {
                        conn.setRequestProperty("Driverid", config.getDriverid());
                    }
                    else {
                        conn.setRequestProperty("Driverid", "0");
                    }
                    // The receiver id is the fixed value "-5", while startStreaming sends the
                    // selected friend's id.
                    conn.setRequestProperty("Receiverid", "-5");
                    conn.setRequestProperty("name", "myname");

                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    dos.writeBytes(twoHyphens + boundary + lineEnd);
                    dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
                            + sourceFileUri + "\"" + lineEnd);

                    dos.writeBytes(lineEnd);
                    dos.writeBytes(lineEnd);
                    dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                    int serverResponseCode = conn.getResponseCode();

                    dos.flush();
                    dos.close();
                    if (serverResponseCode == 200) {
                        callback.handleSuccessfulUpload();
                    }
                    else {
                        callback.handleFailedUpload();
                    }
                }
            } catch (Exception e) {
                callback.handleFailedUpload();
            }
        });
        t.start();
    }


    /*
     * Voice transmission start
     */

    public void initVoice() {

        // Each step has its own try block, so a failure while probing rates or releasing the old
        // recorder still lets the new recorder be built.
        try{
            sampleRate = getValidSampleRates();
            releaseRecorder();
        }catch (Exception e) {
            e.printStackTrace();
        }

        try{
            recorder = new AudioRecord(MIC,
                    sampleRate, inChannelConfig,
                    inAudioFormat, inMinBufSize);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries 16000, 11025, 22050 and 8000 in that order. getMinBufferSize returns a negative error
     * code for an unsupported rate, so the first positive result wins, and 8000 is returned if
     * none is accepted.
     */
    public int getValidSampleRates() {
        for (int rate : new int[]{16000, 11025, 22050, 8000}) {  // add the rates you wish to check against
            int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize > 0) {
                return rate;
            }
        }
        return 8000;
    }

    /**
     * stop and release share one try block. Any exception is only logged, and the field is cleared
     * anyway so the next user builds a fresh recorder.
     */
    public void releaseRecorder() {
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder = null;
        }
    }

    public void startStreaming() {
        BluetoothAudio mAudio = DependencyRegistry.getInstance().blueaudio();
        final Context cont = getContext();

        if (DependencyRegistry.getInstance().maptalk().selectedFriend() != null) {
            getVars().setLastRecentVoiceSource(DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
        }

        // With hands-free Bluetooth available and configAudioIn set to 1, the Bluetooth mic is
        // used and the speaker is turned off. In all other cases the speaker is turned on. The
        // rate is 16000 in every branch.
        if (MainActivity.bHFPAvailable) {
            if (MainActivity.configAudioIn == 1) {
                // bluetooth mic
                mAudio.turnOffSpeaker();
                sampleRate = 16000;
                mAudio.turnOnBluetoothAudio();
            }
            else {
                // built-in-mic
                sampleRate = 16000;
                mAudio.turnOnSpeaker();
            }
        }
        else { // only mic available
            sampleRate = 16000;
            mAudio.turnOnSpeaker();
        }

        recordrunning = true;

        // Producer and consumer share this Runnable's fields. The recording loop appends samples
        // to outputArray and advances lastPositionIndex, while uploadThread writes entries from
        // currentstreamindex up to lastPositionIndex into the HTTP body. writeShort sends each
        // sample big-endian.
        Thread t = new Thread(new Runnable() {
            // Volatile so that uploadThread sees the new array reference after extendArraySize
            // replaces it.
            volatile short[] outputArray = new short[20000];
            private final int sizeOfArray = 20000;
            int currentstreamindex = 0;
            volatile int lastPositionIndex = 0;
            private boolean subthreadFinished = false;
            // Growth happens once lastPositionIndex passes treshold. For example, a 20000-slot
            // array grows to 40000 when the index reaches 10001, and treshold becomes 30000,
            // leaving 10000 spare slots after each growth.
            private int treshold = 10000;

            // Copies the samples into an array 20000 slots longer. If OutOfMemoryError is thrown,
            // the old array is returned and treshold is not raised, so the next sample tries
            // again. A null input is returned unchanged.
            private short[] extendArraySize(short[] inputArray) {
                if (inputArray != null) {
                    try {
                        short[] arrayClone = inputArray.clone();
                        inputArray = new short[arrayClone.length + sizeOfArray];
                        System.arraycopy(arrayClone, 0, inputArray, 0, arrayClone.length);
                        treshold += sizeOfArray;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
                return inputArray;
            }

            public void run() {

                try {
                    // Recomputes the buffer size for the current sampleRate and releases any
                    // earlier recorder before building a new one.
                    inMinBufSize = AudioRecord.getMinBufferSize(sampleRate, inChannelConfig, inAudioFormat);

                    releaseRecorder();


                    recorder = new AudioRecord(MIC,
                            sampleRate, inChannelConfig,
                            inAudioFormat, inMinBufSize);

                    lastPositionIndex = 0;

                    short[] samplesIn = new short[inMinBufSize];

                    // Recording starts before uploadThread, so samples already collect while the
                    // connection is still being opened.
                    recorder.startRecording();

                    // streams the recorded samples to the server while recording is running
                    Thread uploadThread = new Thread(() -> {
                        String sourceFileUri = "/data/test1speech";
                        String lineEnd = "\r\n";
                        String twoHyphens = "--";
                        String boundary = "*****";

                        try {
                            String url = getVars().getBaseUrl() + "sound";
                            URL urlObj = new URL(url);

                            HttpURLConnection huc = (HttpURLConnection) urlObj.openConnection();
                            huc.setDoInput(true);
                            huc.setDoOutput(true);
                            huc.setUseCaches(false);
                            huc.setRequestMethod("POST");
                            huc.setRequestProperty("Connection", "Keep-Alive");
                            huc.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                            if (getConfig().getDriverid() != null) {
                                huc.setRequestProperty("Driverid", getConfig().getDriverid());
                            } else {
                                huc.setRequestProperty("Driverid", "0");
                            }

                            // The receiver is the selected friend's driverid, or "-1" when no
                            // friend is selected.
                            if (DependencyRegistry.getInstance().maptalk().getSelectedFriend() != null) {
                                huc.setRequestProperty("Receiverid", DependencyRegistry.getInstance().maptalk().getSelectedFriend().driverid);
                            } else {
                                huc.setRequestProperty("Receiverid", "-1");
                            }

                            DataOutputStream dos = new DataOutputStream(huc.getOutputStream());
                            dos.writeBytes(twoHyphens + boundary + lineEnd);
                            dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
                                    + sourceFileUri + "\"" + lineEnd);

                            dos.writeBytes(lineEnd);

                            // The sound plays after the multipart header is written, just before
                            // samples begin to flow.
                            DependencyRegistry.getInstance().sounds().playSound(R.raw.arm5);
                            currentstreamindex = 0;



                            // While speaking continues, each pass writes at most one pending
                            // sample, and a pass does nothing when the writer has caught up.
                            while (DependencyRegistry.getInstance().maptalk().getSpeakStatus()) {
                                if (currentstreamindex < lastPositionIndex) {
                                    dos.writeShort(outputArray[currentstreamindex]);
                                    currentstreamindex++;
                                }
                            }

                            // Drains the samples recorded before the stop was seen, so the end of
                            // the recording reaches the body.
                            while (currentstreamindex < lastPositionIndex) {
                                dos.writeShort(outputArray[currentstreamindex]);
                                currentstreamindex++;
                            }


                            dos.writeBytes(lineEnd);
                            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                            int serverResponseCode = huc.getResponseCode();
                            // A non-200 status, like any exception below, sends the SHOW_NONETWORK
                            // broadcast through the context captured before the thread started.
                            if (serverResponseCode != 200) {

                                cont.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.SHOW_NONETWORK"));
                            }
                            dos.flush();
                            dos.close();
                        } catch (Exception e) {
                            e.printStackTrace();

                            cont.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.SHOW_NONETWORK"));
                        }
                        // Set on both the success path and the failure path, so the wait loop in
                        // the recording thread always ends.
                        subthreadFinished = true;
                    });
                    uploadThread.start();


                    while (DependencyRegistry.getInstance().maptalk().getSpeakStatus()) {
                        // read returns the number of shorts read or a negative error code. A
                        // negative result makes the copy loop below do nothing.
                        int bufferReadResult = recorder.read(samplesIn, 0, samplesIn.length);
                        // A zero-length read is treated as a stalled recorder: the recorder is
                        // released, rebuilt after a 500 ms pause and started again.
                        if (bufferReadResult == 0) {

                            samplesIn = new short[inMinBufSize];

                            recorder.read(samplesIn, 0, 0);

                            releaseRecorder();
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            recorder = new AudioRecord(MIC,
                                    sampleRate, inChannelConfig,
                                    inAudioFormat, inMinBufSize);

                            recorder.startRecording();
                        }

                        for (int i = 0; i < bufferReadResult; i++) {

                            outputArray[lastPositionIndex] = samplesIn[i];
                            lastPositionIndex++;

                            if (lastPositionIndex > treshold) {
                                outputArray = extendArraySize(outputArray);
                            }
                        }
                    }

                    // Polls every 100 ms until uploadThread has finished, and only then stops the
                    // recorder and clears the flag.
                    while (!subthreadFinished) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The recorder is stopped but not released; the next releaseRecorder call
                    // frees it.
                    recorder.stop();

                    recordrunning = false;

                    sendReleaseSpeakBroadcast();

                } catch (Exception e) {
                    e.printStackTrace();

                    // The recorder is released and the flag cleared here only if a recorder
                    // exists, but the release broadcast is sent either way and clears the flag
                    // too.
                    if (recorder != null) {
                        releaseRecorder();
                        recordrunning = false;
                    }


                    sendReleaseSpeakBroadcast();
                }

            }
        });
        t.start();
    }

    /**
     * Runs on the UI thread of the registry's activity, where it clears recordrunning and
     * broadcasts RELEASESPEAKBUTTON.
     */
    public void sendReleaseSpeakBroadcast() {
        DependencyRegistry.getInstance().activity().runOnUiThread(() -> {
            recordrunning = false;

            Intent intent = new Intent("com.elledor.taxibutton.intent.action.RELEASESPEAKBUTTON");
            DependencyRegistry.getInstance().activity().sendBroadcast(intent);
        });
    }


    /*
     * Voice transmission end
     */

    // BluetoothPrinterService begin
    private BluetoothService mService = null;
    /**
     * The device last found by MAC address in createDeviceWithAddress. sendDataToPrinter checks
     * its name before printing.
     */
    private BluetoothDevice con_dev = null;

    /**
     * True only when the service exists and is available but Bluetooth is not yet open. A null
     * service gives false.
     */
    public boolean shouldStartBluetooth() {
        return !(mService==null||!mService.isAvailable()) && !mService.isBTopen();
    }

    /**
     * Creates the service only once, so later calls keep the first handler.
     */
    public void initializeBluetoothPrinterService(Handler mHandler) {
        if(mService == null) {
            mService = new BluetoothService(getContext(), mHandler);
        }
    }

    /**
     * Does nothing unless the service exists and Bluetooth is open. Any exception from the lookup
     * or the connect shows the no-device alert.
     */
    public void createDeviceWithAddress(String address) {
        if(mService != null && mService.isBTopen()) {
            try {
                con_dev  = mService.getDevByMac(address);
                if(con_dev != null && mService.isBTopen()) {
                    Timber.d("Con_Dev: "+con_dev.getName());
                    mService.connect(con_dev);
                }
            } catch (Exception e) {
                getAlerts().showBluetoothNoDevice();
            }
        }
    }

    /**
     * Can be called repeatedly; after the first call it only resets the field to null.
     */
    public void destroyBluetoothPrinterService() {
        if(mService != null) {
            mService.stop();
        }
        mService = null;
    }

    /**
     * Callers check for null first, because calling replace on a null str would throw.
     */
    private static String replaceUmlaute(String str) {
        for (final String[] umlaut : UMLAUT_REPLACEMENTS) {
            str = str.replace(umlaut[0], umlaut[1]);
        }
        return str;
    }

    /**
     * Does nothing when the service is null. The title is written in double height, and the
     * remaining body is assembled and sent only if Bluetooth is open and printing is enabled. The
     * title, header, prefix and footer are stored back into getVars() after umlaut replacement.
     */
    public void sendDataToPrinter(String datum, String startAddress, String startCity, String addressZiel, String zielCity, String trinkgeld, String incNr, String msg, String dist, Price price) {
        if(mService != null) {
            String line1 = "";
            if(this.getVars().getPrinterTitle() != null) {
                this.getVars().setPrinterTitle(replaceUmlaute(this.getVars().getPrinterTitle()));
                line1 = this.getVars().getPrinterTitle() + "\n";
            }

            // ESC ! n: switch the title to double height and back
            byte[] cm = new byte[3];
            cm[0] = 0x1B;
            cm[1] = 0x21;
            // cm[2] starts at 0, so the OR sets it to 0x10. The AND with 0xEF later clears just
            // that bit, giving 0x00 for normal size.
            cm[2] |= 0x10;
            mService.write(cm);
            mService.sendMessage(line1,"GBK");

            cm[2] &= 0xEF;
            mService.write(cm);

            String line2 = "";
            if(this.getVars().getPrinterHeader() != null && this.getVars().getPrinterHeader().length() > 0) {
                this.getVars().setPrinterHeader(replaceUmlaute(this.getVars().getPrinterHeader()));
                line2 = this.getVars().getPrinterHeader() + "\n";
            }

            String prefix = "";
            if(this.getVars().getPrinterPrefix() != null) {
                this.getVars().setPrinterPrefix(replaceUmlaute(this.getVars().getPrinterPrefix()));
                prefix = prefix + this.getVars().getPrinterPrefix();
            }

            line2 = line2 + "\n";
            // The running number joins the prefix and incNr directly, so a prefix "A-" with incNr
            // "17" prints "Lfd.Nr.: A-17".
            line2 = line2 + "Lfd.Nr.: "+prefix+incNr;
            line2 = line2 + "\n";

            if (datum != null) {
                line2 += "Datum:  "+datum+"\n";
            }

            if (startAddress != null) {
                line2 += "Start:  " + replaceUmlaute(startAddress) + "\n";
            }
            if (startCity != null) {
                // City lines are indented to line up under the address that follows the label.
                line2 += "       "+ replaceUmlaute(startCity) + "\n";
            }
            if (addressZiel != null) {
                line2 += "Ziel:   " + replaceUmlaute(addressZiel) + "\n";
            }
            if (zielCity != null) {
                line2 += "       " + replaceUmlaute(zielCity) + "\n";
            }
            if (dist != null) {
                line2 += dist + "\n";
            }

            line2 += "\n";

            // Each price line is optional, but price itself must be non-null. Every amount is
            // followed by the currency from getVars().
            if(price.getNettoPrice() != null){
                line2 += "Fahrpreis Netto: "+price.getNettoPrice()+" " + getVars().getPrinterCurrency() +"\n";
            }
            if(price.getTaxamount() != null) {
                // The tax rate is shown in parentheses only when getTax is non-null.
                if (price.getTax() != null) {
                    line2 += "Umsatzsteuer ( " + price.getTax() + " )" + ": " + price.getTaxamount() + " " + getVars().getPrinterCurrency() +"\n";
                } else {
                    line2 += "Umsatzsteuer" + ": " + price.getTaxamount() + " " + getVars().getPrinterCurrency() + "\n";
                }
            }

            if(price.getBruttoPrice() != null) {
                line2 += "Fahrpreis Brutto: "+price.getBruttoPrice()+" " + getVars().getPrinterCurrency() +"\n";
            }
            line2 += "\n";
            // The tip line is printed only when the tip is non-null and non-empty.
            if(trinkgeld != null && !trinkgeld.equals("")) {
                line2 += "Trinkgeld: "+trinkgeld+" " + getVars().getPrinterCurrency() + "\n";
            }
            if(msg != null) {
                line2 += "\n"+msg+"\n";
            }
            if(this.getVars().getPrinterFooter() != null && this.getVars().getPrinterFooter().length() > 0) {
                this.getVars().setPrinterFooter(replaceUmlaute(this.getVars().getPrinterFooter()));
                line2 += this.getVars().getPrinterFooter() + "\n";
            }
            // Three trailing line feeds move the printed text past the printer's tear edge.
            line2 += "\n";
            line2 += "\n";
            line2 += "\n";

            if(mService != null) {
                if(mService.isBTopen()) {

                    if(this.getVars().isEnabledPrinting()) {
                        // A device name that contains neither "Printer" nor "MPN" shows a warning
                        // dialog, but the text is still sent. A null device skips the check.
                        if(con_dev != null && !con_dev.getName().contains("Printer") && !con_dev.getName().contains("MPN")) {
                            getAlerts().showWrongPrinterDialogue();
                        }
                        try {
                            mService.sendMessage(line2, "GBK");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        getAlerts().showNoPrinterDialogue();
                    }
                } else {
                    getAlerts().showNoPrinterDialogue();
                }
            } else {
                getAlerts().showNoPrinterDialogue();
            }
        }
    }

    public boolean isRecordRunning() {
        return recordrunning;
    }

    /**
     * body is the response text on status 200, null on any other status, or "noresponse" if an
     * exception happened before a status was read. The method is called on the sender thread.
     */
    public interface IHttpRequestDelegate {
        void handleResponse(String body, int requestType);
    }

    /**
     * Each call starts its own thread, and each thread builds its own HttpClient.
     */
    public void sendHttpRequest(String request, int requestType, IHttpRequestDelegate delegate) {
        Thread t = new HTTPSender(request, requestType, delegate);
        t.start();
    }

    /**
     * Builds a PrintRequest from the job and resolves it on a background thread.
     */
    public void sendDestAddressHttpRequest(IDestAddressReceiver destReceiver, TaxiDriverResponse.Job job) {
        PrintRequest requestToPrint = new PrintRequest(job);
        DestAddressHTTPSender sender = new DestAddressHTTPSender(requestToPrint, destReceiver);
        sender.start();
    }

    /**
     * An inner class, not static, so that it can reach getVars() and adlerValueForRadar.
     */
    private class HTTPSender extends Thread {
        final String serverRequest;
        final int requestType;
        IHttpRequestDelegate delegate;

        private HTTPSender(String request, int senderType, IHttpRequestDelegate delegateToSet) {
            serverRequest = request;
            requestType = senderType;
            delegate = delegateToSet;
        }

        @Override
        public void run() {
            String body = "noresponse";
            BufferedReader rd = null;
            // Automatic retries are disabled, so each GET is sent only once.
            HttpClient client = HttpClientBuilder.create().disableAutomaticRetries().build();
            try {
                try {
                    HttpGet get = new HttpGet();
                    // Type 7 appends the last stored checksum, so the request must already contain
                    // a query string. For example, "...?a=1" with a stored 305 becomes
                    // "...?a=1&checksum=305".
                    if (requestType == 7) {
                        String urlAddition = "";
                        urlAddition += getVars().getAdlerradarvalue();
                        String newServerRequest = serverRequest+"&checksum="+urlAddition;
                        get.setURI(new URI(newServerRequest));
                    } else {
                        get.setURI(new URI(serverRequest));
                    }
                    HttpResponse response = client.execute(get);
                    if (response.getStatusLine().getStatusCode() != 200) {
                        body = null;
                    } else {
                        rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                        StringBuilder result = new StringBuilder();
                        String line;
                        String lineSeparator = System.getProperty("line.separator");
                        while ((line = rd.readLine()) != null) {
                            // Type 7 joins the lines without separators, so the checksum covers
                            // the joined text. Other types keep a separator after each line.
                            result.append(requestType != 7 ? line + lineSeparator : line);
                        }
                        rd.close();
                        body = result.toString();
                        // The Adler-32 of the UTF-8 body is stored and sent as the checksum on the
                        // next type 7 request.
                        if (requestType == 7) {
                            try {
                                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                                adlerValueForRadar.reset();
                                adlerValueForRadar.update(bytes);
                                getVars().setAdlerradarvalue(adlerValueForRadar.getValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                if (rd != null) {
                    try {
                        rd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The client is created per request, so its connection manager is shut down here
                // once the response has been read.
                if (client != null && client.getConnectionManager() != null) {
                    client.getConnectionManager().closeIdleConnections(50, TimeUnit.MILLISECONDS);
                    client.getConnectionManager().closeExpiredConnections();
                    client.getConnectionManager().shutdown();
                }
            }
            // Called on this thread after cleanup, so the delegate must be non-null.
            delegate.handleResponse(body, requestType);
        }
    }

    /**
     * Static nested class. requestPrintData blocks this thread, and the receiver is notified only
     * when both the receiver and the response are non-null.
     */
    private static class DestAddressHTTPSender extends Thread {
        final PrintRequest serverRequest;
        final IDestAddressReceiver mTarget;

        private DestAddressHTTPSender(PrintRequest request, IDestAddressReceiver destReceiver) {
            serverRequest = request;
            mTarget = destReceiver;
        }

        @Override
        public void run() {
            PrintRequest.PrintDataResponse response = serverRequest.requestPrintData();
            if (mTarget != null && response != null) {
                mTarget.receivedDestAddress(response);
            }
        }
    }
}
