/*
 * Mirrors the public methods of android.os.Handler as an interface, and nests a Callback contract
 * and a BlockingRunnable helper. BlockingRunnable wraps a task, posts itself to a real Handler and
 * blocks the caller until the task has finished on the handler's thread or a timeout passes. Its
 * run and postAndWait share the mDone flag under the runnable's own monitor.
 */
package com.elledor.mytaxidriver.tests.mocks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Printer;

public interface ITaxideHandler
{

    void dispatchMessage(Message msg);

    void dump(Printer pw, String prefix);

    Looper getLooper();

    String getMessageName(Message message);

    void handleMessage(Message msg);

    boolean hasCallbacks(Runnable r);

    boolean hasMessages(int what);

    boolean hasMessages(int what, Object object);

    Message obtainMessage();

    Message obtainMessage(int what);

    Message obtainMessage(int what, int arg1, int arg2);

    Message obtainMessage(int what, int arg1, int arg2, Object obj);

    Message obtainMessage(int what, Object obj);

    boolean post(Runnable r);

    boolean postAtFrontOfQueue(Runnable r);

    boolean postAtTime(Runnable r, long uptimeMillis);

    boolean postAtTime(Runnable r, Object token, long uptimeMillis);

    boolean postDelayed(Runnable r, long delayMillis);

    void removeCallbacks(Runnable r);

    void removeCallbacks(Runnable r, Object token);

    void removeCallbacksAndMessages(Object token);

    void removeMessages(int what);

    void removeMessages(int what, Object object);

    boolean runWithScissors(Runnable r, long timeout);

    boolean sendEmptyMessage(int what);

    boolean sendEmptyMessageAtTime(int what, long uptimeMillis);

    boolean sendEmptyMessageDelayed(int what, long delayMillis);

    boolean sendMessage(Message msg);

    boolean sendMessageAtFrontOfQueue(Message msg);

    boolean sendMessageAtTime(Message msg, long uptimeMillis);

    boolean sendMessageDelayed(Message msg, long delayMillis);

    String toString();

    interface Callback
    {
        /**
         * @param msg A {@link Message Message} object
         */
        boolean handleMessage(Message msg);
    }

    final class BlockingRunnable implements Runnable
    {
        private final Runnable mTask;
        /**
         * Set only inside run's finally block and read only under the same monitor, so a waiter in
         * postAndWait sees the change once run has finished.
         */
        private boolean mDone;

        public BlockingRunnable(Runnable task)
        {
            mTask = task;
        }

        @Override public void run()
        {
            try
            {
                mTask.run();
            }
            finally
            {
                // Because this runs in finally, mDone is set and waiters are woken even if the
                // task throws, so postAndWait does not hang on a failed task.
                synchronized (this)
                {
                    mDone = true;
                    notifyAll();
                }
            }
        }

        /**
         * Returns false when the handler refuses the post, or when timeout is positive and runs
         * out first. Returns true once run has finished. A timeout of zero or less waits without
         * limit. A false return after a timeout leaves the runnable queued, so the task may still
         * run later. Calling this on the handler's own looper thread blocks that thread, so the
         * posted task cannot run while the caller waits.
         */
        public boolean postAndWait(final Handler handler, final long timeout)
        {
            if (!handler.post(this))
            {
                return false;
            }
            synchronized (this)
            {
                if (timeout > 0)
                {
                    // Example: a timeout of 500 at uptime 1000 gives an expiration of 1500. A
                    // wake-up at 1200 with mDone still false waits 300 more. At 1500 the delay is
                    // 0 and the method returns false.
                    final long expirationTime = SystemClock.uptimeMillis() + timeout;
                    while (!mDone)
                    {
                        long delay = expirationTime - SystemClock.uptimeMillis();
                        if (delay <= 0)
                        {
                            return false;
                        }
                        // An interrupt is swallowed and the loop recomputes the remaining delay,
                        // so interruption never ends the wait early.
                        try
                        {
                            wait(delay);
                        }
                        catch (InterruptedException ignored)
                        {
                        }
                    }
                }
                else
                {
                    while (!mDone)
                    {
                        try
                        {
                            wait();
                        }
                        catch (InterruptedException ignored)
                        {
                        }
                    }
                }
            }
            return true;
        }
    }
}
