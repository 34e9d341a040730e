/*
 * Keyset paging request: the page size, a page number, and the ordered key values of the last row
 * already shown. A null map marks the first page. The map goes through custom Jackson serializer
 * and deserializer classes, and first() is kept out of the JSON.
 */
package cz.sollania.portaro.search;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import jakarta.validation.constraints.NotEmpty;

import java.util.LinkedHashMap;

import org.springframework.lang.Nullable;

public record KeysetPaging(
        int pageSize,
        int pageNumber,
        @Nullable
        @NotEmpty
        @JsonDeserialize(using = LastValuesDeserializer.class)
        @JsonSerialize(using = LastValuesSerializer.class)
        LinkedHashMap<String, Object> lastValues)
        implements Paging {

    /**
     * Starts at Paging.FIRST_PAGE_NUMBER with no last values, so first() returns true.
     */
    public static KeysetPaging forFirstPage(int pageSize) {
        return new KeysetPaging(pageSize, Paging.FIRST_PAGE_NUMBER, null);
    }

    @JsonIgnore
    public boolean first(){
        // Only a null map counts as the first page; @NotEmpty rejects an empty map when the record
        // is validated.
        return lastValues == null;
    }

}
