/*
 * Sealed root of the two paging kinds. Jackson writes and reads a "type" property whose value
 * "keyset" or "range" selects the record. The factories simply call each record's canonical
 * constructor.
 */
package cz.sollania.portaro.search;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import cz.sollania.portaro.commons.object.Range;

import java.util.LinkedHashMap;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = KeysetPaging.class, name = "keyset"),
        @JsonSubTypes.Type(value = RangePaging.class, name = "range")
})
public sealed interface Paging permits KeysetPaging, RangePaging {

    // Page numbers start at 1; both first-page factories use this constant.
    int FIRST_PAGE_NUMBER = 1;

    int pageSize();
    int pageNumber();

    static RangePaging ofRange(Range range){
        return new RangePaging(range);
    }

    // Argument order here is size then number, matching KeysetPaging, whereas RangePaging's
    // components are number then size.
    static KeysetPaging ofKeySet(int pageSize, int pageNumber, LinkedHashMap<String, Object> lastValues){
        return new KeysetPaging(pageSize, pageNumber, lastValues);
    }

}
