package com.elledor.mytaxidriver.tests.mocks;

import android.os.Looper;
import android.os.Message;
import android.util.Printer;

public class MockTaxideHandler implements ITaxideHandler {
    /**
     * dispatchMessage and handleMessage are both empty, so a Message passed here never reaches any
     * callback.
     */
    @Override
    public void dispatchMessage(Message msg) {

    }

    @Override
    public void dump(Printer pw, String prefix) {

    }

    /**
     * Returns null instead of a Looper, so code that asks this handler for its thread's looper
     * gets nothing to post to.
     */
    @Override
    public Looper getLooper() {
        return null;
    }

    @Override
    public String getMessageName(Message message) {
        return null;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public boolean hasCallbacks(Runnable r) {
        return false;
    }

    @Override
    public boolean hasMessages(int what) {
        return false;
    }

    @Override
    public boolean hasMessages(int what, Object object) {
        return false;
    }

    /**
     * Every obtainMessage overload returns null rather than a Message, so any what, arg1, arg2 or
     * obj values passed in are discarded.
     */
    @Override
    public Message obtainMessage() {
        return null;
    }

    @Override
    public Message obtainMessage(int what) {
        return null;
    }

    @Override
    public Message obtainMessage(int what, int arg1, int arg2) {
        return null;
    }

    @Override
    public Message obtainMessage(int what, int arg1, int arg2, Object obj) {
        return null;
    }

    @Override
    public Message obtainMessage(int what, Object obj) {
        return null;
    }

    /**
     * The post and send methods all return false, which under the android.os.Handler contract
     * means the runnable or message was not enqueued. Nothing runs later, whatever delay or uptime
     * is given.
     */
    @Override
    public boolean post(Runnable r) {
        return false;
    }

    @Override
    public boolean postAtFrontOfQueue(Runnable r) {
        return false;
    }

    @Override
    public boolean postAtTime(Runnable r, long uptimeMillis) {
        return false;
    }

    @Override
    public boolean postAtTime(Runnable r, Object token, long uptimeMillis) {
        return false;
    }

    @Override
    public boolean postDelayed(Runnable r, long delayMillis) {
        return false;
    }

    @Override
    public void removeCallbacks(Runnable r) {

    }

    @Override
    public void removeCallbacks(Runnable r, Object token) {

    }

    @Override
    public void removeCallbacksAndMessages(Object token) {

    }

    @Override
    public void removeMessages(int what) {

    }

    @Override
    public void removeMessages(int what, Object object) {

    }

    /**
     * Returns false without running r, so the timeout is never waited on.
     */
    @Override
    public boolean runWithScissors(Runnable r, long timeout) {
        return false;
    }

    @Override
    public boolean sendEmptyMessage(int what) {
        return false;
    }

    @Override
    public boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
        return false;
    }

    @Override
    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return false;
    }

    @Override
    public boolean sendMessage(Message msg) {
        return false;
    }

    @Override
    public boolean sendMessageAtFrontOfQueue(Message msg) {
        return false;
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return false;
    }

    @Override
    public boolean sendMessageDelayed(Message msg, long delayMillis) {
        return false;
    }
}
