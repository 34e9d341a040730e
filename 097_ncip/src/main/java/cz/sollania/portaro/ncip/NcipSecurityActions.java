/*
 * Declares the subject-less permission action that SecurityCheckingHandler checks before NCIP
 * requests are handled.
 */
package cz.sollania.portaro.ncip;

import cz.sollania.portaro.security.Action;

public class NcipSecurityActions {

    public static final Action<Void> NCIP_USE = Action.withoutSubject("NcipUse");
}
