/*
 * No-op presenter: it never requests anything, reports zero rows, returns null for every position
 * and false from handleJobsReceived, so a view shows an empty list.
 */
package com.elledor.mytaxidriver.activities.metro.AutoPreorder;

public class MockAutoPreorderPresenter implements IAutoPreorderPresenter{
    @Override
    public int getNumberOfPreorders() {
        return 0;
    }

    @Override
    public PreorderContainer getPreorder(int position) {
        return null;
    }

    @Override
    public boolean handleJobsReceived() {
        return false;
    }

    @Override
    public void reloadSectors() {

    }

    @Override
    public void setMinutes(int x) {

    }
}
