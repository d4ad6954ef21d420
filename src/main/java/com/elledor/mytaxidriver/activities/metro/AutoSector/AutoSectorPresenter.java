package com.elledor.mytaxidriver.activities.metro.AutoSector;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;

import java.util.ArrayList;

/**
 * Builds a flat list in which each top-level sector is followed by its direct children.
 */
public class AutoSectorPresenter extends CommonDeps implements IAutoSectorPresenter {

    ArrayList<Store.Sectors> sektorenliste = new ArrayList<>();

    @Override
    public void prepareSectorList() {

            if (sektorenliste != null) sektorenliste.clear();
            else                       sektorenliste = new ArrayList();

            //Store the father sectors
            ArrayList<Store.Sectors> parentlist = new ArrayList<Store.Sectors>();
            Store.Sectors tempSector = null;
            if (getDriver().getNumberOfSectors() > 0)
                for (int i=0;i < getDriver().getNumberOfSectors() ;i++) {
                    tempSector = getDriver().getSectorAtPosition(i);
                    // A parent of null, "-1" or "0" marks a top-level sector.
                    if (tempSector.parent == null || tempSector.parent.equals("-1") || tempSector.parent.equals("0"))
                        parentlist.add(tempSector);
                }

            // We have a list of the father sectors
            // Now iterate over the parents and add them and their children
            if (parentlist.size() > 0)
                for (int par = 0;par < parentlist.size();par++) {
                    Store.Sectors parent = parentlist.get(par);
                    sektorenliste.add(parent);                                                  // Add the parent sector

                    String parsecid = parent.id;                                                // Id of the parent

                    // Every sector is rescanned for each parent, so only direct children of
                    // top-level sectors are listed; deeper levels and sectors with an unknown
                    // parent never appear.
                    for (int toseek = 0;toseek < getDriver().getNumberOfSectors();toseek++) {   // Now iterate over all the existing sectors
                        tempSector = getDriver().getSectorAtPosition(toseek);                   // And search those whose parent id is parsecid
                        if (getVars().isFlagShowEmptySectors()) {
                            if (tempSector.parent != null && tempSector.parent.equals(parsecid)) sektorenliste.add(tempSector);
                        }   else {
                            // Without the show-empty flag, children whose drivers value is "0" are
                            // left out; parents are always kept.
                            if (tempSector.parent != null && tempSector.parent.equals(parsecid) && !tempSector.drivers.equals("0"))
                                sektorenliste.add(tempSector);                                // Add only child sectors that have drivers
                        }
                    }
                }

    }

    @Override
    public void startRemark(String remark) {
        DependencyRegistry.getInstance().rest().doIssueComplain(remark);
    }

    @Override
    public ArrayList<Store.Sectors> getSectors() {
        // Returns the live list, so a later prepareSectorList clears and refills what callers
        // hold.
        return sektorenliste;
    }


}
