/*
 * Turns the sector preorders held in the store into a flat list of display rows for a list view.
 * reloadSectors empties the list and asks the REST layer for jobs within the current minute window
 * for the active driver. handleJobsReceived reads the store's sector preorders and rebuilds the
 * list as one header row per sector, each followed by one row per job in that sector.
 * getNumberOfPreorders and getPreorder read that list by position, and setMinutes changes the
 * window for the next reload.
 */
package com.elledor.mytaxidriver.activities.metro.AutoPreorder;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.interactors.IStoreAdministrator;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AutoPreorderPresenter extends CommonDeps implements IAutoPreorderPresenter  {

    private ArrayList<PreorderContainer> alleContainer = new ArrayList<>();
    /**
     * Minute window sent with each jobs request; it starts at 360 and is replaced by setMinutes.
     */
    int m_Minutes = 360;

    @Override
    public void reloadSectors() {
        alleContainer.clear();
        DependencyRegistry.getInstance().rest().requestJobsForSectors(m_Minutes, getDriver().getActiveIdString());
    }



    @Override
    public boolean handleJobsReceived() {
        // The list is cleared before any check, so finding no preorders leaves it empty rather
        // than stale.
        if (alleContainer != null) alleContainer.clear();
        else             alleContainer = new ArrayList();

        IStoreAdministrator administrator = DependencyRegistry.getInstance().stores();
        if (administrator.getAllSectorPreorders() == null || administrator.getAllSectorPreorders().size() <= 0)
            return false;                  // return false if nothing was found

        for (int i = 0; i < administrator.getAllSectorPreorders().size();i++) {           // Iterate over all sectors


            TaxiDriverResponse.SectorPreorder preorder = (TaxiDriverResponse.SectorPreorder) administrator.getAllSectorPreorders().get(i);
            String sectorid = preorder.sectorid;
            Store.Sectors sect = getDriver().getSectorWithID(sectorid);
            String sectorname = DependencyRegistry.getInstance().resources().getString(R.string.Outside);
            // A null id, the id "0", or an id the driver has no sector for all get the localized
            // Outside label.
            if (sect != null && sectorid != null && !sectorid.equals("0"))  sectorname = sect.name;

            PreorderContainer tmp1 = new PreorderContainer();
            // Header row: its content is the sector name, and it is added even when the sector has
            // no jobs.
            tmp1.typ = 0;
            tmp1.content = sectorname + "";
            alleContainer.add(tmp1);

            //
            // Now we have the sector name, and the jobs for that sector, if available
            //
            if (preorder.sectorjobs == null || preorder.sectorjobs.size() <= 0) continue;          // no Jobs for this sector => nothing to do

            for (int j = 0; j < preorder.sectorjobs.size();j++) {
                                                           // Iterate over all jobs for this sector
                TaxiDriverResponse.SectorPreorderJob job = preorder.sectorjobs.get(j);

                // Convert the job time (seconds) into a date and time string, optionally followed by "::" and the message
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "dd.MMM, HH:mm", Locale.getDefault());

                try {
                    // The job time is in seconds and Date wants milliseconds, so "3600" becomes
                    // 3600000. A null or non-numeric time is caught below, and only that job's row
                    // is dropped.
                    long num = Long.parseLong(job.time)*1000;
                    String ts = simpleDateFormat.format( new Date(num) );

                    PreorderContainer tmp2 = new PreorderContainer();
                    tmp2.typ = 1;
                    String content = ts+"";
                    // A job row with a message reads as the formatted time, then "::", then the
                    // message.
                    if (job.message != null && job.message.length() > 0) content += "::"+job.message;
                    tmp2.content = content;
                    alleContainer.add(tmp2);
                } catch (Exception ez) {}

            }
        }

        // True whenever at least one sector exists, even if no job rows were added.
        return true;
    }

    @Override
    public int getNumberOfPreorders() {
        if (alleContainer != null) return alleContainer.size();
        return 0;
    }

    @Override
    public PreorderContainer getPreorder(int pos) {
        // Positions at or past the end give null instead of throwing.
        if (alleContainer != null && alleContainer.size() > pos) return alleContainer.get(pos);
        return null;
    }

    @Override
    public void setMinutes(int min) {
        // Takes effect only at the next reloadSectors call.
        m_Minutes = min;
    }
}
