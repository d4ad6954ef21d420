/*
 * Despite its name, every method matches LoginPresenter: the same space-stripping blank check and
 * the same calls into the user model and REST layer.
 */
package com.elledor.mytaxidriver.activities.start.login;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

public class MockLoginPresenter implements ILoginPresenter
{
	@Override
	public boolean checkWildSpace(String wsNickname, String wsPassword) 
	{
		String testNick = wsNickname.replace(" ", "");
		String testPass = wsPassword.replace(" ", "");
		
		boolean blank = false;
		
		if(wsNickname.equals("") || wsPassword.equals("") || testNick.equals("") || testPass.equals(""))
		{
			blank = true;
		}
		
		return blank;
	}

	@Override
	public void actionRequestSetTempUsernameAndPassword(String nickname, String password) 
	{
		// Credentials are stored temporarily, then the activation request goes out with the same
		// values, exactly as in LoginPresenter.
		DependencyRegistry.getInstance().user().setTempUsernameAndPassword(nickname, password);
		DependencyRegistry.getInstance().rest().doIssueActivate(nickname, password);
	}

	@Override
	public void actionCheckEMailAndSendPasswordRequest(String email) 
	{
		DependencyRegistry.getInstance().rest().doIssueLostPassword(email);
	}
}
