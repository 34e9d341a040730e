package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.token.Scope;

import org.springframework.lang.Nullable;

/**
 * Event payload carrying a BankID scope, which may be null.
 */
public record BankIDEventData(@Nullable Scope scope) {
}
