package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import lombok.AllArgsConstructor;
import lombok.Data;

/** wrapper class for to-be-registered-part requirements on agreement */
@AllArgsConstructor
@Data
public final class RegistrationExtensionAgreementSettings {

    /** if true, on registration there must be acceptation of terms&conditions */
    private final ContextualProvider<Department, Boolean> requireTermsAndConditionsAcceptation;

    /** if true, on registration there must be acceptation of global user statement */
    private final ContextualProvider<Department, Boolean> requireUserStatementAcceptation;

}
