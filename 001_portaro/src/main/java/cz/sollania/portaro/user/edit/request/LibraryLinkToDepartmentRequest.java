/*
 * Carries the library and department chosen for a link request and turns them into a command once
 * the caller adds the current department and authentication.
 */
package cz.sollania.portaro.user.edit.request;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.edit.command.LibraryLinkToDepartmentCommand;

import jakarta.validation.constraints.NotNull;

import lombok.NonNull;

/**
 * Request to link the library user {@code library} to the department {@code department}.
 */
public record LibraryLinkToDepartmentRequest(
        @NotNull Library library,
        @NotNull Department department
) {

    /**
     * The record's department is the one to link; ctx is the department the request is handled in.
     */
    public LibraryLinkToDepartmentCommand toCommand(@NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        return new LibraryLinkToDepartmentCommand(library, department, ctx, currentAuth);
    }
}
