/*
 * Contract for quoting a registration-period extension and then applying it. The decorators shown
 * here wrap another implementation of it.
 */
package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

public interface RegistrationPeriodExtender {

    /**
     * Quotes and then applies in one step for the same extended user, and returns the quote that
     * was applied.
     */
    default RegistrationPeriodExtension autoExtendRegistrationPeriod(BasicUser extendedUser, BasicUser extenderUser, Department department) {
        var registrationPeriodExtension = getRegistrationPeriodExtension(extendedUser, department);
        extendPeriodAndSaveUser(extendedUser, extenderUser, department, registrationPeriodExtension);
        return registrationPeriodExtension;
    }

    RegistrationPeriodExtension getRegistrationPeriodExtension(BasicUser extendedUser, Department department);

    void extendPeriodAndSaveUser(BasicUser extendedUser, BasicUser extenderUser, Department department, RegistrationPeriodExtension registrationPeriodExtension);

}
