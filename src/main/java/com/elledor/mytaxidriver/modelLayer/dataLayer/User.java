package com.elledor.mytaxidriver.modelLayer.dataLayer;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.elledor.mytaxidriver.helper.IImageReceiver;

/**
 * Combines registration and login handling with the photo callbacks of IImageReceiver.
 * Implementations hold a Context and own the broadcast receivers they register.
 */
public interface User extends IImageReceiver
{


	/**
	 * Reagiert auf die Aktivierung des Programms durch den Funktelefonbetreiber. Wird von ActivateActivity aufgerufen.
	 * @param prefixedPhoneNumber die vom Provider für ViewAndGo vergebene Telefonnummer
	 */
	public abstract void handleActivate(String prefixedPhoneNumber);

	public abstract void handleActivateFromServer(String prefixedPhoneNumber);

	/**
	 * Reagiert auf den Empfang eines neuen RegistrationCode
	 * @param registrationString String mit Registrationscode und Password. Format: <Code> (<Email>)
	 */
	public abstract void handleRegistrationReceived(String registrationString);

	public abstract void handleSettingsReceived(String receiptString);
	
	/**
	 * Gibt zurück, ob die Nummer dieses Users bereits registriert ist
	 * @return true, wenn sich die Nummer schon im System befindet
	 */
	public abstract boolean doCheckIsRegistered();

	/**
	 * Speichert die aktuelle Konfiguration in die Preferences
	 */
	public abstract void doStoreUserData();

	/**
	 * Löscht Benutzername und Password von diesem User
	 */
	public abstract void deleteUsernameAndPassword();

	/**
	 * Liefert den Benutzername dieses User
	 * @return Benutzername
	 */
	public abstract String getUsername();

	/**
	 * Liefert das Password dieses User
	 * @return Password
	 */
	public abstract String getPassword();

	/**
	 * Liefert den UserStore dieses Users.
	 * @return UserStore für diesen User
	 */
	public abstract UserStore getUserStore();

	/*
	 * These function are implemented by the class ImageUser
	 */
	@Override
	public void saveMeinFoto(String imagepath);
	/**
	 * Counterpart of saveMeinFoto that takes the image as a byte buffer instead of a file path.
	 */
	@Override
	public void saveMeinFotoDataStream(byte[] imageBuffer);

	/**
	 * Loads the foto of this user and saves it on sdcard (IF @fotoAssigned is true)
	 */
	public void loadMeinFoto();

	/**
	 * Deletes the log-File for Data Output Files
	 */
	public void DeleteProfile();

	/**
	 * Unregisters the Broadcast Receiver to prevent Exception after whole App was killed
	 */
	public void unregisterReceivers();



	/**
	 * Saves the Username and the Password of the User.
	 * @param username
	 * @param password
	 */
	public void saveUsernameAndPassword(String username, String password);



	/**
	 * Saves the LI-Number of the User. 
	 * @param licensePlate
	 */
	public void saveLicensePlate(String licensePlate);
	
	
	/**
	 * Sets the Username and the Password of the User temporarily.
	 * @param username
	 * @param password
	 */
	public void setTempUsernameAndPassword(String username, String password);

	/**
	 * Counterpart of unregisterReceivers. safeUnregister removes a single receiver.
	 */
	public void registerReceivers();

	public void setContext(Context context);

	public void safeUnregister(BroadcastReceiver receiver);

	public Context getContext();
}
