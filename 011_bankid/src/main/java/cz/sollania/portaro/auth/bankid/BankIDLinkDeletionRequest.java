package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotNull;

/**
 * Request body carrying one user, required non-null by validation.
 */
public record BankIDLinkDeletionRequest(@NotNull User user) {
}
