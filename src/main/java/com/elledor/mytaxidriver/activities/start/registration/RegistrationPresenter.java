/*
 * Collects the driver registration form, stores it locally through the registry's user store,
 * checks the required fields and sends the registration request. setLocalUserData does two things:
 * it stores and persists a new UserStore.UserData, and it copies every value into this presenter's
 * own string fields. checkUserData reads only those string fields, so it needs setLocalUserData to
 * have run first. saveUserData fills a separate Store.UserData, which actionRequestRegistration
 * hands to the REST layer. The registration lock is a static flag on RequestManagerImpl, so every
 * reader and writer of that flag sees the same value.
 */
package com.elledor.mytaxidriver.activities.start.registration;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.dataLayer.UserStore;
import com.elledor.mytaxidriver.modelLayer.networkLayer.RequestManagerImpl;

public class RegistrationPresenter extends CommonDeps implements IRegistrationPresenter {


    /**
     * Read once when the presenter is constructed, so the registry's user store must already exist
     * at that point. setLocalUserData later replaces this reference with a new object.
     */
    UserStore.UserData localUserData = DependencyRegistry.getInstance().user().getUserStore().userData;


    /**
     * Request payload, kept separate from localUserData; only saveUserData writes it and only
     * actionRequestRegistration reads it.
     */
    Store.UserData userData = new Store.UserData();

    /**
     * Copies of the last values passed to setLocalUserData; checkUserData validates these, and
     * they stay null until that method runs.
     */
    String nickname;
    String phone;
    String salutation;
    String forename;

    String lastname;
    String street;
    String streetnumber;
    String plz;
    String city;

    String taxiid;
    String company;
    String taxisize;
    String advertiseid;
    String payment;

    String carmanufacturer;
    String carmodel;
    String carcolor;

    @Override
    public boolean checkUserStore() {
        // Only checks that the registry hands back a user store; its contents are not inspected.
        return(DependencyRegistry.getInstance().user().getUserStore()!=null);
    }

    @Override
    public boolean checkRegistrationLock() {
        // Returns the static flag as it is: true means the lock is set.
        if (RequestManagerImpl.bRegistrationLock == false) {
            return (false);
        } else {
            return (true);
        }
    }

    @Override
    public void actionRequestSetBRegistrationLock(boolean bRegistrationLockParam) {
        // Writes the static flag directly, so the change is seen by every user of
        // RequestManagerImpl and not only by this presenter.
        RequestManagerImpl.bRegistrationLock = bRegistrationLockParam;
    }

    @Override
    public void setLocalUserData(String nickname, String phone, String salutation, String forename, String lastname, String street, String streetnumber, String plz, String city,
                                 String taxiid, String company, String taxisize, String advertiseid, String payment,
                                 String carmanufacturer, String carmodel, String carcolor ) {

        // A new object is built rather than changing the one captured at construction, and it is
        // then assigned into the store below.
        localUserData = new UserStore.UserData();
        localUserData.nickname = nickname;
        localUserData.phone = phone;
        localUserData.salutation = salutation;

        localUserData.forename = forename;
        localUserData.lastname = lastname;
        localUserData.street = street;
        localUserData.streetnumber = streetnumber;
        localUserData.plz = plz;
        localUserData.city = city;

        localUserData.taxiid = taxiid;
        localUserData.company = company;
        localUserData.taxisize = taxisize;
        localUserData.advertiseid = advertiseid;
        localUserData.payment = payment;
        localUserData.carmanufacturer = carmanufacturer;
        localUserData.carmodel = carmodel;
        localUserData.carcolor = carcolor;

        // The data is assigned into the store before doStoreUserData runs, so the persisted copy
        // holds these new values.
        DependencyRegistry.getInstance().user().getUserStore().userData = localUserData;
        DependencyRegistry.getInstance().user().doStoreUserData();

        // Mirrors the values into fields so that a later checkUserData call checks exactly what
        // was stored.
        this.nickname = nickname;
        this.phone = phone;
        this.salutation = salutation;

        this.forename = forename;
        this.lastname = lastname;
        this.street = street;
        this.streetnumber = streetnumber;
        this.plz = plz;
        this.city = city;

        this.taxiid = taxiid;
        this.company = company;
        this.taxisize = taxisize;
        this.advertiseid = advertiseid;
        this.payment = payment;
        this.carmanufacturer = carmanufacturer;
        this.carmodel = carmodel;
        this.carcolor = carcolor;

    }

