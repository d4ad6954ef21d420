/*
 * Queues Runnables on one background thread, so tasks run one at a time in the order submitted,
 * and can post a follow-up Runnable to the main thread.
 */
package com.elledor.mytaxidriver.activities.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncRunner {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Handler mainLooperHandler = new Handler(Looper.getMainLooper());

    public void runInBackground(final Runnable code){
        executor.execute(code::run);
    }

    public void runInBackground(final Runnable code, final Runnable callbackCode){
        executor.execute(() -> {
            code.run();
            // Posted only after code returns normally; if code throws, this line is never reached
            // and the callback is skipped.
            mainLooperHandler.post(callbackCode::run);
        });
    }

}
