/*
 * Lets the sector screen build and read its sector list, and send a complaint remark.
 */
package com.elledor.mytaxidriver.activities.metro.AutoSector;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;

import java.util.ArrayList;

public interface IAutoSectorPresenter {
    ArrayList<Store.Sectors> getSectors();

    void prepareSectorList();

    void startRemark(String str);
}
