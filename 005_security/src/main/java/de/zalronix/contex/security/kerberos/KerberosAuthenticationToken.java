package de.zalronix.contex.security.kerberos;

import java.util.Collection;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * {@code Authentication} that holds a Kerberos service ticket for authentication.
 * <p>
 * Only the three argument constructor creates an authenticated token; setting it to authenticated afterwards is not
 * allowed. You have to make sure the ticket is validated by supported {@link
 * org.springframework.security.authentication.AuthenticationProvider AuthenticationProvider}.
 */
public class KerberosAuthenticationToken extends AbstractAuthenticationToken {

    private static final long serialVersionUID = 8966190391593952354L;

    private String principal;
    private byte[] ticket;


    /**
     * The token is unauthenticated. Principal and ticket are taken as given until a provider
     * validates the ticket.
     */
    public KerberosAuthenticationToken(final String principal, final byte[] ticket) {
        super(null);
        this.principal = principal;
        this.ticket = ticket;
    }


    /**
     * This is the only way to get an authenticated token. It calls super.setAuthenticated because
     * the override below rejects true.
     */
    public KerberosAuthenticationToken(final String principal, final Collection<? extends GrantedAuthority> authorities, final byte[] ticket) {
        super(authorities);
        this.principal = principal;
        this.ticket = ticket;

        super.setAuthenticated(true);
    }


    /**
     * Setting true is rejected, so a token can only be downgraded after it is built.
     */
    @Override
    public void setAuthenticated(final boolean authenticated) {
        if (authenticated) {
            throw new IllegalArgumentException("Setting authenticated to true is not allowed!");
        }

        super.setAuthenticated(false);
    }


    @Override
    public Object getCredentials() {
        // The raw ticket bytes act as the credentials. The same array is returned on every call.
        return ticket;
    }


    @Override
    public Object getPrincipal() {
        return principal;
    }


    public byte[] getTicket() {
        return ticket;
    }


    @Override
    public String toString() {
        // The ticket is left out, so logging the token never writes the ticket bytes.
        return "KerberosAuthenticationToken [principal=" + principal + "]";
    }

}
