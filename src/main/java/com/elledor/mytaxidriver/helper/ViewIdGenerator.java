package com.elledor.mytaxidriver.helper;

import java.util.concurrent.atomic.AtomicInteger;

// Generates view ids that do not collide with aapt-generated ids (0x7Fxxxxxx), like View.generateViewId()
public class ViewIdGenerator {

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // roll over to 1, not 0
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
