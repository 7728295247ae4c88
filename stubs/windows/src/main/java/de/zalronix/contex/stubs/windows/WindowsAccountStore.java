package de.zalronix.contex.stubs.windows;

import com.sun.jna.platform.win32.W32Errors;
import com.sun.jna.platform.win32.Win32Exception;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import waffle.windows.auth.IWindowsAccount;
import waffle.windows.auth.IWindowsAuthProvider;
import waffle.windows.auth.IWindowsComputer;
import waffle.windows.auth.IWindowsDomain;
import waffle.windows.auth.IWindowsIdentity;
import waffle.windows.auth.IWindowsImpersonationContext;
import waffle.windows.auth.IWindowsSecurityContext;

/**
 * Stand-in for the Windows account store that waffle's native provider ({@code WindowsAuthProviderImpl}) logs users
 * on against: Windows is not on these machines. A plain list of the accounts of one domain (user name, password,
 * groups): {@link #logonUser} gives the identity waffle builds its {@code WindowsPrincipal} from (FQN
 * {@code domain\\user}, the groups by the names given, SIDs numbered here, their bytes being the SID text); a wrong
 * password or an unknown user fails as Windows does (ERROR_LOGON_FAILURE). Only what waffle's Spring provider calls
 * is there: domains, computers, impersonation and Negotiate tokens are not.
 */
public class WindowsAccountStore implements IWindowsAuthProvider {

	private final String domain;

	private final Map<String, Account> users = new LinkedHashMap<>();

	private final Map<String, Account> groups = new LinkedHashMap<>();

	public WindowsAccountStore(String domain) {
		this.domain = domain;
	}

	/**
	 * Adds a user of the domain with the groups it belongs to (their full names, e.g. {@code DOMAIN\\Group}).
	 */
	public void addUser(String name, String password, String... groupNames) {
		Account[] memberOf = new Account[groupNames.length];
		for (int i = 0; i < groupNames.length; i++) {
			if (!groups.containsKey(groupNames[i])) {
				groups.put(groupNames[i], new Account(groupNames[i], null, null));
			}
			memberOf[i] = groups.get(groupNames[i]);
		}
		users.put(name, new Account(domain + "\\" + name, password, memberOf));
	}

	@Override
	public IWindowsIdentity logonUser(String username, String password) {
		Account user = users.get(username);
		if (user == null || !user.password.equals(password)) {
			throw new Win32Exception(W32Errors.ERROR_LOGON_FAILURE, W32Errors.HRESULT_FROM_WIN32(W32Errors.ERROR_LOGON_FAILURE),
					"The user name or password is incorrect.") {
				private static final long serialVersionUID = 1L;
			};
		}
		return user;
	}

	@Override
	public IWindowsIdentity logonDomainUser(String username, String domainName, String password) {
		throw unsupported();
	}

	@Override
	public IWindowsIdentity logonDomainUserEx(String username, String domainName, String password, int logonType,
			int logonProvider) {
		throw unsupported();
	}

	@Override
	public IWindowsAccount lookupAccount(String username) {
		throw unsupported();
	}

	@Override
	public IWindowsComputer getCurrentComputer() {
		throw unsupported();
	}

	@Override
	public IWindowsDomain[] getDomains() {
		throw unsupported();
	}

	@Override
	public IWindowsSecurityContext acceptSecurityToken(String connectionId, byte[] token, String securityPackage) {
		throw unsupported();
	}

	@Override
	public void resetSecurityToken(String connectionId) {
		throw unsupported();
	}

	private static UnsupportedOperationException unsupported() {
		return new UnsupportedOperationException("not in the Windows account store stand-in (logonUser only)");
	}

	/** A user (with password and groups) or a group of the store. */
	private final class Account implements IWindowsAccount, IWindowsIdentity {

		private final String fqn;
		private final String password;
		private final Account[] memberOf;
		private final String sid;

		Account(String fqn, String password, Account[] memberOf) {
			this.fqn = fqn;
			this.password = password;
			this.memberOf = memberOf;
			// Numbered by how many accounts exist so far: a first user with two new groups gives
			// the groups 1000 and 1001 and the user 1002.
			this.sid = "S-1-5-21-1000-" + (1000 + users.size() + groups.size());
		}

		@Override
		public String getSidString() {
			return sid;
		}

		@Override
		public byte[] getSid() {
			// Windows gives the binary SID here; this stub gives the ASCII bytes of the SID text
			// instead.
			return sid.getBytes(StandardCharsets.US_ASCII);
		}

		@Override
		public String getFqn() {
			return fqn;
		}

		@Override
		public String getName() {
			return fqn.substring(fqn.indexOf('\\') + 1);
		}

		@Override
		public String getDomain() {
			return fqn.indexOf('\\') < 0 ? "" : fqn.substring(0, fqn.indexOf('\\'));
		}

		@Override
		public IWindowsAccount[] getGroups() {
			return memberOf == null ? new IWindowsAccount[0] : memberOf.clone();
		}

		@Override
		public IWindowsImpersonationContext impersonate() {
			throw unsupported();
		}

		@Override
		public void dispose() {
			// no native handle
		}

		@Override
		public boolean isGuest() {
			return false;
		}
	}
}
