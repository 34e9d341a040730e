package cz.sollania.portaro.user.edit.command;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Dodavatelsky ucet uzivatele v prikazu zmen (ucet nenese zadne udaje).
 */
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public final class SupplierAccountEditationCommand {
}