    @Override
    public boolean checkUserData() {
        // Each check below can only turn result to false, never back to true, so a single empty
        // required field makes the whole check fail. salutation, forename, taxiid, advertiseid and
        // payment are not checked and may be empty. All checked fields must be non-null, or equals
        // throws a NullPointerException.
        boolean result = false;

        result = !nickname.equals("");
        result = phone.equals("") ? false:result;
        result = lastname.equals("") ? false:result;
        result = street.equals("") ? false:result;
        result = streetnumber.equals("") ? false:result;
        result = plz.equals("") ? false:result;
        result = city.equals("") ? false:result;
        result = company.equals("") ? false:result;
        result = taxisize.equals("") ? false:result;
        result = carcolor.equals("") ? false:result;
        result = carmanufacturer.equals("") ? false:result;
        result = carmodel.equals("") ? false:result;

        // A second pass removes spaces, so a field of blanks only is also rejected. Example:
        // street "  " passes the first pass because it is not "", but becomes "" here and sets
        // result to false.
        String nickname2 = nickname.replace(" ","");
        String phone2 = phone.replace(" ","");
        String lastname2 = lastname.replace(" ","");
        String street2 = street.replace(" ","");
        String streetnumber2 = streetnumber.replace(" ","");
        String plz2 = plz.replace(" ","");
        String city2 = city.replace(" ","");
        String company2 = company.replace(" ","");
        String taxisize2 = taxisize.replace(" ","");
        String carcolor2 = carcolor.replace(" ","");
        String carmanufacturer2 = carmanufacturer.replace(" ","");
        String carmodel2 = carmodel.replace(" ", "");

        result = nickname2.equals("") ? false:result;
        result = phone2.equals("") ? false:result;
        result = lastname2.equals("") ? false:result;
        result = street2.equals("") ? false:result;
        result = streetnumber2.equals("") ? false:result;
        result = plz2.equals("") ? false:result;
        result = city2.equals("") ? false:result;
        result = company2.equals("") ? false:result;
        result = taxisize2.equals("") ? false:result;
        result = carcolor2.equals("") ? false:result;
        result = carmanufacturer2.equals("") ? false:result;
        result = carmodel2.equals("") ? false:result;

        return(result);
    }

    @Override
    public void saveUserData(String nickname, String phone, String salutation, String forename, String lastname, String street, String streetnumber, String plz, String city,
                             String taxiid, String company, String taxisize, String advertiseid, String payment,
                             String carmanufacturer, String carmodel, String carcolor ) {

        // Only fills the request buffer; nothing is persisted or sent until
        // actionRequestRegistration is called.
        userData.nickname = nickname;
        userData.phone = phone;
        userData.salutation = salutation;

        userData.forename = forename;
        userData.lastname = lastname;
        userData.street = street;
        userData.streetnumber = streetnumber;
        userData.plz = plz;
        userData.city = city;

        userData.taxiid = taxiid;
        userData.company = company;
        userData.taxisize = taxisize;
        userData.advertiseid = advertiseid;
        userData.carmanufacturer = carmanufacturer;
        userData.carmodel = carmodel;
        userData.carcolor = carcolor;
        userData.payment = payment;

    }

    @Override
    public void actionRequestRegistration(String phone, String registration_id) {

            // Sends the userData filled by saveUserData, so saveUserData must come first; the
            // registration id is taken from getVars().
            DependencyRegistry.getInstance().rest().doIssueRegistration(userData, phone, getVars().getRegistrationId());

    }
}
