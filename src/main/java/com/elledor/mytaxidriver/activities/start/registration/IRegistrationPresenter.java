/*
 * Contract for the registration presenter: it checks for a stored user and a registration lock,
 * sets that lock, takes the seventeen form fields to hold or to save, and sends the registration
 * request with a phone number and a registration id.
 */
package com.elledor.mytaxidriver.activities.start.registration;

public interface IRegistrationPresenter {

    boolean checkUserStore();

    boolean checkRegistrationLock();

    void actionRequestSetBRegistrationLock(boolean bRegistrationLockParam);

    /**
     * Both field methods take the same seventeen Strings in the same order; a swapped argument
     * still compiles.
     */
    void setLocalUserData(String nickname, String phone, String salutation, String forename, String lastname, String street, String streetnumber, String plz, String city,
                          String taxiid, String company, String taxisize, String advertiseid, String payment,
                          String carmanufacturer, String carmodel, String carcolor);

    boolean checkUserData();

    void saveUserData(String nickname, String phone, String salutation, String forename, String lastname, String street, String streetnumber, String plz, String city,
                      String taxiid, String company, String taxisize, String advertiseid, String payment,
                      String carmanufacturer, String carmodel, String carcolor);

    void actionRequestRegistration(String phone, String registration_id);
}
