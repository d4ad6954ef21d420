/*
 * Supplies named color profiles, each mapping the keys detailback and detailtext to RGB values,
 * from an XML file in app-private storage. getColorStore loads the file once and caches the result
 * in the public colorstore field. If nothing could be loaded, it builds six built-in profiles and
 * writes them back through asyncRunner. Each fresh load then swaps the last profile for a Nacht 2
 * profile with a black background and white text. The profile lookups all go through this cached
 * load, while the no-argument getter and the setter touch only the field.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import android.content.Context;

import com.elledor.mytaxidriver.activities.async.AsyncRunner;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ColorStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class ColorStoreManager implements IColorStoreManager {
    //** The ColorStoreManager can import colors
    private static final String COLORSTORE_FILE_NAME = "ColorData.xml";

    /**
     * Cache shared by all lookups. Once set, getColorStore returns it without reading the file
     * again, so a value placed here by setColorStore also skips the load and the Nacht 2 swap.
     */
    public ColorStore colorstore;

    //** async support
    private AsyncRunner asyncRunner = new AsyncRunner();

    /**
     * Builds the built-in set: six profiles in fixed order, with Classic first and Nacht 2 last.
     * The order matters because getColorStore replaces whichever profile is last.
     */
    public ColorStore createNewColorStore()
    {
      Timber.d("createNewColorStore");  
      
    	ColorStore cStore = new ColorStore();

        cStore.arrColorProfiles = new ArrayList<ColorStore.MyColorProfile>();

        ColorStore.MyColorProfile profile0 = new ColorStore.MyColorProfile();
        profile0.hashColors = new HashMap<String, ColorStore.MyColor>();
        profile0.sName = new String("Classic");
        ColorStore.MyColor color0 = new ColorStore.MyColor();
        color0.red = 195;
        color0.green = 58;
        color0.blue = 77;
        profile0.hashColors.put("detailback", color0);
        ColorStore.MyColor color1 = new ColorStore.MyColor();
        color1.red = 255;
        color1.green = 255;
        color1.blue = 255;
        profile0.hashColors.put("detailtext", color1);
        cStore.arrColorProfiles.add(profile0);

        ColorStore.MyColorProfile profile1 = new ColorStore.MyColorProfile();
        profile1.hashColors = new HashMap<String, ColorStore.MyColor>();
        profile1.sName = new String("Sunrise");
        ColorStore.MyColor color2 = new ColorStore.MyColor();
        color2.red = 227;
        color2.green = 177;
        color2.blue = 41;
        profile1.hashColors.put("detailback", color2);
        ColorStore.MyColor color3 = new ColorStore.MyColor();
        color3.red = 17;
        color3.green = 62;
        color3.blue = 95;
        profile1.hashColors.put("detailtext", color3);
        cStore.arrColorProfiles.add(profile1);

        ColorStore.MyColorProfile profile2 = new ColorStore.MyColorProfile();
        profile2.hashColors = new HashMap<String, ColorStore.MyColor>();
        profile2.sName = new String("Evergreen");
        ColorStore.MyColor color4 = new ColorStore.MyColor();
        color4.red = 16;
        color4.green = 97;
        color4.blue = 68;
        profile2.hashColors.put("detailback", color4);
        ColorStore.MyColor color5 = new ColorStore.MyColor();
        color5.red = 164;
        color5.green = 243;
        color5.blue = 227;
        profile2.hashColors.put("detailtext", color5);
        cStore.arrColorProfiles.add(profile2);

        ColorStore.MyColorProfile profile3 = new ColorStore.MyColorProfile();
        profile3.hashColors = new HashMap<String, ColorStore.MyColor>();
        profile3.sName = new String("Coral");
        ColorStore.MyColor color6 = new ColorStore.MyColor();
        color6.red = 91;
        color6.green = 124;
        color6.blue = 112;
        profile3.hashColors.put("detailback", color6);
        ColorStore.MyColor color7 = new ColorStore.MyColor();
        color7.red = 239;
        color7.green = 59;
        color7.blue = 97;
        profile3.hashColors.put("detailtext", color7);
        cStore.arrColorProfiles.add(profile3);

        ColorStore.MyColorProfile profile4 = new ColorStore.MyColorProfile();
        profile4.hashColors = new HashMap<String, ColorStore.MyColor>();
        profile4.sName = new String("Nacht 1");
        ColorStore.MyColor color8 = new ColorStore.MyColor();
        color8.red = 137;
        color8.green = 148;
        color8.blue = 117;
        profile4.hashColors.put("detailback", color8);
        ColorStore.MyColor color9 = new ColorStore.MyColor();
        color9.red = 0;
        color9.green = 11;
        color9.blue = 51;
        profile4.hashColors.put("detailtext", color9);
        cStore.arrColorProfiles.add(profile4);

        ColorStore.MyColorProfile profile5 = new ColorStore.MyColorProfile();
        profile5.hashColors = new HashMap<String, ColorStore.MyColor>();
        profile5.sName = new String("Nacht 2");
        ColorStore.MyColor color10 = new ColorStore.MyColor();
        color10.red = 135;
        color10.green = 135;
        color10.blue = 135;
        profile5.hashColors.put("detailback", color10);
        ColorStore.MyColor color11 = new ColorStore.MyColor();
        color11.red = 0;
        color11.green = 0;
        color11.blue = 0;
        profile5.hashColors.put("detailtext", color11);
        cStore.arrColorProfiles.add(profile5);

        return cStore;
    }

    /**
     * Lookup order is cache, then file, then built-in defaults.
     */
    public ColorStore getColorStore(Context context) {
        if (colorstore != null) {
            return colorstore;
        }

        FileInputStream fis;
        try {
            fis = context.openFileInput(COLORSTORE_FILE_NAME);

            colorstore = ColorStore.parseXML(fis);

            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nothing could be read, whether because the file is missing or could not be parsed, so
        // the defaults are used and saved.
        if (colorstore == null) {
            colorstore = createNewColorStore();
            // The background write reads the colorstore field when it runs, so it may already
            // include the replacement made just below.
            doStoreColorData(context);
        }

        // Runs only on a fresh load, since a cached store returns earlier. The last profile,
        // whatever its name, is dropped and a Nacht 2 profile with background 0,0,0 and text
        // 255,255,255 is appended. With the defaults, the six profiles stay six and Nacht 2 is
        // still last.
        if (colorstore != null && colorstore.arrColorProfiles != null && colorstore.arrColorProfiles.size() > 0) {
            colorstore.arrColorProfiles.remove(colorstore.arrColorProfiles.size() - 1);

            ColorStore.MyColorProfile profile = new ColorStore.MyColorProfile();
            profile.hashColors = new HashMap<String, ColorStore.MyColor>();
            profile.sName = new String("Nacht 2");

            ColorStore.MyColor color10 = new ColorStore.MyColor();
            color10.red = 0;
            color10.green = 0;
            color10.blue = 0;
            profile.hashColors.put("detailback", color10);

            ColorStore.MyColor color11 = new ColorStore.MyColor();
            color11.red = 255;
            color11.green = 255;
            color11.blue = 255;
            profile.hashColors.put("detailtext", color11);

            colorstore.arrColorProfiles.add(profile);
        }

        return colorstore;
    }

    /**
     * Does nothing without a loaded store. Otherwise the XML write, which replaces the file, runs
     * through asyncRunner, and any error is printed and dropped.
     */
    public void doStoreColorData(final Context context) {
        if (colorstore == null) {
            return;
        }
        asyncRunner.runInBackground(() -> {
            FileOutputStream fos;
            try {
                fos = context.openFileOutput(COLORSTORE_FILE_NAME, Context.MODE_PRIVATE);
                colorstore.toXML(fos);
                fos.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns the profile whose name equals the store's current value. Returns null when current
     * is null, the list is empty or no name matches. Triggers a load if none has happened yet.
     */
    public ColorStore.MyColorProfile getCurrentColorProfile(Context context) {
        ColorStore colorStore = getColorStore(context);

        if (colorStore != null && colorStore.current != null && colorStore.arrColorProfiles != null && colorStore.arrColorProfiles.size() > 0) {
            for (int i = 0; i < colorStore.arrColorProfiles.size(); i++) {
                ColorStore.MyColorProfile myprofile = colorStore.arrColorProfiles.get(i);
                if (myprofile.sName != null && myprofile.sName.equals(colorStore.current)) {
                    return myprofile;
                }
            }
        }
        return null;
    }

    /**
     * Looks for the profile named user. It also returns null whenever current is null, even if
     * such a profile exists.
     */
    public ColorStore.MyColorProfile getUserDefinedColorProfile(Context context) {
        ColorStore colorStore = getColorStore(context);

        if (colorStore != null && colorStore.current != null && colorStore.arrColorProfiles != null && colorStore.arrColorProfiles.size() > 0) {
            for (int i = 0; i < colorStore.arrColorProfiles.size(); i++) {
                ColorStore.MyColorProfile myprofile = colorStore.arrColorProfiles.get(i);
                if (myprofile.sName != null && myprofile.sName.equals("user")) {
                    return myprofile;
                }
            }
        }
        return null;
    }

    /**
     * Returns a new object on each call with Classic's detailback values, so callers may change it
     * without affecting the store.
     */
    public ColorStore.MyColor getDefaultBackgroundColor() {
        ColorStore.MyColor color = new ColorStore.MyColor();
        color.red = 195;
        color.green = 58;
        color.blue = 77;
        return color;
    }

    /**
     * Returns a new object on each call with Classic's detailtext values.
     */
    public ColorStore.MyColor getDefaultTextColor() {
        ColorStore.MyColor color = new ColorStore.MyColor();
        color.red = 255;
        color.green = 255;
        color.blue = 255;
        return color;
    }

    /**
     * Returns the cache as it is: null if neither getColorStore(Context) nor setColorStore has set
     * it.
     */
    public ColorStore getColorStore() {
        return colorstore;
    }

    public void setColorStore(ColorStore c) {
        colorstore = c;
    }
}
