/*
 * Hosts a PIN entry screen whose lifecycle, display checks, touch reading and security checks are
 * native, with Java supplying the class shape, static bridges and a checksum step. The static
 * initializer fills three name tables and a seed, loads the native library and runs a native init
 * before any member is used. Construction is split: a native static builds an argument array, and
 * a second native call applies it to the new instance. When the base context is attached,
 * attachBaseContext reads checksums cached in a reflectively resolved class, recomputes and stores
 * them with a timestamp when they are absent or stale, and reports through a reflected method when
 * the first two checksum entries differ. decodeNameA, decodeNameC, decodeNameD and decryptChars
 * build the class, field and method names that this reflection looks up.
 */
package com.selrifen.securepin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsetsController;

import com.shield.reflect.ReflectionCache;
import com.shield.tamper.ChecksumMismatch;
import com.shield.tamper.TamperEvent;
import com.s.o.Counters;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import securepin_.Loader;

public class TuiActivity extends Activity {

    /**
     * Seed passed with every character to the reflected transform in decryptChars; initSeedValue
     * must set it before any decryptChars call.
     */
    private static int seedValue;
    private static int DISPLAY_COUNT;
    private static int TEE_SUCCESS;

    private TuiView tuiview;
    private Bitmap bitmap;

    private List<TouchEvent> eventQueue;
    private TouchEvent lastEvent;

    private DisplayManager.DisplayListener displayListener;
    private DisplayManager displayManager;

    private static Object lock;
    private static WeakReference<Context> mContext;

    private static Point displaySize;

    private static int[] mAnimations;

    /**
     * Volatile, so a write made on one thread is visible to reads on other threads without extra
     * locking.
     */
    private static volatile TuiActivity activeInstance;

    private static String LOG_TAG;

    static {
        // The tables and the seed are set before the library load and native init because
        // decodeNameA, decodeNameC, decodeNameD and decryptChars read them, and they read garbage
        // or null if called earlier.
        initNameTableD();
        initNameTableA();
        initNameTableC();
        initSeedValue();
        System.loadLibrary("");
        Loader.l(-1346595540);
        $securepin_$COI();
    }

    private static native void $securepin_$COI();
    private static native void f67575542a88ae2e5127290745d8c810();
    private static native Activity getActivityFromContext(Context contextParam);

    private native void hideVirtualButtonsWhenVisible();
    private native int getPhysicalDisplaysCount();

    private native boolean onStartDisplayDetectionCheck(int sdkversion);

    private native void signalDisplayCheck(boolean screenOn);

    public static native Bitmap getBitmap();

    public static native void hideTUI();

    private native TouchEvent getTouchEvent(boolean clickValue, int timeout);
    private native void lmb$hideVirtualButtonsWhenVisible$0(WindowInsetsController ins, int diff);

    // Listener that forwards inset visibility changes to the native handler
    private static WindowInsetsController.OnControllableInsetsChangedListener insetsListenerFor(TuiActivity activity) {
        // The lambda captures the activity strongly, so the activity stays reachable for as long
        // as the controller keeps this listener registered.
        return (controller, typeMask) -> activity.lmb$hideVirtualButtonsWhenVisible$0(controller, typeMask);
    }

    public static native boolean securityCheck(Context context);
    private static native boolean securityCheckDeveloperMode(Context context);
    private static native boolean securityCheckAccessibility(Context context);
    private static native boolean securityCheckAccessibilityEnabled(Context context);
    public static native void enable(Context context);
    public static native Point getAndroidResolution();

    private static native void $securepin_$E2000a022(Object thiz, Object secureArgs);
    private static native Object[] $securepin_$B2000a022();
    public static native boolean securityCheckFlagSecure(Activity activity);

    // The initial field state is produced and applied by native code
    public TuiActivity() {
        this($securepin_$B2000a022());
    }

    /**
     * super() runs first so the Activity base is fully constructed before the native call writes
     * the prepared state into this instance.
     */
    private TuiActivity(Object[] secureArgs) {
        super();
        $securepin_$E2000a022(this, secureArgs);
    }

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    public native void hideVirtualButtons();

