package de.zalronix.contex.security.system;

import de.zalronix.contex.security.login.LoginCallback;
import de.zalronix.contex.security.login.LoginCallbackHandler;
import de.zalronix.contex.security.login.LoginTokenProvider;
import de.zalronix.contex.security.util.ContexSecurityTool;

/**
 * Answers a login callback for the system context without asking anyone: it fills in the system
 * user name and password, and the other callbacks do nothing.
 */
public class SystemLoginCallbackHandler implements LoginCallbackHandler {

	@Override
	public void reset() {
		
	}

	@Override
	public LoginTokenProvider handle(LoginCallback callback, LoginTokenProvider... providers) {
		callback.setUsername(SystemLoginToken.SYSTEM_USER_NAME);
		// The password is read from the system property on each call. An empty providers array
		// makes the final lookup throw ArrayIndexOutOfBoundsException.
		callback.setPassword(ContexSecurityTool.getSystemUserPassword().toCharArray());
		
		// we have nothing to choose in the system context - just take the first one
		return providers[0];
	}

	@Override
	public void loginFailed(String reason) {
		
	}

	@Override
	public void loginSuccess(String username) {
		
	}

}
