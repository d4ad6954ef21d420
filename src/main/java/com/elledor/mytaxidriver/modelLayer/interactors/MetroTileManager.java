/*
 * Holds the ordered list of metro tiles, each a MetroTile with an integer type. It is filled from
 * flag-gated defaults read through getVars() or from the registry's MetroTilesConfig, and read
 * back by position. Neither builder clears the list, so removeAllTiles must come first for a fresh
 * set. Every addition made through addTileWithType applies its placement rule for type 7.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.MetroTile;
import com.elledor.mytaxidriver.modelLayer.dataLayer.config.MetroTilesConfig;

import java.util.ArrayList;

public class MetroTileManager extends CommonDeps {

    private ArrayList<MetroTile> arrMetroTiles = new ArrayList<>();

    /**
     * Type 7 goes to index 10 when the list has more than 10 tiles, pushing later ones back, e.g.
     * with 12 tiles it becomes the 11th of 13; with exactly 10 it is appended, which is also index
     * 10, and with fewer it simply goes last.
     */
    public void addTileWithType(int type) {
        MetroTile npmt = new MetroTile();
        npmt.setType(type);

        // Typ 7 wird an Position 10 eingefügt, sofern die Liste lang genug ist
        if(type == 7){
            if(arrMetroTiles.size()>10){
                arrMetroTiles.add(10,npmt);
            }else{
                arrMetroTiles.add(npmt);
            }
        }else {
            arrMetroTiles.add(npmt);
        }
    }

    /**
     * Only the first tile of the given type is removed.
     */
    public void removeTileWithType(int type) {
        if (arrMetroTiles.size() > 0) {
            for (int i = 0; i < arrMetroTiles.size(); i++) {
                if (arrMetroTiles.get(i).getType() == type) {
                    arrMetroTiles.remove(i);
                    return;
                }
            }
        }
    }

    public void removeAllTiles() {
        arrMetroTiles.clear();
    }

    public void prepareDefaultTiles() {
        // Appends to whatever the list already holds; call removeAllTiles first to get the
        // defaults alone.
        arrMetroTiles.add(new MetroTile(0)); // the first tile

        // Reihe 2
        arrMetroTiles.add(new MetroTile(4));
        arrMetroTiles.add(new MetroTile(2));

        // Reihe 3
        if (getVars().isFlagAlarmButton()) {
            // Flag tiles go through addTileWithType, which for these types appends exactly like
            // add.
            addTileWithType(20); // Alarmbutton
        }
        if (getVars().isFlagInfoButton()) {
            addTileWithType(21);
        }
        if (getVars().isFlagPassengerLogin()) {
            addTileWithType(23);
        }
        if (getVars().isLicensePhotoEnabled()) {
            addTileWithType(24);
        }
        if (getVars().isPScheinEnabled()) {
            addTileWithType(30);
        }

        // Reihe 4
        arrMetroTiles.add(new MetroTile(3));
        arrMetroTiles.add(new MetroTile(1));

        // Reihe 5
        arrMetroTiles.add(new MetroTile(5));
        arrMetroTiles.add(new MetroTile(6));
        arrMetroTiles.add(new MetroTile(15));

        if (getVars().isFlagMobilePayTile()) {
            arrMetroTiles.add(new MetroTile(25));
        }

        if (getVars().isLockScreenTileEnabled()) {
            // Neuer Button "Sperren"
            arrMetroTiles.add(new MetroTile(26));
        }

        if (getVars().isLogbookEnabled()) {
            arrMetroTiles.add(new MetroTile(27));
        }

        if (getVars().isFlagGasStationButton()) {
            addTileWithType(29);
        }
    }

    /*
     * prepareCustomTileSet() appends all tiles from the configured metro tiles
     */
    public void prepareCustomTileSet() {
        MetroTilesConfig tiles = DependencyRegistry.getInstance().getMetroTiles();
        for (int i = 0; i < tiles.numberOfButtons(); i++) {
            // Each configured type is appended in config order, with type 7 placed by the index-10
            // rule.
            addTileWithType(tiles.getItemTypeNameAt(i));
        }
    }

    /**
     * pos must be in 0..numberOfTiles()-1, otherwise ArrayList throws IndexOutOfBoundsException.
     */
    public MetroTile getTile(int pos) {
        return arrMetroTiles.get(pos);
    }

    public int numberOfTiles() {
        return arrMetroTiles.size();
    }
}
