/*
 * A Pageable backed by a Range: page number and size are read from the range, and the int
 * constructor builds that Range from them.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Range;

public class Page implements Pageable {

    private Range range;

    public Page(Range range) {
        this.range = range;
    }

    public Page(int pageNumber, int pageSize) {
        this(new Range(pageNumber, pageSize));
    }

    public Range getRange() {
        return range;
    }

    @Override
    public int getPageNumber() {
        return range.getPageNumber();
    }

    @Override
    public int getPageSize() {
        return range.getPageSize();
    }

}
