/*
 * Resolves an NCIP item identifier to a loan in two stages: the injected converter first maps the
 * ItemId to an exemplar, then the search loader fetches one loan filtered by that exemplar's id
 * and by the states LoanState.allNonRelic() returns. A null exemplar fails at once with a
 * NullPointerException from requireNonNull, before any search runs.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.ncip.schema.ItemId;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;

@Slf4j
@RequiredArgsConstructor
public class NcipItemIdToLoanConverterDelegating implements Converter<ItemId, Loan> {

    @NonNull
    private final Converter<ItemId, Exemplar> ncipItemIdToExemplarConverter;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;

    @Override
    public Loan convert(@NonNull ItemId itemId){
        // first, find the exemplar:
        Exemplar exemplar = Objects.requireNonNull(
            ncipItemIdToExemplarConverter.convert(itemId)
        );

        // Both filters apply together, so only loans of this one exemplar in one of the listed
        // states are considered.
        return loanSearchLoader.getOne(Loan.class,StaticParamsModifier.of(
            LoanConstants.SearchParams.EXEMPLAR,List.of(exemplar.getId()),
            LoanConstants.SearchParams.LOAN_STATE,LoanState.allNonRelic()
        ));
    }
}
