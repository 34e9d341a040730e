package cz.sollania.portaro.loan.lending.result;

import lombok.NonNull;

/**
 * Vysledek pujceni u externi sluzby: text (html) od sluzby, napr. odkaz ke stazeni.
 */
public record ExternalLendingResult(@NonNull String richText) implements LendingResult {
}
