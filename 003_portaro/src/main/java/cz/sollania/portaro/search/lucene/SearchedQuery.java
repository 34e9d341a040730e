package cz.sollania.portaro.search.lucene;

import cz.sollania.portaro.commons.object.Valuable;

import lombok.NonNull;
import lombok.Value;

/**
 * A query that users searched for, with how many times it was searched (opac_hledane_vyrazy).
 */
@Value
public class SearchedQuery implements Valuable<String> {

    @NonNull String value;
    int count;
}
