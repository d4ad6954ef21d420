/*
 * Resources subclass that answers every getString lookup with "test", whatever the id, so no real
 * string table is needed.
 */
package com.elledor.mytaxidriver.tests.mocks;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class MockTaxideResources extends Resources {
    public MockTaxideResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }

    @Override
    public String getString(int id) {
        return "test";
    }
}
