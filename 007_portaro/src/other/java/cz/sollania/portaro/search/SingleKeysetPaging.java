/*
 * Keyset paging over a single sort key: page size, the last value seen and an integer stored with
 * it, both null for the first page. It does not implement Paging, so Jackson's "type" subtypes do
 * not cover it.
 */
package cz.sollania.portaro.search;

import org.springframework.lang.Nullable;

public record SingleKeysetPaging <V> (
        int pageSize,
        @Nullable V lastValue,
        @Nullable Integer lastValueNumber) {

    public static <V> SingleKeysetPaging<V> forFirstPage(int pageSize){
        return new SingleKeysetPaging<>(pageSize, null, null);
    }

}
