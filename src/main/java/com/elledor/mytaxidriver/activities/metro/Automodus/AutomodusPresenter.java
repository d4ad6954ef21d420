/*
 * Builds the auto-mode entry list from the friend map held by the maptalk dependency.
 * prepareMaptalkArrays rebuilds alleFreunde from the friends whose owngroup is "1", sorts them and
 * pins two driver ids to the top. checkVoiceFriends calls it and, when the friend count differs
 * from the last run, appends one Voice entry per friend to gesamtliste. getNumberOfEntries and
 * getEntry then read that list by position.
 */
package com.elledor.mytaxidriver.activities.metro.Automodus;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;

import java.util.ArrayList;
import java.util.Collections;

public class AutomodusPresenter implements IAutomodusPresenter {

    /**
     * Static, so every presenter instance reads and writes the same entry list.
     */
    private static ArrayList<Eintrag> gesamtliste = new ArrayList<Eintrag>();
    /**
     * Friend count from the last refresh. A change that keeps the count equal is not detected, and
     * checkVoiceFriends then returns false.
     */
    private int alteZahlVoiceFreunde = 0;
    private boolean voicesVisible = false;
    private boolean alteVoiceFreundeGesehen = false;

    ArrayList<String> elemente = new ArrayList<String>();
    ArrayList<Friend> alleFreunde = new ArrayList<>();;
    ArrayList<String> alleFreundeIDs = new ArrayList<String>();

    @Override
    public boolean checkVoiceFriends() {

        boolean statusChanged = false;
        prepareMaptalkArrays();

        if (alteZahlVoiceFreunde != alleFreunde.size()) {
            // Removal walks a copy because removing from gesamtliste while iterating over it would
            // throw ConcurrentModificationException.
            ArrayList<Eintrag> gesamtliste_kopie = new ArrayList<Eintrag>();
            for(int i=0;i<gesamtliste.size();i++) {
                gesamtliste_kopie.add(gesamtliste.get(i));
            }

            // Old Voice entries are dropped only after an earlier refresh has added them, and only
            // while voicesVisible is false. Entries of other types stay in place.
            if (alteVoiceFreundeGesehen==true) {
                if (voicesVisible==false) {
                    for (Eintrag eintrag : gesamtliste_kopie) {
                        if (eintrag.typ == Eintrag.Voice) {
                            gesamtliste.remove(eintrag);
                        }
                    }
                }
            }

            for (int i = 0; i < alleFreunde.size(); i++) {
                Eintrag neu = new Eintrag();
                neu.data = alleFreunde.get(i);
                neu.typ = Eintrag.Voice;
                gesamtliste.add(neu);
            }
            alteZahlVoiceFreunde = alleFreunde.size();
            alteVoiceFreundeGesehen = true;
            statusChanged = true;
        }
        return statusChanged;
    }

    @Override
    public boolean voicesVisible() {
        return voicesVisible;
    }

    @Override
    public int getNumberOfEntries() {
        return gesamtliste.size();
    }

    @Override
    public Eintrag getEntry(int position) {
        // Out-of-range positions such as -1 or the list size return null instead of throwing.
        if (gesamtliste != null && position < gesamtliste.size() && position>=0) {
            return gesamtliste.get(position);
        }
        return null;
    }

    public void prepareMaptalkArrays() {
        elemente.clear();
        alleFreunde.clear();
        alleFreundeIDs.clear();

        Object[] friendsToRemove = DependencyRegistry.getInstance().maptalk().getMapAllFriends().keySet().toArray();

        for (int i = 0; i < friendsToRemove.length; i++) {
            String cacheIdToCheck = (String) friendsToRemove[i];
            Friend Freund = (Friend) DependencyRegistry.getInstance().maptalk().getMapAllFriends().get(cacheIdToCheck);
            if (Freund.owngroup != null && Freund.owngroup.equals("1")) {
                alleFreunde.add(Freund);
            }
        }

        Collections.sort(alleFreunde, SystemTools.ALPHABETICAL_ORDER);

        // Freund mit driverid -3 als oberstes Element
        for (int i = (alleFreunde.size() - 1); i >= 0; i--) {
            Friend Freund = alleFreunde.get(i);
            if (Freund.driverid.equals("-3")) {
                alleFreunde.remove(Freund);
                alleFreunde.add(0, Freund);
                break;
            }
        }

        // Freund mit driverid -1 als oberstes Element
        for (int i = (alleFreunde.size() - 1); i >= 0; i--) {
            Friend Freund = alleFreunde.get(i);
            if (Freund.driverid.equals("-1")) {
                alleFreunde.remove(Freund);
                alleFreunde.add(0, Freund);
                break;
            }
        }
    }

}
