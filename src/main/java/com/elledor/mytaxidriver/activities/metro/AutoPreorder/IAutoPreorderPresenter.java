/*
 * Presenter contract for loading sector preorders and reading them as positioned rows.
 */
package com.elledor.mytaxidriver.activities.metro.AutoPreorder;

public interface IAutoPreorderPresenter  {

    int getNumberOfPreorders();
    PreorderContainer getPreorder(int position);
    boolean handleJobsReceived();
    void reloadSectors();
    void setMinutes(int x);
}
