package de.zalronix.contex.security;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.springframework.security.core.authority.AuthorityUtils;

/**
 * Role mapping: mapped groups, unmapped groups with ignore on/off, prefix and upper case.
 */
public class RoleMapperAuthorityFactoryTest {

	@Test
	public void mapsGroupsToRoles() {
		RoleMapperAuthorityFactory mapper = new RoleMapperAuthorityFactory();
		mapper.setRoleMap(Collections.singletonMap("Admins", new String[] { "admin", "ROLE_USER" }));

		// "admin" gets the ROLE_ prefix and upper case, while "ROLE_USER" keeps its single prefix.
		assertEquals(AuthorityUtils.createAuthorityList("ROLE_ADMIN", "ROLE_USER"), mapper.createGrantedAuthorities("Admins"));
		// unmapped groups are ignored by default ...
		assertEquals(Collections.emptyList(), mapper.createGrantedAuthorities("Guests"));
		// ... or become a role of their own
		mapper.setIgnoreNonExistingGroups(false);
		// With ignore off, the group name itself becomes the role.
		assertEquals(AuthorityUtils.createAuthorityList("ROLE_GUESTS"), mapper.createGrantedAuthorities("Guests"));
		// roles keep their case when upper case is off; a role already holding the prefix keeps it once
		mapper.setUpperCase(false);
		mapper.setRolePrefix("GROUP_");
		// "ROLE_USER" lacks the GROUP_ prefix, so it is prefixed too.
		assertEquals(AuthorityUtils.createAuthorityList("GROUP_admin", "GROUP_ROLE_USER"), mapper.createGrantedAuthorities("Admins"));
		mapper.setRolePrefix(null);
		// A null prefix adds none.
		assertEquals(AuthorityUtils.createAuthorityList("Guests"), mapper.createGrantedAuthorities("Guests"));
	}
}
