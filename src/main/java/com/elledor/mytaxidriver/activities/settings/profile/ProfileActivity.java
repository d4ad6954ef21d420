/*
 * Shows and edits the driver's profile. On each resume it fills the form from the user store's
 * current data and from a separately stored license plate. On Save it checks that the required
 * fields are filled and that the passwords match, then sends a new user record to the REST layer.
 * The salutation spinner index is the stored salutation, so the value written on save is read back
 * as the selection on the next resume. The map-talk checkbox saves its flag on every toggle, apart
 * from Save, and Delete removes the profile and restarts the app through the parent activity.
 */
package com.elledor.mytaxidriver.activities.settings.profile;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.FullActivity;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.dataLayer.UserStore;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;

public class ProfileActivity extends FullActivity
        implements View.OnClickListener {
    /**
     * Configuration interactor fetched in setup; the map-talk checkbox listener reads and writes
     * it.
     */
    private IConfigurator config = null;
    /**
     * Refreshed from the user store on every resume, so the form shows the latest stored data.
     */
    UserStore.UserData myUserData;

    @Override
    public void setup() {
        this.setContentView(R.layout.profile);

        mScreenNumber = 7;
        mLayoutIdentifier = R.id.relativeProfile;

        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.config = getConfig();

        myUserData = DependencyRegistry.getInstance().user().getUserStore().userData;

        // Index order matters: 0 is female and 1 is male. afterResume selects that index from the
        // stored salutation, and Save stores it.
        String[] gender = new String[2];
        gender[1] = this.getString(R.string.Register_GenderMale);
        gender[0] = this.getString(R.string.Register_GenderFemale);

        Spinner genderspinner = (Spinner)findViewById(R.id.profSalut);
        ArrayAdapter<String> genderadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, gender);
        genderadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderspinner.setAdapter(genderadapter);

        // Only one country entry is offered.
        String[] country = {""};
            country[0] = this.getString(R.string.Country_Germany);

        Spinner countryspinner = (Spinner)findViewById(R.id.profCountry);
        if (countryspinner != null) {
            ArrayAdapter<String> countryadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, country);
            countryadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countryspinner.setAdapter(countryadapter);
        }

        Button btnSave = (Button)findViewById(R.id.profBtnSave);
        if (btnSave != null) {
            btnSave.setOnClickListener(this);
        }

        Button btnDelete = (Button)findViewById(R.id.profButtonDelete);
        if (btnDelete != null) {
            btnDelete.setOnClickListener(this);
        }

        // Each toggle is persisted at once through the map-talk component, without pressing Save.
        CheckBox chkMaptalk = (CheckBox)findViewById(R.id.checkBoxMaptalk);
        if (chkMaptalk != null) {
            boolean mapvis = config.isMaptalkVisible();
            chkMaptalk.setChecked(mapvis);
            chkMaptalk.setOnCheckedChangeListener((buttonView, isChecked) -> {
                config.setMaptalkVisible(isChecked);
                DependencyRegistry.getInstance().maptalk().saveMaptalkFlag();
            });
        }
    }

    @Override
    public void afterResume() {
        // Records this screen's number, matching mScreenNumber, in the router history.
        getRouter().addScreenToHistory(7);

        myUserData = DependencyRegistry.getInstance().user().getUserStore().userData;

        if (myUserData != null) {
            ((TextEditImpl)this.findViewById(R.id.profNick)).setText(myUserData.nickname);
            ((TextEditImpl)this.findViewById(R.id.profPassword1)).setText(myUserData.password);
            ((TextEditImpl)this.findViewById(R.id.profPassword2)).setText(myUserData.password);
            ((TextEditImpl)this.findViewById(R.id.profTel)).setText(myUserData.phone);
            ((TextEditImpl)this.findViewById(R.id.profFirstname)).setText(myUserData.forename);
            ((TextEditImpl)this.findViewById(R.id.profLastname)).setText(myUserData.lastname);
            ((TextEditImpl)this.findViewById(R.id.profStreet)).setText(myUserData.street);
            ((TextEditImpl)this.findViewById(R.id.profStreetnumber)).setText(myUserData.streetnumber);
            ((TextEditImpl)this.findViewById(R.id.profZip)).setText(myUserData.plz);
            ((TextEditImpl)this.findViewById(R.id.profCity)).setText(myUserData.city);
            ((TextEditImpl)this.findViewById(R.id.profTaxiid)).setText(myUserData.taxiid);
            ((TextEditImpl)this.findViewById(R.id.profGuests)).setText(myUserData.taxisize);
            ((TextEditImpl)this.findViewById(R.id.profCompany)).setText(myUserData.company);

            Spinner genderspinner = (Spinner)findViewById(R.id.profSalut);

            // The license plate comes from general preferences rather than the user data, and the
            // field keeps its current text when none is stored.
            String strLicensePlate = DependencyRegistry.getInstance().prefs().getString("licenseplate");
            if (strLicensePlate != null) {
                TextEditImpl etLicense = (TextEditImpl) findViewById(R.id.etProfLicensePlate);
                etLicense.setText(strLicensePlate);
            }

            // A null salutation, or the literal strings "null" and "(null)", falls back to "1",
            // the male entry. Any other non-numeric value makes Integer.parseInt throw.
            if (myUserData.salutation == null) {
                myUserData.salutation = "1";
            }
            if ((myUserData.salutation.equals("null")) || (myUserData.salutation.equals("(null)")))
                myUserData.salutation = "1";

            int nNumber = Integer.parseInt(myUserData.salutation);
            genderspinner.setSelection(nNumber);
        }
    }

    @Override
    public void onClick(View aView)
    {
        final int viewId = aView.getId();

        // The parent activity is cast to MainActivity, whose restartApp is called after a delete.
        MainActivity mainAct = (MainActivity)getParent();

        if (viewId == R.id.profButtonDelete) {
            DependencyRegistry.getInstance().user().DeleteProfile();
            mainAct.restartApp();
        }
        else if (viewId == R.id.profBtnSave) {
            TextEditImpl profNick = (TextEditImpl)this.findViewById(R.id.profNick);
            TextEditImpl profPassword1 = (TextEditImpl)this.findViewById(R.id.profPassword1);
            TextEditImpl profPassword2 = (TextEditImpl)this.findViewById(R.id.profPassword2);
            TextEditImpl profTel = (TextEditImpl)this.findViewById(R.id.profTel);
            Spinner profSalut = (Spinner)this.findViewById(R.id.profSalut);
            TextEditImpl profFirstname = (TextEditImpl)this.findViewById(R.id.profFirstname);
            TextEditImpl profLastname = (TextEditImpl)this.findViewById(R.id.profLastname);
            TextEditImpl profStreet = (TextEditImpl)this.findViewById(R.id.profStreet);
            TextEditImpl profStreetnumber = (TextEditImpl)this.findViewById(R.id.profStreetnumber);
            TextEditImpl profZip = (TextEditImpl)this.findViewById(R.id.profZip);
            TextEditImpl profCity = (TextEditImpl)this.findViewById(R.id.profCity);
            TextEditImpl profTaxiid = (TextEditImpl)this.findViewById(R.id.profTaxiid);
            TextEditImpl profCompany = (TextEditImpl)this.findViewById(R.id.profCompany);
            TextEditImpl profGuests = (TextEditImpl)this.findViewById(R.id.profGuests);
            TextEditImpl etLicense = (TextEditImpl)this.findViewById(R.id.etProfLicensePlate);

            String nn = profNick.getText().toString();
            String pw1 = profPassword1.getText().toString();
            String pw2 = profPassword2.getText().toString();
            String pp = profTel.getText().toString();
            String nl = profLastname.getText().toString();
            String nb = profStreet.getText().toString();
            String nm = profStreetnumber.getText().toString();
            String nd = profZip.getText().toString();
            String ns = profCity.getText().toString();
            String ng = profTaxiid.getText().toString();
            String na = profGuests.getText().toString();
            String nLicense = etLicense.getText().toString();

            // The plate is saved before any check, so it is kept even when the form is rejected.
            DependencyRegistry.getInstance().user().saveLicensePlate(nLicense);

            // Company, first name and the passwords are not part of this required-field check; the
            // passwords are checked separately below.
            boolean ok = true;

            if (nn.equals("")) ok = false;
            if (pp.equals("")) ok = false;
            if (nl.equals("")) ok = false;
            if (nb.equals("")) ok = false;
            if (nm.equals("")) ok = false;
            if (nd.equals("")) ok = false;
            if (ns.equals("")) ok = false;
            if (ng.equals("")) ok = false;
            if (na.equals("")) ok = false;

            // Removing spaces and checking again also rejects fields that hold only spaces: for
            // example "  " becomes "" and fails. The stripped values serve only this check,
            // because the saved record reads the widgets again.
            nn = nn.replace(" ", "");
            pp = pp.replace(" ", "");
            nl = nl.replace(" ", "");
            nb = nb.replace(" ", "");
            nm = nm.replace(" ", "");
            nd = nd.replace(" ", "");
            ns = ns.replace(" ", "");
            ng = ng.replace(" ", "");
            na = na.replace(" ", "");

            if (nn.equals("")) ok = false;
            if (pp.equals("")) ok = false;
            if (nl.equals("")) ok = false;
            if (nb.equals("")) ok = false;
            if (nm.equals("")) ok = false;
            if (nd.equals("")) ok = false;
            if (ns.equals("")) ok = false;
            if (ng.equals("")) ok = false;
            if (na.equals("")) ok = false;

            if (!ok) {
                new AlertDialog.Builder(this).setTitle(R.string.Alert_Title_Uncomplete)
                        .setMessage(R.string.Alert_Message_Uncomplete).setCancelable(false)
                        .setPositiveButton(R.string.Button_OK, null).show();
            }
            else if ((pw1 == null) || (pw2 == null) || pw1.isEmpty() || pw2.isEmpty() || (!pw1.equals(pw2))) {
                // Reached when either password is empty or the two differ; after the alert the
                // REST layer's registration lock is cleared.
                new AlertDialog.Builder(this).setTitle(R.string.Alert_Title_PasswordMatch)
                        .setMessage(R.string.Alert_Message_PasswordMatch).setCancelable(false)
                        .setPositiveButton(R.string.Button_OK, null).show();

                DependencyRegistry.getInstance().rest().setBRegistrationLock(false);
            }
            else {
                // The record is built from the widget text as typed, not from the space-stripped
                // copies.
                Store.UserData myUserData = new Store.UserData();

                myUserData.nickname = profNick.getText().toString();
                myUserData.password = profPassword1.getText().toString();
                myUserData.phone = profTel.getText().toString();
                // ArrayAdapter item ids equal positions, so this stores the spinner index as "0"
                // or "1".
                myUserData.salutation = Integer.toString((int)profSalut.getSelectedItemId());
                myUserData.forename = profFirstname.getText().toString();
                myUserData.lastname = profLastname.getText().toString();
                myUserData.street = profStreet.getText().toString();
                myUserData.streetnumber = profStreetnumber.getText().toString();
                myUserData.plz = profZip.getText().toString();
                myUserData.city = profCity.getText().toString();
                myUserData.taxiid = profTaxiid.getText().toString();
                myUserData.company = profCompany.getText().toString();
                myUserData.taxisize = profGuests.getText().toString();
                myUserData.advertiseid = profPassword1.getText().toString();
                myUserData.payment = "1";

                // Sends the record with the license plate and the registration id from the shared
                // variables.
                DependencyRegistry.getInstance().rest().doIssueSettings(myUserData, nLicense, getVars().getRegistrationId());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back always returns to screen 5 and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getRouter().switchTo(5);
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }
}
