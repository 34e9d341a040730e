/*
 * Page number and page size of a requested or returned page.
 */
package cz.sollania.portaro.search;

public interface Pageable {

    int getPageNumber();

    int getPageSize();
}
