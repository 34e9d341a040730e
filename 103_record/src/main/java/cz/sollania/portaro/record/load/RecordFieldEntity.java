/*
 * Maps one row of the record_field table, where each row is either a whole field or a subfield,
 * identified by field code and index plus an optional subfield code and index. The typed value
 * columns (text, large text, number, date, datetime, ranges, boolean) sit side by side on the same
 * row. COMPARATOR gives the canonical sort order for such rows. The helper predicates classify a
 * row as a control field, a link to another record or a stale link. Equality and hashing use only
 * id.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.PrioritizingComparator;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.annotation.Nullable;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.beans.ConstructorProperties;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.hibernate.annotations.Type;

import static lombok.AccessLevel.PRIVATE;
import static lombok.AccessLevel.PROTECTED;

@Getter
@FieldDefaults(level = PRIVATE)
@NoArgsConstructor(access = PROTECTED, force = true)
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"id","recordId","fieldCode","fieldIndex",
        "databaseSubfieldCode","subfieldIndex","textValue","problem","targetRecordId","textSuffix","lastModificationDate",
        "lastProcessDate","largeTextValue","numericValue","dateValue","datetimeValue","dateRangeValue",
        "datetimeRangeValue","booleanValue","cacheValid","originRecordId"}))
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "record_field")
public class RecordFieldEntity implements Identified<UUID> {

    @Id
    @Column(name = "id")
    @NonNull
    UUID id;
    @Column(name = "record_id")
    @NonNull
    UUID recordId;
    @Column(name = "field_code")
    @NonNull
    String fieldCode;
    @Column(name = "field_index")
    @NonNull
    Integer fieldIndex;
    @Column(name = "subfield_code")
    @Nullable
    String databaseSubfieldCode;
    @Column(name = "subfield_index")
    @Nullable
    Integer subfieldIndex;
    @Column(name = "text_value")
    @Nullable
    String textValue;
    @Column(name = "problem")
    @Nullable
    String problem;
    @Column(name = "target_record_id")
    @Nullable
    UUID targetRecordId;
    @Column(name = "text_suffix")
    @NullableNotBlank
    @Nullable
    String textSuffix;

    @Column(name = "last_modification_date")
    @NonNull
    Instant lastModificationDate;
    @Column(name = "last_process_date")
    @Nullable
    Instant lastProcessDate;

    @Column(name = "large_text_value")
    @Nullable
    String largeTextValue;
    @Column(name = "numeric_value")
    @Nullable
    BigDecimal numericValue;
    @Column(name = "date_value")
    @Nullable
    LocalDate dateValue;
    @Column(name = "datetime_value")
    @Nullable
    Instant datetimeValue;

    @Type(DateRangeType.class)
    @Column(name = "daterange_value")
    @Nullable
    DateRange dateRangeValue;
    @Type(TimezonedDatetimeRangeType.class)
    @Column(name = "datetimerange_value")
    @Nullable
    DatetimeRange datetimeRangeValue;

    @Column(name = "boolean_value")
    @Nullable
    Boolean booleanValue;

    // This is a primitive column, so a missing value reads as false.
    @Column(name = "cache_valid")
    boolean cacheValid;

    @Column(name = "origin_record_id")
    @Nullable
    UUID originRecordId;

    /**
     * Orders entities by field code ("aleader" and "dleader" prioritized), field index,
     * subfield index (nulls first) and subfield code ("ind1" and "ind2" prioritized, nulls first).
     */
    public static final Comparator<RecordFieldEntity> COMPARATOR = Comparator
            .comparing(RecordFieldEntity::getFieldCode,
                    new PrioritizingComparator<String>(List.of("aleader", "dleader"))
                            .thenComparing(Comparator.naturalOrder()))
            .thenComparing(RecordFieldEntity::getFieldIndex, Comparator.naturalOrder())
            .thenComparing(RecordFieldEntity::getSubfieldIndex, Comparator.nullsFirst(Comparator.naturalOrder()))
            .thenComparing(RecordFieldEntity::subfieldCode,
                    Comparator.nullsFirst(new PrioritizingComparator<String>(List.of("ind1", "ind2"))
                            .thenComparing(Comparator.naturalOrder())));

    public boolean isRecordLink() {
        // A target equal to the owning record is not counted as a link, so a self-reference
        // returns false.
        return targetRecordId != null && !recordId.equals(targetRecordId);
    }

    public boolean isControlfield() {
        // A row missing either the subfield code or the subfield index is treated as a control
        // field, not only a row missing both.
        return databaseSubfieldCode == null || subfieldIndex == null;
    }

    @NonNull
    public String existingSubfieldCode() {
        // Throws NullPointerException for control-field rows that have no subfield code, so it
        // should only be called after checking isControlfield.
        return Objects.requireNonNull(subfieldCode());
    }

    @Nullable
    public String subfieldCode() {
        if (databaseSubfieldCode == null) {
            return null;
        }
        // The stored code is converted through EntityFieldCodeMapper, so callers see mapped codes
        // while databaseSubfieldCode keeps the raw column value.
        return EntityFieldCodeMapper.dbCodeToCode(databaseSubfieldCode);
    }

    public boolean isStaleRecordLink() {
        // The link must have cached text that has been marked invalid. Links with no text yet are
        // never reported as stale.
        return !cacheValid && textValue != null && isRecordLink();
    }

}