    /**
     * Plain record of one touch: type, coordinates and a time split into seconds and millis,
     * filled natively from the constructor arguments.
     */
    static class TouchEvent {

        public int type;
        public int x;
        public int y;
        public int seconds;
        public int millis;

        static {
            System.loadLibrary("");
            Loader.l(1963751339);
        }

        /**
         * Overload rather than override: Java picks it only when the argument's static type is
         * TouchEvent; collections and other callers that use Object go through equals(Object).
         */
        public native boolean equals(TouchEvent other);

        @Override
        public native boolean equals(Object other);


        private static native void $securepin_$E6a37b482(Object thiz, Object secureArgs);
        private static native Object[] $securepin_$B6a37b482(final int type, final int x, final int y, final long millis);
        /**
         * The native builder turns the four arguments into an array, and the second native call
         * copies it into the fields; the two calls must stay in this order.
         */
        public TouchEvent(int type, int x, int y, long millis) {
            Object[] sArgs = $securepin_$B6a37b482(type, x, y, millis);
            $securepin_$E6a37b482(this, sArgs);
        }
    }

    public static native int showTUI();
    public native static int setViewRotation(boolean value);
    public native static int refreshUI();
    public native static TouchEvent getTouch(boolean untilReleased, int millisToSpend);
    public native static void setAnimations(int FADE_IN, int FADE_OUT, int SLIDE_IN, int SLIDE_OUT);

    static native Bitmap access$000(TuiActivity tuiActivity);
    static native TuiView access$100(TuiActivity tuiActivity);
    static native void access$200(TuiActivity tuiActivity, boolean value);

    @Override
    public native void onDestroy();

    @Override
    public native void onPause();

    @Override
    public native void onStop();

    @Override
    public native void onResume();
    @Override
    public native void onWindowFocusChanged(boolean focused);

