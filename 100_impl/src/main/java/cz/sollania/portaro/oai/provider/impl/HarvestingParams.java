/*
 * Holds the criteria for an OAI harvesting search: set, metadata prefix, date range, department
 * and a keyset cursor over UUIDs. Generic search code reads and writes these by property name
 * through has and set, using the five constants declared here. Paging creates a fresh instance per
 * page with createForNextPage, which keeps every criterion and replaces only the cursor.
 */
package cz.sollania.portaro.oai.provider.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.search.SingleKeysetPaging;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.DefaultSettableSearchParams;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import org.springframework.core.convert.TypeDescriptor;
import org.springframework.lang.Nullable;

/**
 * The names must follow field declaration order, because Lombok builds the constructor parameters
 * in that order; reordering fields without updating this list maps named values to the wrong
 * arguments.
 */
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"set", "metadataPrefix", "fromDate", "toDate", "department", "cursor"}))
@Getter
@ToString
public final class HarvestingParams implements DefaultSettableSearchParams {

    // Property descriptors whose names match the field and JSON names; has and set recognise a
    // property only by its name.
    public static final JavatypedDatatypedProperty<String> SET = PropertyFactory.ofSearchProperty("set", Texts.ofNative("set"), CoreConstants.Datatype.TEXT, TypeDescriptor.valueOf(String.class));
    public static final JavatypedDatatypedProperty<String> METADATA_PREFIX = PropertyFactory.ofSearchProperty("metadataPrefix", Texts.ofNative("metadataPrefix"), CoreConstants.Datatype.TEXT, TypeDescriptor.valueOf(String.class));
    public static final JavatypedDatatypedProperty<Date> FROM_DATE = PropertyFactory.ofSearchProperty("fromDate", Texts.ofNative("fromDate"), CoreConstants.Datatype.DATETIME, TypeDescriptor.valueOf(Date.class));
    public static final JavatypedDatatypedProperty<Date> TO_DATE = PropertyFactory.ofSearchProperty("toDate", Texts.ofNative("toDate"), CoreConstants.Datatype.DATETIME, TypeDescriptor.valueOf(Date.class));
    public static final JavatypedDatatypedProperty<SingleKeysetPaging<UUID>> CURSOR = PropertyFactory.ofSearchProperty("cursor", Texts.ofNative("Kurzor"), CoreConstants.Datatype.TEXT, TypeDescriptor.valueOf(SingleKeysetPaging.class));

    // Lombok adds constructor null checks for set and department, but set(SET, null) can still
    // clear set afterwards.
    @JsonProperty("set")
    @NonNull
    private String set;

    @JsonProperty("metadataPrefix")
    @Nullable
    private String metadataPrefix;

    @JsonProperty("fromDate")
    @Nullable
    private Instant fromDate;

    @JsonProperty("toDate")
    @Nullable
    private Instant toDate;

    // Department has no property constant, so it can be given only through the constructor and
    // never through set.
    @JsonProperty("department")
    @NonNull
    private Integer department;

    @JsonProperty("cursor")
    @Nullable
    private SingleKeysetPaging<UUID> cursor;

    // The new cursor goes into a new instance; this instance and its cursor stay unchanged.
    public HarvestingParams createForNextPage(@NonNull SingleKeysetPaging<UUID> newCursor) {
        return new HarvestingParams(set, metadataPrefix, fromDate, toDate, department, newCursor);
    }

    // Department takes no part in equality or hashing, so params that differ only in department
    // compare equal and hash alike.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof HarvestingParams) {
            final HarvestingParams params = (HarvestingParams) o;
            return Objects.equals(set, params.set)
                    && Objects.equals(getMetadataPrefix(), params.getMetadataPrefix())
                    && Objects.equals(getFromDate(), params.getFromDate())
                    && Objects.equals(getToDate(), params.getToDate())
                    && Objects.equals(getCursor(), params.getCursor());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(set, getMetadataPrefix(), getFromDate(), getToDate(), getCursor());
    }

    // Never returns false: each of the five known names yields true and any other name, including
    // "department", throws.
    public <E> boolean has(Property<E> property) {
        final String propertyName = property.getName();

        if (propertyName.equals(SET.getName())) {
            return true;
        } else if (propertyName.equals(METADATA_PREFIX.getName())) {
            return true;
        } else if (propertyName.equals(FROM_DATE.getName())) {
            return true;
        } else if (propertyName.equals(TO_DATE.getName())) {
            return true;
        } else if (propertyName.equals(CURSOR.getName())) {
            return true;
        }
        throw new UnsupportedOperationException("Property %s is illegal for harvesting params".formatted(propertyName));
    }

    // Values are cast unchecked to the field type, so a value of the wrong type fails here with
    // ClassCastException.
    public <E> void set(Property<E> property, E value) {
        String propertyName = property.getName();
        if (propertyName.equals(SET.getName())) {
            set = (String) value;
        } else if (propertyName.equals(METADATA_PREFIX.getName())) {
            metadataPrefix = (String) value;
        } else if (propertyName.equals(FROM_DATE.getName())) {
            fromDate = (Instant) value;
        } else if (propertyName.equals(TO_DATE.getName())) {
            toDate = (Instant) value;
        } else if (propertyName.equals(CURSOR.getName())) {
            cursor = (SingleKeysetPaging) value;
        } else {
            throw new UnsupportedOperationException("Property %s is illegal for harvesting params".formatted(propertyName));
        }
    }

    // Copies the field references, so the copy shares the same cursor object.
    @Override
    public HarvestingParams copy() {
        return new HarvestingParams(set, metadataPrefix, fromDate, toDate, department, cursor);
    }
}
