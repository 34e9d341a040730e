package cz.sollania.portaro.auth.current;

import cz.sollania.portaro.department.DepartmentResponse;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Aktualni prihlaseni pro klienta: aktivni uzivatel, role, oddeleni, ve kterych uzivatel cte a
 * ve kterych edituje, uzivatele, za ktere muze jednat, a (pri jednani za jineho) prihlaseny uzivatel.
 */
public record CurrentAuthResponse(
        boolean evided,
        @NonNull AuthableUserResponse activeUser,
        @NonNull Set<String> role,
        @NonNull List<DepartmentResponse> readableDepartments,
        @NonNull List<DepartmentResponse> editableDepartments,
        @NonNull List<AuthableUserResponse> representableUsers,
        @Nullable AuthableUserResponse authenticatedUser
) {}
