/*
 * Stub registration presenter in which every action does nothing and every check returns false.
 */
package com.elledor.mytaxidriver.activities.start.registration;

public class MockRegistrationPresenter implements IRegistrationPresenter
{
	@Override
	public void saveUserData(String nickname, String phone, String salutation, String forename, String lastname,
							String street, String streetnumber, String plz, String city, String taxiid,
							String company, String taxisize, String advertiseid, String payment,
							String carmanufacturer, String carmodel, String carcolor)
	{
	}

	@Override
	public boolean checkUserStore()
	{
		// False means RegistrationActivity skips prefilling the form in onStart.
		return false;
	}

	@Override
	public void setLocalUserData(String nickname, String phone, String salutation, String forename, String lastname,
							String street, String streetnumber, String plz, String city, String taxiid,
							String company, String taxisize, String advertiseid, String payment,
							String carmanufacturer, String carmodel, String carcolor)
	{
	}

	@Override
	public boolean checkUserData()
	{
		// False makes RegistrationActivity always show the incomplete-data alert and release the
		// lock, so no registration is ever sent.
		return false;
	}

	@Override
	public void actionRequestRegistration(String licensePlate, String registration_id)
	{
	}

	@Override
	public void actionRequestSetBRegistrationLock(boolean lock)
	{
	}

	@Override
	public boolean checkRegistrationLock()
	{
		// False means the lock never blocks a click, since setting it has no effect here.
		return false;
	}
}
