/*
 * Both lookups go straight to the codebook. The inherited category and creditable filters
 * therefore also work on the codebook's getAll() list.
 */
package cz.sollania.portaro.finance;

import cz.sollania.portaro.commons.object.repo.Codebook;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Amount types of the (cached) codebook.
 */
@RequiredArgsConstructor
public class CodebookBackedAmountTypeLoader implements AmountTypeLoader {

    @NonNull private final Codebook<AmountType, Integer> codebook;

    @Override
    public AmountType getById(@NonNull Integer id) {
        return codebook.getById(id);
    }

    @Override
    public List<AmountType> getAll() {
        return codebook.getAll();
    }
}
