/*
 * Holds the ordered list of job screen tiles, each a JobTile with an integer type and optionally
 * an attached data object. The list is filled either from fixed defaults gated by flags from
 * getVars() or from the registry's JobTilesConfig, then read back by position. Both builders clear
 * the list first, so each call replaces the previous set, while add, insert and remove edit it in
 * place.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.JobTile;
import com.elledor.mytaxidriver.modelLayer.dataLayer.config.JobTilesConfig;

import java.util.ArrayList;

public class JobTileManager extends CommonDeps
{
    /**
     * List order is display order, and getTile indexes straight into it.
     */
    private ArrayList<JobTile> arrJobTiles = new ArrayList<JobTile>();

    public void addTileWithType(int type)
    {
        JobTile npmt = new JobTile();
        npmt.setType(type);
        arrJobTiles.add(npmt);
    }
    /**
     * position must lie between 0 and the current size inclusive, or ArrayList throws
     * IndexOutOfBoundsException; the tile already at that position and all tiles after it move one
     * place later.
     */
    public void insertTileWithType(int position, int type)
    {
        JobTile npmt = new JobTile();
        npmt.setType(type);
        arrJobTiles.add(position, npmt);
    }
    public void addTileWithType(int type, Object data)
    {
        JobTile npmt = new JobTile();
        npmt.setType(type);
        npmt.setData(data);
        arrJobTiles.add(npmt);
    }
    /**
     * Removes only the first tile of the given type; later tiles of the same type stay. Returning
     * right after remove also stops the loop from going on over shifted indexes.
     */
    public void removeTileWithType(int type)
    {
        if (arrJobTiles.size() > 0)
        {
            for (int i = 0; i < arrJobTiles.size(); i++)
            {
                if (arrJobTiles.get(i).getType() == type)
                {
                    arrJobTiles.remove(i);
                    return;
                }
            }
        }
    }
    public void removeAllTiles()
    {
        arrJobTiles.clear();
    }
    public void prepareDefaultTiles()
    {
        // Clearing first makes repeated calls rebuild the default set instead of appending to it.
        arrJobTiles.clear();
        // Reihe 1
        arrJobTiles.add(new JobTile(1)); // erste Zelle
        // Reihe 2
        if (getVars().isFlagMobilePayTile())
        {
            arrJobTiles.add(new JobTile(15));
        }
        if (getVars().isFlagEgkTile())
        {
            arrJobTiles.add(new JobTile(14));
        }
        // Reihe 3
        arrJobTiles.add(new JobTile(4));
        arrJobTiles.add(new JobTile(5));
        arrJobTiles.add(new JobTile(7));
        // Reihe 4
        arrJobTiles.add(new JobTile(8));
        arrJobTiles.add(new JobTile(13));
        arrJobTiles.add(new JobTile(2));

        if (getVars().isFlagTransportschein())
        {
            arrJobTiles.add(new JobTile(17));
        }
        // Extra Buttons
        if (getVars().getFlagSignature() != null)
        {
            // A string flag counts as on only when it is exactly "1"; null or any other value
            // leaves the tile out, and the outer null check keeps equals from being called on
            // null.
            if (getVars().getFlagSignature().equals("1"))
            {
                arrJobTiles.add(new JobTile(9));
            }
        }
        if (getVars().getFlagQRJobs() != null)
        {
            if (getVars().getFlagQRJobs().equals("1"))
            {
                arrJobTiles.add(new JobTile(10));
            }
        }
        if (getVars().getFlagPrinter() != null)
        {
            if (getVars().getFlagPrinter().equals("1"))
            {
                arrJobTiles.add(new JobTile(11));
            }
        }
        if (getVars().isFlagCardPaymentTile())
        {
            arrJobTiles.add(new JobTile(12));
        }
        // Remoteschalter
        if (getVars().getFlagQR() != null)
        {
            if (getVars().getFlagQR().equals("1"))
            {
                arrJobTiles.add(new JobTile(10));
            }
        }
    }

    /*
     * prepareCustomTileSet() builds the tile set from the configured job tiles
     *   and appends tile type 12 at the end
     */
    public void prepareCustomTileSet()
    {
        arrJobTiles.clear();

        JobTilesConfig tiles = DependencyRegistry.getInstance().jobTiles();
        for(int i = 0; i < tiles.numberOfButtons(); i++ )
        {
            addTileWithType(tiles.getItemTypeNameAt(i));
        }
        // Type 12 is added after the loop, so it is always the last tile whatever the config
        // holds.
        arrJobTiles.add(new JobTile(12));
    }

    /**
     * pos must be in 0..numberOfTiles()-1, otherwise ArrayList throws IndexOutOfBoundsException.
     */
    public JobTile getTile(int pos)
    {
        return arrJobTiles.get(pos);
    }
    public int numberOfTiles()
    {
        return arrJobTiles.size();
    }
}
