/*
 * Resolves the caller of an NCIP request to a library user from a list of typed authentication
 * inputs. The identifier and password values are first collected from the inputs. Only when a
 * password is present is one of three department-scoped providers asked to match an identifier
 * with it, and a failed match ends in an NcipException. Without a password the anonymous user is
 * returned.
 */
package cz.sollania.portaro.ncip.impl;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ncip.NcipException;
import cz.sollania.portaro.ncip.schema.AuthenticationInput;
import cz.sollania.portaro.user.NoConcreteUser;
import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.User;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class Authenticator {
 
    /**
     * Type names are compared with equalsIgnoreCase against each input's type value, so "user id"
     * also selects the user ID branch.
     */
    public static final String USER_ID_AUTH_TYPE = "User Id";
    public static final String BARCODE_AUTH_TYPE = "Barcode Id";
    public static final String USERNAME_AUTH_TYPE = "Username";
    public static final String PASSWORD_AUTH_TYPE = "Password";
    public static final String PIN_AUTH_TYPE = "PIN";

    @NonNull
    private final StringPairUserProvider<Department> idAndPasswordUserProvider;
    @NonNull
    private final StringPairUserProvider<Department> usernameAndPasswordUserProvider;
    @NonNull
    private final StringPairUserProvider<Department> barCodeAndPasswordUserProvider;

    /**
     * Throws a user friendly exception when the user cannot be authenticated from request.
     * Returns the anonymous user when no password is given.
     */
    public User getAuthenticatedUser(Department department, List<AuthenticationInput> authenticationInputs) {
        // Zero doubles as "no user ID given", so a user ID input that parses to 0 does not reach
        // the ID provider below.
        var userId = 0;
        String stringUserId = null;
        String username = null;
        String barCode = null;
        String password = null;
        // When a type appears more than once, the later input overwrites the earlier value; types
        // other than the four compared here are skipped.
        for (var auth : authenticationInputs) {
            var authType = auth.getAuthenticationInputType().getValue();
            var authValue = auth.getAuthenticationInputData();
            if (authType.equalsIgnoreCase(USER_ID_AUTH_TYPE)) {
                stringUserId = authValue;
                userId = NcipUtil.parseInt(authValue, "Invalid user ID format");
            } else if (authType.equalsIgnoreCase(USERNAME_AUTH_TYPE)) {
                username = authValue;
            } else if (authType.equalsIgnoreCase(BARCODE_AUTH_TYPE)) {
                barCode = authValue;
            } else if (authType.equalsIgnoreCase(PASSWORD_AUTH_TYPE)) {
                password = authValue;
            }
        }
        
        if (StringUtil.hasLength(password)) {
            Optional<? extends User> user = Optional.empty();
            // Only one provider is consulted, chosen in the order user ID, username, barcode: with
            // Username "reader1", Barcode "123" and a password, userId stays 0 and only the
            // username provider is tried.
            if (userId != 0) {
                user = idAndPasswordUserProvider.get(department, stringUserId, password);
            }
            else if (StringUtil.hasLength(username)) {
                user = usernameAndPasswordUserProvider.get(department, username, password);
            }
            else if (StringUtil.hasLength(barCode)) {
                user = barCodeAndPasswordUserProvider.get(department, barCode, password);
            }
            // The Optional also stays empty when a password came with none of the three
            // identifiers, so that case fails here too.
            if (user.isPresent()){
                return user.get();
            }
            throw new NcipException("User Authentication Failed", Texts.ofNative("Invalid login name or password"));
        }
        else {
            return NoConcreteUser.anonymousUser();
        }
    }

}
