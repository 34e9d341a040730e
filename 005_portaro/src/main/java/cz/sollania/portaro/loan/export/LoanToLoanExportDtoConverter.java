/*
 * Flattens a Loan into a LoanExportDto, turning the numeric id into a string and copying state,
 * document name, lender id, dates and renewal count.
 */
package cz.sollania.portaro.loan.export;

import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class LoanToLoanExportDtoConverter implements Converter<Loan, LoanExportDto> {

    @Override
    public LoanExportDto convert(@NonNull Loan loan) {
        // The exemplar may be null; bar code, signature and access number are then exported as
        // null, and a missing due date is likewise unwrapped to null.
        Exemplar exemplar = loan.getExemplar();
        return new LoanExportDto(
                String.valueOf(loan.getId()),
                loan.getState(),
                loan.getDocument().getName(),
                exemplar == null ? null : exemplar.getBarCode(),
                exemplar == null ? null : exemplar.getSignature(),
                exemplar == null ? null : exemplar.getAccessNumber(),
                loan.getUser().getId(),
                loan.getLendDate(),
                loan.getDueDate().orElse(null),
                loan.getRenewalsCount()
        );
    }
}
