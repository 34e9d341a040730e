/*
 * Holds the security action that guards sending record e-mails.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.security.Action;

public class RecordMailSecurityActions {

    public static final Action<Void> SEND_RECORD_MAIL = Action.withoutSubject("SendRecordMail");

}
