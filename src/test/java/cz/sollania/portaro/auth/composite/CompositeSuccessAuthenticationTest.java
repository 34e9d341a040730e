/*
 * Builds single sign-ins for one department, each with a set authenticity level, wraps lists of
 * them in a CompositeSuccessAuthentication and checks the combined authenticity. Two different
 * kinds for one user give two factors; a repeated kind, or sign-ins of different users, do not.
 */
package cz.sollania.portaro.auth.composite;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.sidechannel.SideChannelSuccessAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The authenticity of the sign-ins a session holds: a second way of signing in the same user (a
 * code mailed to him after his password) makes two factors, which the program requires when the
 * second factor is on.
 */
class CompositeSuccessAuthenticationTest {

    private static final Department LIBRARY = new Department(1, "Library");
    private static final Person READER = new Person(5);
    private static final Person OTHER = new Person(6);

    /**
     * A password sign-in, rated as one confidential factor.
     */
    private static GenericAuthoritiedSuccessAuthentication password(User user) {
        GenericAuthoritiedSuccessAuthentication auth = new GenericAuthoritiedSuccessAuthentication(user, LIBRARY);
        auth.setAuthenticity(Authenticity.ONE_CONFIDENTAL_FACTOR);
        return auth;
    }

    /**
     * A mailed-code sign-in, rated lower than the password as one probably-confidential factor,
     * yet it still counts toward two factors together with the password.
     */
    private static SideChannelSuccessAuthentication mailedCode(User user) {
        SideChannelSuccessAuthentication auth = new SideChannelSuccessAuthentication(user, LIBRARY);
        auth.setAuthenticity(Authenticity.ONE_PROBABLY_CONFIDENTAL_FACTOR);
        return auth;
    }

    @Test
    void passwordAndMailedCodeOfTheSameUserAreTwoFactors() {
        assertEquals(Authenticity.TWO_ANY_FACTORS, new CompositeSuccessAuthentication(List.of(password(READER), mailedCode(READER))).getAuthenticity());
    }

    @Test
    void theSameWayTwiceOrSignInsOfOtherUsersStayOneFactor() {
        // Two sign-ins of the same kind for one user add no factor, so the result stays at the
        // password's level.
        assertEquals(Authenticity.ONE_CONFIDENTAL_FACTOR, new CompositeSuccessAuthentication(List.of(password(READER), password(READER))).getAuthenticity());
        // The mailed code belongs to another person than the password, so it does not combine with
        // it; the result equals the password's level rather than the code's.
        assertEquals(Authenticity.ONE_CONFIDENTAL_FACTOR, new CompositeSuccessAuthentication(List.of(mailedCode(OTHER), password(READER))).getAuthenticity());
    }
}