    // Loads the stored checksums (recomputing and storing them together with a timestamp when
    // none are stored or they are stale) and reports when the two checksums differ.
    @Override
    public void attachBaseContext(Context newBase) {
        try {
            // The base context is set first so that the reflective work below runs on an activity
            // that already has its context.
            super.attachBaseContext(newBase);
            Object[] checksums;
            // Leaving this block with break resolved means checksums came from the cached field;
            // falling out of its end means they were recomputed and stored, together with a new
            // timestamp.
            resolved: {
                byte fieldOffset;
                byte fieldSubOffset;
                byte[] fieldTable;
                // A break out of cacheExpired skips the cached read and goes straight to
                // recomputation; only a try that finishes without breaking reaches the cached
                // path.
                cacheExpired: {
                    try {
                        Class cacheClass = (Class) ReflectionCache.resolveClass((char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
                                925 - (ViewConfiguration.getJumpTapTimeout() >> 16), Color.alpha(0) + 15);
                        // fieldOffset 9 and fieldSubOffset 9 >>> 2 = 2 name the timestamp field;
                        // the same pair is reused when the timestamp is written back further down.
                        fieldOffset = (byte) 9;
                        fieldSubOffset = (byte) (fieldOffset >>> 2);
                        fieldTable = nameTableA;
                        byte fieldLength = (byte) fieldTable[15];
                        Object[] fieldName = new Object[1];
                        decodeNameA(fieldOffset, fieldSubOffset, fieldLength, fieldName);
                        long cachedAt = cacheClass.getField((String) fieldName[0]).getLong(null);
                        // A stored value of -1 means no checksums have been cached yet, so they
                        // are computed.
                        if (cachedAt == -1L) {
                            break cacheExpired;
                        }
                        int classNameLength = (byte) KeyEvent.getModifierMetaStateMask() + 23;
                        int classNameShift = 20 - (byte) KeyEvent.getModifierMetaStateMask();
                        int classNameKey = Color.rgb(0, 0, 0) + 16777381;
                        Object[] className = new Object[1];
                        decryptChars(classNameLength, false, classNameShift, classNameKey,
                                "",
                                className);
                        Class<?> clockClass = Class.forName((String) className[0]);
                        int methodNameLength = 15 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                        int methodNameShift = 2 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        int methodNameKey = (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 168;
                        Object[] methodName = new Object[1];
                        decryptChars(methodNameLength, false, methodNameShift, methodNameKey,
                                "", methodName);
                        // The cache counts as stale once the reflected clock has moved more than
                        // 1942 past cachedAt; for example cachedAt 1000 and a clock of 3000 gives
                        // 2942 < 3000, so the checksums are recomputed.
                        if (cachedAt + 1942L < ((Long) clockClass.getDeclaredMethod((String) methodName[0]).invoke(null)).longValue()) {
                            break cacheExpired;
                        }
                    } catch (Exception e) {
                        Throwable replacement;
                        try {
                            replacement = (Throwable) RuntimeException.class.getDeclaredConstructor(null).newInstance(null);
                        } catch (Throwable inner) {
                            Throwable cause = inner.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw inner;
                        }
                        throw replacement;
                    }
                    // Stored checksums are still valid
                    Class cacheClass = (Class) ReflectionCache.resolveClass((char) Color.blue(0), TextUtils.indexOf("", '0', 0, 0) + 926,
                            (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 15);
                    // Entries 13 and 15 of the same table, with 15 + 2 as the third argument,
                    // yield the checksum field name, matching the write at the end of the
                    // recompute path.
                    byte checksumsOffset = (byte) fieldTable[13];
                    byte checksumsSubOffset = (byte) fieldTable[15];
                    Object[] checksumsField = new Object[1];
                    decodeNameA(checksumsOffset, checksumsSubOffset, (byte) (checksumsSubOffset + 2), checksumsField);
                    checksums = (Object[]) cacheClass.getField((String) checksumsField[0]).get(null);
                    break resolved;
                }
                // The recompute path starts by passing this activity to a reflected static method
                // that takes one Object and returns an int; that int seeds the checksum
                // computation.
                int instanceCode;
                try {
                    Object[] hashArgs = {this};
                    byte[] classTable = nameTableC;
                    byte tableEntry = classTable[16];
                    byte negated = (byte) -tableEntry;
                    Object[] hasherName = new Object[1];
                    decodeNameC(negated, (byte) (negated - 1), (byte) -tableEntry, hasherName);
                    Class<?> hasherClass = Class.forName((String) hasherName[0]);
                    byte methodOffset = (byte) (classTable[16] + 1);
                    byte methodSubOffset = (byte) methodOffset;
                    Object[] hasherMethod = new Object[1];
                    decodeNameC(methodOffset, methodSubOffset, (byte) methodSubOffset, hasherMethod);
                    instanceCode = ((Integer) hasherClass.getMethod((String) hasherMethod[0], Object.class).invoke(null, hashArgs)).intValue();
                } catch (Throwable e) {
                    // When a reflective call fails with a wrapper that has a cause, such as
                    // InvocationTargetException, the cause is thrown so callers see the underlying
                    // failure.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] checksumArgs = new Object[2];
                    // The compute method takes (int, int): index 0 is the instance code and index
                    // 1 is fixed at 0.
                    checksumArgs[1] = 0;
                    checksumArgs[0] = instanceCode;
                    // The Method is cached under a fixed key after the first lookup, so the class
                    // and name are resolved only once per process.
                    Object compute = ReflectionCache.methodCache.get(1099413623);
                    if (compute == null) {
                        char classKey = (char) TextUtils.getCapsMode("", 0, 0);
                        int classId = 924 - (byte) KeyEvent.getModifierMetaStateMask();
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        Class computeClass = (Class) ReflectionCache.resolveClass(classKey, classId,
                                (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 14);
                        byte computeSubOffset = (byte) -fieldTable[13];
                        Object[] computeName = new Object[1];
                        decodeNameA((byte) 3, computeSubOffset, (byte) computeSubOffset, computeName);
                        compute = computeClass.getMethod((String) computeName[0], int.class, int.class);
                        ReflectionCache.methodCache.put(1099413623, compute);
                    }
                    // The result is an Object[] in which index 0 and index 1 hold int arrays and
                    // indices 2 to 8 hold strings, as the comparison below reads them.
                    checksums = (Object[]) ((Method) compute).invoke(null, checksumArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                char storeKey = (char) (-1 - TextUtils.indexOf("", '0', 0));
                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                Class storeClass = (Class) ReflectionCache.resolveClass(storeKey,
                        926 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                        14 - TextUtils.lastIndexOf("", '0', 0));
                byte checksumsOffset = (byte) fieldTable[13];
                byte checksumsSubOffset = (byte) fieldTable[15];
                Object[] checksumsField = new Object[1];
                decodeNameA(checksumsOffset, checksumsSubOffset, (byte) (checksumsSubOffset + 2), checksumsField);
                // Storing into the same static field that the cached path reads lets later calls
                // skip recomputation while the timestamp is fresh.
                storeClass.getField((String) checksumsField[0]).set(null, checksums);
                long now;
                try {
                    int classNameLength = MotionEvent.axisFromString("") + 23;
                    long uptimeMillis = SystemClock.uptimeMillis();
                    int classNameShift = 22 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                    int classNameKey = KeyEvent.keyCodeFromString("") + 165;
                    Object[] className = new Object[1];
                    decryptChars(classNameLength, false, classNameShift, classNameKey,
                            "",
                            className);
                    Class<?> clockClass = Class.forName((String) className[0]);
                    int methodNameLength = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 15;
                    float complexToFloat = TypedValue.complexToFloat(0);
                    int methodNameShift = 2 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
                    int methodNameKey = (android.os.Process.myTid() >> 22) + 169;
                    Object[] methodName = new Object[1];
                    decryptChars(methodNameLength, false, methodNameShift, methodNameKey,
                            "", methodName);
                    // The clock is read again so that the stored timestamp marks when these
                    // checksums were computed, not when the cache was first checked.
                    now = ((Long) clockClass.getDeclaredMethod((String) methodName[0]).invoke(null)).longValue();
                } catch (Exception e) {
                    Throwable replacement;
                    try {
                        replacement = (Throwable) RuntimeException.class.getDeclaredConstructor(null).newInstance(null);
                    } catch (Throwable inner) {
                        Throwable cause = inner.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw inner;
                    }
                    throw replacement;
                }
                Long timestamp = now;
                Class timestampClass = (Class) ReflectionCache.resolveClass((char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                        TextUtils.indexOf("", "", 0, 0) + 925, 15 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                byte timestampLength = (byte) fieldTable[15];
                Object[] timestampField = new Object[1];
                decodeNameA(fieldOffset, fieldSubOffset, timestampLength, timestampField);
                // This timestamp is what the staleness test compares against the 1942 window on
                // the next call.
                timestampClass.getField((String) timestampField[0]).set(null, timestamp);
            }
            // Index 1 holds the expected value and index 0 the actual one; only the first element
            // of each int array is compared.
            int expected = ((int[]) checksums[1])[0];
            int actual = ((int[]) checksums[0])[0];
            if (actual != expected) {
                List details = new ArrayList<>();
                details.add((String) checksums[2]);
                details.add((String) checksums[3]);
                details.add((String) checksums[4]);
                details.add((String) checksums[5]);
                details.add((String) checksums[6]);
                details.add((String) checksums[7]);
                details.add((String) checksums[8]);
                // The mismatch is built with the actual value first and is passed to a reflected
                // static method whose parameter type is TamperEvent.
                ChecksumMismatch mismatch = new ChecksumMismatch(actual, expected);
                try {
                    Object[] reportArgs = {mismatch};
                    Object report = ReflectionCache.methodCache.get(1297496318);
                    if (report == null) {
                        Class reporterClass = (Class) ReflectionCache.resolveClass((char) View.MeasureSpec.getMode(0),
                                11422 - AndroidCharacter.getMirror('0'),
                                (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 33);
                        byte tableEntry = nameTableD[4];
                        byte reportOffset = (byte) tableEntry;
                        Object[] reportName = new Object[1];
                        decodeNameD(reportOffset, (byte) (reportOffset - 1), (byte) tableEntry, reportName);
                        report = reporterClass.getMethod((String) reportName[0], TamperEvent.class);
                        ReflectionCache.methodCache.put(1297496318, report);
                    }
                    ((Method) report).invoke(null, reportArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // throw null raises a NullPointerException, so a mismatch always ends
                // attachBaseContext abruptly after the report has been made.
                throw null;
            }
        } catch (Throwable undeclared) {
            // rethrow lets checked throwables leave this method, which declares none, unchanged
            // and unwrapped.
            throw rethrow(undeclared);
        }
    }
    @Override
    public Context getBaseContext() {
        return super.getBaseContext();
    }
    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }
    @Override
    public Resources getResources() {
        return super.getResources();
    }
    native void queueEvent(int ACTION_DOWN, int x, int y, long downTime);


    private static byte[] nameTableA;
    static void initNameTableA() {
        nameTableA = new byte[]{};
        nameTableAOffset = 52;
    }
    private static int nameTableAOffset;
    // Decodes a name from nameTableA into result[0]
    private static void decodeNameA(byte offSet, byte subOffSet, byte bytesToRead, Object[] result) {
        byte[] FIELD_NAME_MAPPINGS = nameTableA;
        int charOffset = subOffSet + 66;
        int idx = offSet + 4;
        int length = 9 - bytesToRead * 2;
        byte[] decoded = new byte[length];
        int pos;
        if (FIELD_NAME_MAPPINGS == null) {
            charOffset = idx + length + 18;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            int next = pos + 1;
            decoded[pos] = (byte) charOffset;
            if (next == length) {
                // The (bytes, hibyte) String constructor with hibyte 0 maps each byte to the char
                // 0 to 255, with no charset involved.
                result[0] = new String(decoded, 0);
                return;
            }
            idx++;
            byte tmp = FIELD_NAME_MAPPINGS[idx];
            pos = next;
            charOffset = charOffset + tmp + 18;
        }
    }

    private static byte[] nameTableC;
    static void initNameTableC() {
        nameTableC = new byte[]{};
        nameTableCOffset = 24;
    }
    private static int nameTableCOffset;
    // Decodes a name from nameTableC into result[0]
    private static void decodeNameC(int offSet, int subOffSet, byte bytesToRead, Object[] result) {
        byte[] FIELD_NAME_MAPPINGS = nameTableC;
        int charOffset = bytesToRead + 105;
        int extra = subOffSet * 4;
        int idx = 18 - offSet * 15;
        byte[] decoded = new byte[extra + 16];
        int last = extra + 15;
        int pos = -1;
        if (FIELD_NAME_MAPPINGS == null) {
            charOffset = last + idx + 2;
            pos = -1;
        }
        while (true) {
            idx++;
            pos++;
            decoded[pos] = (byte) charOffset;
            if (pos == last) {
                result[0] = new String(decoded, 0);
                return;
            }
            charOffset = charOffset + FIELD_NAME_MAPPINGS[idx] + 2;
        }
    }

    private static byte[] nameTableD;
    static void initNameTableD() {
        nameTableD = new byte[]{};
        nameTableDOffset = 56;
    }
    private static int nameTableDOffset;
    // Decodes a name from nameTableD into result[0]
    private static void decodeNameD(int offSet, byte subOffSet, short bytesToRead, Object[] result) {
        int doubled = bytesToRead * 2;
        byte[] FIELD_NAME_MAPPINGS = nameTableD;
        int idx = subOffSet + 4;
        int charOffset = offSet * 3 + 65;
        byte[] decoded = new byte[doubled + 2];
        int last = doubled + 1;
        int pos;
        if (FIELD_NAME_MAPPINGS == null) {
            charOffset = charOffset + last + 50;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            idx++;
            decoded[pos] = (byte) charOffset;
            int next = pos + 1;
            if (pos == last) {
                result[0] = new String(decoded, 0);
                return;
            }
            charOffset = charOffset + FIELD_NAME_MAPPINGS[idx] + 50;
            pos = next;
        }
    }

    // Shifts each char by key and passes it through a runtime transform, then optionally
    // rotates the result by shiftModKey and reverses it.
    private static void decryptChars(final int shiftInt, final boolean order, final int shiftModKey, final int key, final String name, Object[] result) {
        try {
            // name must hold at least shiftInt chars: a null name or a shorter one throws on the
            // first read past its end, and the throwable leaves through rethrow.
            char[] charArray = name != null ? name.toCharArray() : null;
            Counters c = new Counters();
            char[] clek = new char[shiftInt];
            c.index = 0;
            while (c.index < shiftInt) {
                c.first = charArray[c.index];
                // Adding key and narrowing to char wraps modulo 65536 before the reflected
                // transform sees the value.
                clek[c.index] = (char) (key + c.first);
                int position = c.index;
                char current = clek[position];
                int seed = seedValue;
                char transformed;
                try {
                    Object[] args = new Object[2];
                    args[1] = seed;
                    args[0] = (int) current;
                    Object transform = ReflectionCache.methodCache.get(-689017146);
                    if (transform == null) {
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        transform = ((Class) ReflectionCache.resolveClass((char) (1
                                - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)),
                                22183 - (ViewConfiguration.getScrollBarSize() >> 8), 23 - KeyEvent.getDeadChar(0, 0)))
                                .getMethod("", int.class, int.class);
                        ReflectionCache.methodCache.put(-689017146, transform);
                    }
                    // The transform is a static (int, int) method cached under a fixed key; it
                    // receives the shifted char and seedValue and returns a Character that
                    // replaces the slot.
                    transformed = (Character) ((Method) transform).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                clek[position] = transformed;
                // Advances c.index through the runtime helper
                try {
                    Object[] args = new Object[2];
                    args[1] = c;
                    // The loop itself never increments c.index; it relies on this reflected call
                    // to advance it, so the loop ends only if that method moves the index forward.
                    args[0] = c;
                    Object advance = ReflectionCache.methodCache.get(-1125946873);
                    if (advance == null) {
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        advance = ((Class) ReflectionCache.resolveClass((char) ((globalActionKeyTimeout < 0L ? -1
                                : globalActionKeyTimeout == 0L ? 0 : 1) - 1),
                                (ViewConfiguration.getEdgeSlop() >> 16) + 11932, Gravity.getAbsoluteGravity(0, 0) + 16))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.methodCache.put(-1125946873, advance);
                    }
                    ((Method) advance).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // Rotates left by shiftModKey: for example shiftInt 5 and shift 2 turns abcde into
            // cdeab. A shift larger than shiftInt makes arraycopy throw.
            if (shiftModKey > 0) {
                c.shift = shiftModKey;
                char[] clek7 = new char[shiftInt];
                System.arraycopy(clek, 0, clek7, 0, shiftInt);
                System.arraycopy(clek7, 0, clek, shiftInt - c.shift, c.shift);
                System.arraycopy(clek7, c.shift, clek, 0, shiftInt - c.shift);
            }
            // Reverses the rotated chars into a new array, again relying on the shared cached
            // advance method to move c.index.
            if (order) {
                char[] clek7 = new char[shiftInt];
                c.index = 0;
                while (c.index < shiftInt) {
                    clek7[c.index] = clek[shiftInt - c.index - 1];
                    try {
                        Object[] args = new Object[2];
                        args[1] = c;
                        args[0] = c;
                        // Both advance sites share the cache key, so whichever site resolves the
                        // method first supplies it to the other.
                        Object advance = ReflectionCache.methodCache.get(-1125946873);
                        if (advance == null) {
                            advance = ((Class) ReflectionCache.resolveClass((char) View.getDefaultSize(0, 0),
                                    TextUtils.indexOf("", '0', 0) + 11933, 16 - TextUtils.getCapsMode("", 0, 0)))
                                    .getMethod("", Object.class, Object.class);
                            ReflectionCache.methodCache.put(-1125946873, advance);
                        }
                        ((Method) advance).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                clek = clek7;
            }
            result[0] = new String(clek);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
    static void initSeedValue() {
        seedValue = -1939299880;
    }

    // Throws any Throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown as it is; the
        // RuntimeException return type lets callers write throw rethrow(e) so the compiler accepts
        // the method's end.
        throw (T) thrown;
    }
}
