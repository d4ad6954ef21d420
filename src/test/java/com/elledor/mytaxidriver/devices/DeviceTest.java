package com.elledor.mytaxidriver.devices;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elledor.mytaxidriver.AppTest;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.AutoMultistopActivity;
import com.elledor.mytaxidriver.activities.metro.Automodus.AutomodusActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The device jobs' host: anna's app on the auto screen [19], paired Bluetooth devices, the camera, and the activities
 * the app starts for a result (created and answered as ActivityThread does for a screen inside MainActivity's tabs).
 */
abstract class DeviceTest extends AppTest {
    /**
     * Maps each child built by started() to {the activity that asked, request code}.
     * returnResult() consumes the entry.
     */
    private final Map<Activity, Object[]> requests = new HashMap<>();

    /** anna's app from the launcher (jobs: tokens of accepted jobs a former session stored), on the auto screen */
    protected AutomodusActivity autoScreen(String... jobs) {
        storeLogin("anna", "taxi1234");
        // Committed synchronously before startApp, so the app finds the tokens when it starts.
        // Set.of throws on duplicate tokens.
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putStringSet("jobtokens", Set.of(jobs)).commit();
        startApp();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        autoTab();
        return (AutomodusActivity) screen();
    }

    /** the "Automodus" button of the tab bar */
    protected void autoTab() {
        for (View v : views((View) text(screen(), "Automodus").getParent())) {
            if (v instanceof Button) touch(v);
        }
        waitFor("the auto screen", () -> screen() instanceof AutomodusActivity);
    }

    /** from the auto screen: the job list, then the (only) job */
    protected AutoMultistopActivity openJob() {
        tile("Aufträge");
        for (View v : views(screen().getWindow().getDecorView())) {
            if (v.getId() == R.id.btnAutoJob) v.performClick();
        }
        waitFor("the job screen", () -> screen() instanceof AutoMultistopActivity);
        return (AutoMultistopActivity) screen();
    }

    /** a paired Bluetooth device (the radio is on) */
    protected BluetoothDevice pairedDevice(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The radio is switched on first, so the bonded devices are visible as on an enabled
        // adapter.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(Set.of(device));
        return device;
    }

    /** taps the tile of the shown screen labelled {@code label} */
    protected void tile(String label) {
        tile(screen(), label).performClick();
        idle();
    }

    /** waits until the shown screen has the tile (its list comes with the server's reply) */
    protected void shown(String label) {
        waitFor("the tile " + label, () -> {
            // Each try advances the clock 200 ms to let the reply arrive and the list lay out. An
            // AssertionError from tile() means the tile is not there yet.
            advance(Duration.ofMillis(200));
            try { return tile(screen(), label) != null; } catch (AssertionError e) { return false; }
        });
    }

    /** the button of the tile or list cell whose title is {@code label} */
    protected static View tile(Activity a, String label) {
        for (View v : views(a.getWindow().getDecorView())) {
            // Only a shown title with exactly this text matches. The loop then climbs to the
            // nearest ancestor that holds the tile's imgKachel1.
            if (v.getId() == R.id.txtAuto1 && v.isShown() && label.contentEquals(((TextView) v).getText())) {
                while (v.findViewById(R.id.imgKachel1) == null) v = (View) v.getParent();
                return v.findViewById(R.id.imgKachel1);
            }
        }
        throw new AssertionError("no tile " + label + " on " + a.getClass().getSimpleName());
    }

    /** a finger on the view and off again */
    protected void touch(View v) {
        // Down and up at (1, 1), inside the view, with no time between them.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    protected void chooseItem(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // The position is passed as the item id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** creates the activity that {@code from} (MainActivity or the screen in its tabs) started for a result last */
    protected Activity started(Activity from) {
        // A tab screen's startActivityForResult goes through its parent, so the intent is recorded
        // on MainActivity whichever activity asked.
        ShadowActivity.IntentForResult next = shadowOf((Activity) main).getNextStartedActivityForResult();
        if (next == null) fail("nothing was started for a result");
        Activity child;
        try {
            child = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class),
                    next.intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Keeps the starter and request code, which returnResult needs in order to address the
        // result.
        requests.put(child, new Object[]{from, next.requestCode});
        idle();
        return child;
    }

    /** hands the result of the finished {@code child} back to the activity that started it */
    protected void returnResult(Activity child) {
        // An activity's result is complete only once it has finished.
        if (!child.isFinishing()) fail(child.getClass().getSimpleName() + " has not finished");
        // Removed, so a child's result can be handed back only once. A second call finds no entry.
        Object[] request = requests.remove(child);
        deliver((Activity) request[0], (Integer) request[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * an activity result, as ActivityThread delivers it: to MainActivity, naming the tab's screen that asked for it
     * (Robolectric's receiveResult loses which child started the activity)
     */
    protected void deliver(Activity from, int requestCode, int resultCode, Intent data) {
        // A tab screen is addressed by its embedded id. MainActivity, an ActivityGroup, passes a
        // result with that id on to the child. A null id addresses MainActivity itself.
        String who = from == main ? null : ReflectionHelpers.getField(from, "mEmbeddedID");
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
                ClassParameter.from(String.class, who), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
                ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
        advance(Duration.ofMillis(100)); // the next frames lay out what the result changed
    }

    /** the camera takes an 800x600 picture of one colour and hands the JPEG to the app's callback, as the device does */
    protected void takePicture(Activity camera, Color color) {
        // RGB without alpha, which ImageIO's JPEG writer can encode.
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 800, 600);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The activity's own callback and camera, read by reflection, so the app's save path runs
        // exactly as after a real shot.
        Camera.PictureCallback callback = ReflectionHelpers.getField(camera, "photoCallback");
        callback.onPictureTaken(jpeg.toByteArray(), ReflectionHelpers.getField(camera, "camera"));
        // The camera activity finishes once the picture is saved.
        waitFor("the camera to save the picture", camera::isFinishing);
    }

    /** the uploaded picture, decoded */
    protected static BufferedImage picture(byte[] jpeg) {
        try {
            // ImageIO.read returns null when no reader recognises the bytes.
            return ImageIO.read(new java.io.ByteArrayInputStream(jpeg));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** the colour at the picture's centre is near {@code expected} (JPEG blurs it a little) */
    protected static void assertColour(Color expected, byte[] jpeg) {
        BufferedImage image = picture(jpeg);
        // The centre pixel, (400, 300) for 800x600, stays clear of the JPEG's edge blocks.
        Color c = new Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
        // The summed channel difference may be up to 60. For example, expected (255, 0, 0) read
        // back as (250, 8, 5) differs by 18 and passes.
        if (Math.abs(c.getRed() - expected.getRed()) + Math.abs(c.getGreen() - expected.getGreen()) + Math.abs(c.getBlue() - expected.getBlue()) > 60) {
            throw new AssertionError("expected " + expected + " but the upload shows " + c);
        }
    }

    protected static TextView text(Activity a, String s) {
        for (View v : views(a.getWindow().getDecorView())) {
            // Exact text, and the first shown match in tree order.
            if (v instanceof TextView && v.isShown() && s.contentEquals(((TextView) v).getText())) return (TextView) v;
        }
        throw new AssertionError("no view shows " + s + " on " + a.getClass().getSimpleName());
    }

}
