/*
 * Holds the SIP2 server account's username and a day.month.year formatter bound to
 * CoreConstants.CZECH_TIME_ZONE_ID.
 */
package cz.sollania.portaro.sip2;

import cz.sollania.portaro.CoreConstants;

import java.time.format.DateTimeFormatter;

public class Sip2Constants {


    public static final String SIP2_SERVER_USER_USERNAME = "verbissip2server";
    public static final DateTimeFormatter LOCAL_DATE_FORMATTER =
            DateTimeFormatter.ofPattern("dd.MM.yyyy")
                    .withZone(CoreConstants.CZECH_TIME_ZONE_ID);

}
