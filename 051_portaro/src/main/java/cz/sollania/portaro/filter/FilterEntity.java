package cz.sollania.portaro.filter;

import cz.sollania.portaro.matcher.MatcherEntity;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Řádek tabulky filter_row s matchery, které jsou k němu přiřazeny (filter_matcher).
 * Řádek s podřízenými řádky je složený filtr (rozhoduje první rozhodující podřízený), řádek bez
 * nich rozhodne matchedDecision, pokud předmět vyhovuje všem jeho matcherům.
 */
@Value
public class FilterEntity {

    @NonNull Integer id;

    @Nullable Integer parentId;

    int order;

    @NonNull FilterResult.Decision matchedDecision;

    @Nullable String message;

    @NonNull List<MatcherEntity> matchers;

}
