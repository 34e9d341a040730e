package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.department.Department;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Search delegating all calls to the target search.
 */
@RequiredArgsConstructor
public class SearchProxy<PARAMS extends SearchParams, ITEM> implements Search<PARAMS, ITEM> {

    @NonNull
    protected final Search<PARAMS, ITEM> target;

    @Override
    public UUID getId() {
        return target.getId();
    }

    @Override
    public void fetch(PARAMS customParams, Range range, Department department) {
        target.fetch(customParams, range, department);
    }

    @Override
    public PagedParameteredResult<? extends ITEM, PARAMS> getResult() {
        return target.getResult();
    }

    @Override
    public void close() {
        target.close();
    }
}
