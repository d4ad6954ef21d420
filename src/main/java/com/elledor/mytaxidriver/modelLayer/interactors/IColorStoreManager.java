/*
 * Declares access to the app's ColorStore: getting it with or without a Context, replacing or
 * creating one, saving it with a Context, and reading the default text and background colors plus
 * the user-defined and current color profiles.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import android.content.Context;

import com.elledor.mytaxidriver.modelLayer.dataLayer.ColorStore;

public interface IColorStoreManager {

    /**
     * Key string for the detail background profile value; ColorProfileValue_DetailText is its text
     * counterpart.
     */
    public static final String ColorProfileValue_DetailBack = "detailback";

    public static final String ColorProfileValue_DetailText = "detailtext";




    // Setter and getter
    public ColorStore getColorStore(Context context);

    public ColorStore getColorStore();

    public void setColorStore(ColorStore colorStore);





    // Creator
    public ColorStore createNewColorStore();




    // store
    public void doStoreColorData(Context context);




    // Loader
    public ColorStore.MyColor getDefaultTextColor();
    public ColorStore.MyColor getDefaultBackgroundColor();
    public ColorStore.MyColorProfile getUserDefinedColorProfile(Context context);
    public ColorStore.MyColorProfile getCurrentColorProfile(Context context);
}
