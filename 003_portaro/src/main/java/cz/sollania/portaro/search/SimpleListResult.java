/*
 * Immutable list result holding a total count and a non-null content list.
 */
package cz.sollania.portaro.search;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

@Value
public class SimpleListResult<ITEM> implements ListResult<ITEM> {

    int totalElements;

    @NonNull
    List<? extends ITEM> content;
}
