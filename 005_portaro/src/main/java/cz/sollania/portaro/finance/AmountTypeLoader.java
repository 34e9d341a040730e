/*
 * Each filter runs over getAll(), so an implementation only has to supply getAll and getById. The
 * filters keep the order that getAll returns.
 */
package cz.sollania.portaro.finance;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import java.util.List;

/**
 * Loads the amount types.
 */
public interface AmountTypeLoader extends ByIdLoadable<AmountType, Integer>, AllValuesProvider<AmountType> {

    /**
     * Types of the given category, in the codebook order.
     */
    default List<AmountType> getAllByCategory(int categoryId) {
        // Boxing categoryId and calling equals means a null category id never matches and cannot
        // throw on unboxing.
        return getAll().stream().filter(type -> Integer.valueOf(categoryId).equals(type.getCategory().getId())).toList();
    }

    default List<AmountType> getAllCreditable() {
        return getAll().stream().filter(AmountType::isCreditable).toList();
    }
}
