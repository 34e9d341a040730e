package cz.sollania.portaro.payment;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;

/**
 * A payment to save, with the context department and the authentication the save is done for.
 */
public record PaymentSaveCommand<PAYMENT extends Payment>(
        @NonNull PAYMENT payment,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth
) {}
