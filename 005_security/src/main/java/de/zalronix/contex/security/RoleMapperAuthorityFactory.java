package de.zalronix.contex.security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * Turns a group name into Spring authorities. A mapped group yields its mapped roles. An unmapped
 * group yields nothing unless ignoreNonExistingGroups is false.
 */
public class RoleMapperAuthorityFactory {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(RoleMapperAuthorityFactory.class);

	private String rolePrefix = "ROLE_";
	private boolean upperCase = true;
	private boolean ignoreNonExistingGroups = true;

	private Map<String, String[]> roleMap = new HashMap<String, String[]>();

	/**
	 * Never returns null. With the default settings, an unmapped group gives an empty list.
	 */
	public List<GrantedAuthority> createGrantedAuthorities(String group) {
		List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();
		// is group registered?
		String[] roles = roleMap.get(group);
		if (roles != null) {
			LOGGER.debug("Role mapping found for group [{}]", group);
			fillAuthorities(authorities, roles);
		} else {
			LOGGER.debug("No role mapping found for group [{}]", group);
			// create role for group, if insecure
			if (!ignoreNonExistingGroups) {
				LOGGER.debug("Creating role for non existing group [{}]", group);
				// The group name itself becomes the single authority, under the same case and
				// prefix rules.
				fillAuthorities(authorities, group);
			}
		}
		return authorities;
	}

	private void fillAuthorities(List<GrantedAuthority> authorities,
			String... roles) {
		for (String role : roles) {
			String authority = role;

			if (upperCase) {
				authority = authority.toUpperCase();
			}
			// Uppercasing runs before the prefix check. So "admin" becomes "ROLE_ADMIN", and
			// "role_x" becomes "ROLE_X" rather than "ROLE_ROLE_X". A null prefix leaves names
			// unprefixed.
			if (rolePrefix != null && !authority.startsWith(rolePrefix)) {
				authority = rolePrefix + authority;
			}
			authorities.add(new SimpleGrantedAuthority(authority));
		}
	}

	/**
	 * Prefix added before an existing group name (default="ROLE_").
	 * 
	 * @param rolePrefix
	 */
	public void setRolePrefix(String rolePrefix) {
		this.rolePrefix = rolePrefix;
	}

	/**
	 * A map of group names as keys and roles as values. This can be used to map
	 * LDAP groups to roles. If there is a mapping for a group name, all roles
	 * will get added and the group name itself will get omitted.
	 * 
	 * @param roleMap
	 */
	public void setRoleMap(Map<String, String[]> roleMap) {
		// Must not be null, because createGrantedAuthorities looks every group up in this map.
		this.roleMap = roleMap;
	}

	/**
	 * If set to true all strings(groupname, rolename) get uppercased.
	 * Default=true
	 * 
	 * @param upperCase
	 */
	public void setUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}

	/**
	 * Ignore all group names witch have no role mapping (default=true).
	 * 
	 * @param ignoreNonExistingGroups
	 */
	public void setIgnoreNonExistingGroups(boolean ignoreNonExistingGroups) {
		this.ignoreNonExistingGroups = ignoreNonExistingGroups;
	}
}
