/*
 * Presenter for the play button: a press asks the router to switch to screen 34.
 */
package com.elledor.mytaxidriver.activities.metro;

import com.elledor.mytaxidriver.modelLayer.CommonDeps;

public class AutoBasePresenter extends CommonDeps implements IAutoBasePresenter{


    @Override
    public void playButtonPressed(){
        getRouter().switchTo(34);
    }


}
