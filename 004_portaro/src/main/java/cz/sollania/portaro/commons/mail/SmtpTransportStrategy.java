/*
 * Lists the transport strategies for outgoing mail and provides CONVERSION_TABLE, a static lookup
 * from configuration strings to constants filled once at class load; a string with no entry yields
 * null from get.
 */
package cz.sollania.portaro.commons.mail;

import java.util.HashMap;
import java.util.Map;

public enum SmtpTransportStrategy {

    SMTP,

    SMAPI,

    MSMAPI,
    SSL,
    TLS;

    // maps configuration values to strategies
    public static final Map<String, SmtpTransportStrategy> CONVERSION_TABLE = new HashMap<>();

    static {
        CONVERSION_TABLE.put("SMTP", SmtpTransportStrategy.SMTP);
        CONVERSION_TABLE.put("SMAPI", SmtpTransportStrategy.SMAPI);
        CONVERSION_TABLE.put("MSAPI", SmtpTransportStrategy.MSMAPI);
        CONVERSION_TABLE.put("SSL", SmtpTransportStrategy.SSL);
        CONVERSION_TABLE.put("TLS", SmtpTransportStrategy.TLS);
    }

}
