package com.elledor.mytaxidriver.activities.base;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

/**
 * Presenter (synonym to viewModel) class which holds the needed information and can be extended
 * to filter or translate the information to compatible data structures.
 * It accesses the models through the dependency registry.
 */
public class FullActivityPresenter
{
    /**
     * Reads the count through the registry on each call; this presenter keeps no copy of it.
     */
    public int getVoiceHistorySize(){
        return DependencyRegistry.getInstance().getVoiceDataHistoryManager().getVoiceHistorySize();
    }
}
