/*
 * Action that the auto base activities delegate when the play-voice button is clicked.
 */
package com.elledor.mytaxidriver.activities.metro;

public interface IAutoBasePresenter {
    void playButtonPressed();
}
