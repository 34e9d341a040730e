/*
 * Contract that turns one NCIP request XML string into a response XML string for a caller,
 * department and locale.
 */
package cz.sollania.portaro.ncip;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.Locale;

public interface XmlMessageHandler {
    String handleMessage(String requestXml, UserAuthentication currentAuth, Department department, Locale locale);
}
