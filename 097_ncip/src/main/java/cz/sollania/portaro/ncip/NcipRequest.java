/*
 * Immutable carrier of one NCIP message with the caller's authentication, department and locale;
 * Lombok rejects null for any field at construction.
 */
package cz.sollania.portaro.ncip;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.Locale;

import lombok.NonNull;
import lombok.Value;

@Value
public class NcipRequest<MESSAGE> {
    @NonNull UserAuthentication currentAuth;

    @NonNull Department department;

    @NonNull Locale locale;

    @NonNull MESSAGE message;
}
