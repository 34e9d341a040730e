package cz.sollania.portaro.loan;

import java.io.Serializable;

import lombok.NonNull;

/**
 * Id vypujcky: id radku vypuc2 (id_vypuc), tzv. realizace vypujcky. Textova podoba je samotne cislo.
 */
public record LoanId(@NonNull Integer loanRealizationId) implements Serializable {

    public static LoanId ofActive(@NonNull Integer loanRealizationId) {
        return new LoanId(loanRealizationId);
    }

    public static LoanId fromString(@NonNull String value) {
        return ofActive(Integer.valueOf(value.strip()));
    }

    @Override
    public String toString() {
        return String.valueOf(loanRealizationId);
    }
}
