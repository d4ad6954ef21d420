/*
 * Contract the login screen uses to reject blank credentials, start activation, and request a lost
 * password by e-mail.
 */
package com.elledor.mytaxidriver.activities.start.login;

public interface ILoginPresenter
{
	boolean checkWildSpace(String wsNickname, String wsPassword);
	void actionRequestSetTempUsernameAndPassword(String nickname, String password);
	void actionCheckEMailAndSendPasswordRequest(String email);
}
