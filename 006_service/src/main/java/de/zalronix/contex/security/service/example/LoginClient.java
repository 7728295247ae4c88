/*
 * Command-line client that looks up the remote LoginService, assembles a LoginManager around it,
 * logs in once, prints the result and logs out. The token provider is built from the service's own
 * login configuration by trying the internal, Windows and Kerberos handlers. With exactly two
 * arguments, the user name and password are prefilled; otherwise a dialog asks for them.
 */
package de.zalronix.contex.security.service.example;

import de.zalronix.contex.security.internal.InternalLoginConfigurationHandler;
import de.zalronix.contex.security.kerberos.KerberosLoginConfigurationHandler;
import de.zalronix.contex.security.login.LoginCallback;
import de.zalronix.contex.security.login.LoginManager;
import de.zalronix.contex.security.login.LoginService;
import de.zalronix.contex.security.login.LoginServiceLoginHandler;
import de.zalronix.contex.security.login.PrefilledLoginCallbackHandler;
import de.zalronix.contex.security.login.SimpleDialogLoginCallbackHandler;
import de.zalronix.contex.security.login.config.LoginConfigurationManager;
import de.zalronix.contex.security.login.config.LoginModuleConfiguration;
import de.zalronix.contex.security.login.config.LoginModuleHandler;
import de.zalronix.contex.security.windows.WindowsLoginConfigurationHandler;
import de.zalronix.contex.service.ContexServiceLocator;

import java.util.Arrays;
import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Example login client (see README): finds the LoginService through the ContexServiceLocator, builds the token
 * provider from the service's login configuration and logs in with the user and password given as arguments (the
 * login dialogs without arguments).
 */
public class LoginClient {

	public static void main(String[] args) {
		// AuthenticationException is caught inside login, so only other runtime failures reach
		// this point and end the process with exit code 1.
		try {
			login(args);
		} catch (RuntimeException e) {
			e.printStackTrace();
			System.exit(1);
		}
		// the endpoint cache (cluster member) keeps the JVM alive
		System.exit(0);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void login(String[] args) {
		// The same LoginService instance is used to build the configuration and to perform the
		// login.
		LoginService loginService = ContexServiceLocator.getServiceBean(LoginService.class);
		LoginConfigurationManager configManager = new LoginConfigurationManager();
		configManager.setLoginService(loginService);
		// The handlers take different configuration types, so the list is cast through a raw List
		// to fit the declared type.
		configManager.setConfigurationHandlers((List<LoginModuleHandler<LoginModuleConfiguration>>) (List) Arrays.asList(
				new InternalLoginConfigurationHandler(), new WindowsLoginConfigurationHandler(),
				new KerberosLoginConfigurationHandler()));
		LoginServiceLoginHandler loginHandler = new LoginServiceLoginHandler();
		loginHandler.setLoginService(loginService);
		LoginManager loginManager = new LoginManager();
		loginManager.setLoginHandler(loginHandler);
		// The provider is built only after the service and the handlers are set, because it is
		// assembled from both.
		loginManager.setLoginTokenProvider(configManager.buildLoginProvider());

		LoginCallback typed = new LoginCallback();
		// Only exactly two arguments fill in the credentials; any other count leaves the callback
		// empty and opens the dialog.
		if (args.length == 2) {
			typed.setUsername(args[0]);
			typed.setPassword(args[1].toCharArray());
		}
		try {
			if (loginManager.login(args.length == 2 ? new PrefilledLoginCallbackHandler(typed)
					: new SimpleDialogLoginCallbackHandler())) {
				// A successful login leaves the authentication in SecurityContextHolder, which is
				// where it is read from here.
				Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
				System.out.println("Logged in as [" + authentication.getName() + "] with granted authorities "
						+ authentication.getAuthorities() + " (" + authentication.getClass().getSimpleName() + ")");
				loginManager.logout();
			} else {
				System.out.println("Login cancelled");
			}
		} catch (AuthenticationException e) {
			// A refused login only prints the reason, so main still exits with code 0.
			System.out.println("Login failed: " + e.getMessage());
		}
	}
}
