/*
 * Holds the endpoint paths that check whether a user's username, RFID, bar code, card number or
 * email is unique.
 */
package cz.sollania.portaro.user;

public class UserEditationConstants {

    /**
     * Each public path appends one segment to this base, for example "/api/users/validation/rfid".
     */
    private static final String USER_VALIDATION_URL = "/api/users/validation";
    public static final String UNIQUE_USERNAME_VALIDATION_URL = USER_VALIDATION_URL + "/username";
    public static final String UNIQUE_RFID_VALIDATION_URL = USER_VALIDATION_URL + "/rfid";
    public static final String UNIQUE_BAR_CODE_VALIDATION_URL = USER_VALIDATION_URL + "/bar-code";
    public static final String UNIQUE_CARD_NUMBER_VALIDATION_URL = USER_VALIDATION_URL + "/card-number";
    public static final String UNIQUE_EMAIL_VALIDATION_URL = USER_VALIDATION_URL + "/email";

}
