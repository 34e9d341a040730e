package cz.sollania.portaro.loan.renewal;

import cz.sollania.portaro.loan.Loan;

import lombok.NonNull;

/**
 * Vypujcka, jejiz prodlouzeni se vynechalo (napr. uz byla dnes prodlouzena).
 */
public record SkippedRenewal(@NonNull Loan loan) {
}
