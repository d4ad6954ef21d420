/*
 * Contract with two callbacks: one shows a customer dialog, the other completes closing the app.
 */
package com.elledor.mytaxidriver.activities.main;

public interface IAppCloser {

    void showYourCustomerDialog();

    void completeCloseApp();
}
