package cz.sollania.portaro.user.contact;

import lombok.NonNull;

/**
 * E-mailová adresa uživatele.
 */
public record Email(@NonNull String value) {
}
