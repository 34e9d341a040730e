package cz.sollania.portaro.search;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Duration;

/**
 * Paged result object for search queries returning their result as a list.
 *
 * @param <ITEM> Type of the search results.
 */
public interface PagedParameteredResult<ITEM, PARAMS extends SearchParams> extends ListResult<ITEM>, Pageable {

    PARAMS getParams();

    int getTotalPages();

    int getNumberOfElements();

    @JsonIgnore
    Duration getDuration();

    /**
     * Serialized as whole milliseconds under "duration"; cast to int.
     */
    @JsonProperty("duration")
    default int getDurationMs() {
        return (int) getDuration().toMillis();
    }

    boolean isFirst();

    boolean isLast();
}
