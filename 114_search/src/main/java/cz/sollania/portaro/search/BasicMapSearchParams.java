package cz.sollania.portaro.search;

import com.fasterxml.jackson.annotation.JsonAnyGetter;

import cz.sollania.portaro.commons.object.repo.OptionallyDefaultable;
import cz.sollania.portaro.commons.property.Property;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** 
 * Basic implementation of {@link MapBackedParams MapBackedParams}.
 *
 * Used to store parameter values in map.
 */
public class BasicMapSearchParams implements MapBackedParams, Serializable {

    /** Signal (string) for search for {@value Document} (items) */
    public static final String KIND_DOCUMENT = "document";
    /** Signal (string) for search for {@value Authority} (items) */
    public static final String KIND_AUTHORITY = "authority";
    /** Signal (string) for search for {@value Exemplar} (items) */
    public static final String KIND_EXEMPLAR = "exemplar";
    /** Signal (string) for search for {@value User} (items) */
    public static final String KIND_USER = "user";
    /** Signal (string) for search for {@value Payment} (items) */
    public static final String KIND_PAYMENT = "payment";
    /** Signal (string) for search for {@value Inventory} (items) */
    public static final String KIND_INVENTORY = "inventory";
    /** Signal (string) for search for {@value CapturedRecord} (items) */
    public static final String KIND_CAPTURE = "capture";
    /** Signal (string) for search for {@value MatchResult} (items) */
    public static final String KIND_MATCH = "match";
    /** Signal (string) for search for {@value FileOperation} (items) */
    public static final String KIND_FILE = "file";
    /** Signal (string) for search for {@value MarcLiveRecordOperation} (items) */
    public static final String KIND_RECORD_OPERATION = "record-operation";
    /** Signal (string) for search for {@value MarcLiveRecordRequest} (items) */
    public static final String KIND_RECORD_REQUEST = "record-request";
    /** Signal (string) for search for {@value SelectionItem} (items) */
    public static final String KIND_SELECTION_ITEM = "selection-item";
    /** Signal (string) for search for {@value Loan} (items) */
    public static final String KIND_LOAN = "loan";
    /** Signal (string) for search for {@value LoanReminder} (items) */
    public static final String KIND_LOAN_REMINDER = "loan-reminder";
    /** Signal (string) for search for {@value Message} (items) */
    public static final String KIND_MESSAGE = "message";

    /** Map where data of this search params are stored */
    protected Map<Property<?>, Object> map = new HashMap<>();

    @Override
    public <E> E get(Property<E> property) {
        // Unchecked cast; a value stored under a property of another type fails only when the
        // caller uses it.
        E value = (E) map.get(property);
        // A stored null and a missing key are treated the same, and both fall back to the property
        // default when it has one.
        if(value == null && property instanceof OptionallyDefaultable) {
            return (E) ((OptionallyDefaultable) property).getDefault().orElse(null);
        }
        return value;
    }

    @Override
    public <E> boolean has(Property<E> property) {
        // Unlike get, this ignores property defaults, so has can be false while get returns a
        // default value.
        return map.get(property) != null;
    }

    @Override
    public <E> void set(Property<E> property, E value) {
        // Setting null keeps the key in the map, but has then reports false and get falls back to
        // a default.
        map.put(property, value);
    }

    @Override
    @JsonAnyGetter
    public Map<Property<?>, Object> asMap() {
        // The live map is returned, so changes through it affect these params and is also what
        // Jackson writes as JSON properties.
        return map;
    }

    @Override
    public BasicMapSearchParams copy() {
        BasicMapSearchParams p = new BasicMapSearchParams();
        // Shallow copy: the map is new but values are shared with the original.
        p.asMap().putAll(this.asMap());
        return p;
    }

    @Override
    public String toString() {
        return "Params " + map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BasicMapSearchParams that)) return false;

        // Equality depends only on the stored map, so copies are equal and instances hash the same
        // for cache keys.
        return Objects.equals(map, that.map);
    }

    @Override
    public int hashCode() {
        return Objects.hash(map);
    }
}
