package com.elledor.mytaxidriver.modelLayer.interactors;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Persists a set of pid strings in the private "pidList" preferences file. Duplicates collapse,
 * because the set holds each string once.
 */
public class PidListManager {
    // Variables
    private Set<String> pidList = new HashSet<>();
    private final Context context;

    // Construcor call
    public PidListManager(Context context) {
        this.context = context;
        // Loads in the constructor so a new instance starts with what earlier instances saved.
        this.loadList();
    }

    // Funktions
    // Append to the list and save the new list to internal storage
    public void addToPidList(String pidtracking) {
        // Adding an existing entry leaves the set unchanged, but the set is still saved again.
        pidList.add(pidtracking);
        saveList();
    }

    // Clear pidlist and save over internal storage
    public void clearList() {
        pidList.clear();
        saveList();
    }

    // Import variables from internal storage
    private void loadList() {
        SharedPreferences pidlistsp = context.getSharedPreferences("pidList", Context.MODE_PRIVATE);
        // copy, the set returned by SharedPreferences must not be modified
        pidList = new HashSet<String>(pidlistsp.getStringSet("pidlist", new HashSet<String>()));
    }

    //Save vars across internal storage
    private void saveList() {
        SharedPreferences pidlistsp = context.getSharedPreferences("pidList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pidlistsp.edit();
        // Stores a copy so that later changes to pidList cannot alter the set held by
        // SharedPreferences. commit() writes synchronously and blocks the calling thread.
        editor.putStringSet("pidlist", new HashSet<String>(pidList));
        editor.commit();
    }

// Getter und Setter

    public int getNumberOfPidlistEntries() {
        loadList(); // MainPresenter and TaxiService keep one instance each: read what the other stored
        return pidList.size();
    }

    /**
     * Returns the live set. Changes made through it are stored only by the next add or clear, and
     * the next count reload discards them.
     */
    public Set<String> getPidList() {
        return pidList;
    }

    public void setPidList(Set<String> pidList) {
        // Replaces the set without saving it.
        this.pidList = pidList;
    }
}
