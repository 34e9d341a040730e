/*
 * Wraps another extender so that applying an extension also hands the extension, the extender user
 * and the department to the debt saver. Requests for a quote pass straight through to the wrapped
 * extender.
 */
package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.UserLoader;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class DebtSavingRegistrationPeriodExtender implements RegistrationPeriodExtender {

    @NonNull
    private final RegistrationPeriodExtender delegate;

    @NonNull
    private final UserLoader userLoader;

    @NonNull
    private final RegistrationPeriodExtensionDebtSaver registrationPeriodExtensionDebtSaver;

    @Override
    public RegistrationPeriodExtension getRegistrationPeriodExtension(BasicUser extendedUser, Department department) {
        return delegate.getRegistrationPeriodExtension(extendedUser, department);
    }

    @Override
    public void extendPeriodAndSaveUser(BasicUser extendedUser, BasicUser extenderUser, Department department, RegistrationPeriodExtension extension) {
        delegate.extendPeriodAndSaveUser(extendedUser, extenderUser, department, extension);
        // The debt is saved only after the delegate returns normally, so an extension that throws
        // records no debt.
        registrationPeriodExtensionDebtSaver.saveDebt(extension, extenderUser, department);
    }

}
