package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.department.Department;

/**
 * Search proxy that walks result pages with fixed dynamic params and department.
 */
public class IteratableSearchProxy<PARAMS extends SearchParams, ITEM> extends SearchProxy<PARAMS, ITEM> {

    public static final int DEFAULT_PAGE_SIZE = 10;

    private Range lastRange = Range.forFirstPage(DEFAULT_PAGE_SIZE);

    private final PARAMS dynamicParams;

    /**
     * True until the first fetch; page queries return -1 or assume a next page while pristine.
     */
    private boolean pristine = true;

    private final Department department;

    public IteratableSearchProxy(Search<PARAMS, ITEM> target, PARAMS dynamicParams, Department department) {
        super(target);
        this.dynamicParams = dynamicParams;
        this.department = department;
    }

    /**
     * Resets to the first page with the new size.
     */
    public void setPageSize(int pageSize) {
        lastRange = Range.forFirstPage(pageSize);
    }

    @Override
    public void fetch(PARAMS customParams, Range range, Department context) {
        super.fetch(customParams, range, context);
        pristine = false;
    }

    public void fetchPage(int pageNumber) {
        lastRange = lastRange.withPageNumber(pageNumber);
        fetch(dynamicParams, lastRange, department);
    }

    /**
     * The first call fetches page one as is; later calls advance a page. Throws once the last
     * result was the last page.
     */
    public void fetchNextPage() {
        if (!hasNextPage()) {
            throw new IllegalStateException("Last search result was last page");
        }
        if (!pristine) {
            lastRange = lastRange.incrementPage();
        }
        fetch(dynamicParams, lastRange, department);
    }

    public boolean hasNextPage() {
        if (pristine) {
            return true;
        }
        return !getResult().isLast();
    }

    public int getTotalPages() {
        if (pristine) {
            return -1;
        }
        return getResult().getTotalPages();
    }

    public int getLastPageNumber() {
        if (pristine) {
            return -1;
        }
        return getResult().getPageNumber();
    }

    public boolean isPristine() {
        return pristine;
    }
}
