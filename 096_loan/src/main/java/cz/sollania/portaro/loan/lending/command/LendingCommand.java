/*
 * Common view of internal and external lending commands: their context department and acting
 * authentication.
 */
package cz.sollania.portaro.loan.lending.command;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

/**
 * Prikaz k pujceni.
 */
public interface LendingCommand {

    Department ctx();

    UserAuthentication currentAuth();
}
