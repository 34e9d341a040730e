package cz.sollania.portaro.loan.migration;

import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

/**
 * Prevod vsech vypujcek ze zdrojoveho uzivatele na ciloveho.
 */
public record LoanMigrationCommand(@NonNull BasicUser source, @NonNull BasicUser target) {
}
