package cz.sollania.portaro.user.category;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;

import lombok.NonNull;

/**
 * One rule of the automatic reader category change (age limits, discounts...). It gets the
 * category resolved by the rules before it and returns it unchanged or replaced.
 */
public interface AutomaticReaderCategoryResolver {

    @NonNull
    ResolvedReaderCategory resolve(@NonNull ResolvedReaderCategory resolvedReaderCategory, @NonNull Department ctx, @NonNull Person person);
}
