package cz.sollania.portaro.auth.switchuser;

import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.User;

import java.util.Collection;

import lombok.NonNull;

import org.springframework.security.core.GrantedAuthority;

/**
 * Authentication returned after user switch
 */
public class SwitchedSuccessAuthentication extends GenericAuthoritiedSuccessAuthentication {

    /**
     * Authority role marking users switched to another identity
     */
    public static final String SWITCH_AUTHORITY_ROLE = "ROLE_PREVIOUS_ADMINISTRATOR";

    /**
     * The previous authentication
     */
    @NonNull
    private final CompositeSuccessAuthentication previous;


    /**
     * Constructor
     *
     * @param targetUser    the target user to switch to
     * @param ctx           the context
     * @param newAuthorities the new authorities (target user authorities plus special role to identify switched users)
     * @param previous      the previous authentication
     */
    public SwitchedSuccessAuthentication(@NonNull User targetUser, @NonNull Department ctx, @NonNull Collection<? extends GrantedAuthority> newAuthorities, @NonNull CompositeSuccessAuthentication previous) {
        // Authorities are taken as given; callers are expected to include the switch marker role
        // among them.
        super(targetUser, ctx, newAuthorities);
        // Kept so the identity before the switch can be recovered later; it is never null.
        this.previous = previous;
    }

    /**
     * Returns the composite of authentications held before the switch, not the switched one.
     */
    public CompositeSuccessAuthentication getPreviousAuthentication() {
        return previous;
    }

    /**
     * The user who signed in before the switch, not the switched-to one.
     */
    @Override
    public AuthableUser getAuthenticatedUser() {
        return previous.getAuthenticatedUser();
    }
}
