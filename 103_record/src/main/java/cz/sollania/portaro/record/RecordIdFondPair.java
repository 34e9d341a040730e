/*
 * Immutable pairing of a record identifier, its fond and an optional native name. Equality, hash
 * code and ordering use only the id, so two pairs with the same id but different fonds or names
 * are equal and sort together. Factories accept either a UUID or a RecordIdentifier. The
 * unknown-name variants fill the name with an abbreviation of the id, and the no-name variant
 * leaves it null.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.record.fond.Fond;

import java.io.Serializable;
import java.util.Comparator;
import java.util.UUID;

import lombok.NonNull;
import lombok.With;

import org.springframework.core.convert.converter.Converter;

@With
public record RecordIdFondPair(@NonNull RecordIdentifier id, @NonNull Fond fond,
                               @NullableNotBlank String nativeName) implements IdentifiedRecord<RecordIdentifier>,
        Comparable<RecordIdFondPair>, Serializable {

    /**
     * Orders by id alone, which needs RecordIdentifier to be comparable.
     */
    public static final Comparator<RecordIdFondPair> COMPARATOR = Comparator.comparing(RecordIdFondPair::id);

    public static RecordIdFondPair of(RecordIdentifier id, Fond fond, @NullableNotBlank String nativeName) {
        return new RecordIdFondPair(id, fond, nativeName);
    }

    public static RecordIdFondPair of(UUID id, Fond fond, @NullableNotBlank String nativeName) {
        return of(RecordIdentifier.of(id), fond, nativeName);
    }

    public static RecordIdFondPair ofNoNativeName(UUID id, Fond fond) {
        return of(RecordIdentifier.of(id), fond, null);
    }

    public static RecordIdFondPair ofUnknownNativeName(UUID id, Fond fond) {
        // Uses abbr6 on the raw UUID, while the overload below uses the identifier's own abbr.
        return of(RecordIdentifier.of(id), fond, UuidGenerator.abbr6(id));
    }

    public static RecordIdFondPair ofUnknownNativeName(RecordIdentifier id, Fond fond) {
        return of(id, fond, id.abbr());
    }

    public static RecordIdFondPair ofTesting(String id, Fond fond) {
        // UUID.fromString throws IllegalArgumentException when the text is not a valid UUID.
        return ofUnknownNativeName(UUID.fromString(id), fond);
    }

    public static RecordIdFondPair ofTesting(UUID id, Fond fond) {
        return ofUnknownNativeName(id, fond);
    }

    public static RecordIdFondPair ofTesting(UUID id, Fond fond, @NullableNotBlank String nativeName) {
        return of(id, fond, nativeName);
    }

    public UUID getUuid() {
        return id.id();
    }

    @Override
    public boolean equals(Object o) {
        // Overrides the record's component-wise equality so that fond and native name do not
        // count.
        return this == o || (o instanceof RecordIdFondPair that && id.equals(that.id));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public boolean typeSafeEquals(@NonNull RecordIdFondPair other) {
        // Same rule as equals but typed to pairs, and it needs a non-null argument.
        return id.equals(other.id);
    }

    @Override
    public int compareTo(@NonNull RecordIdFondPair o) {
        return COMPARATOR.compare(this, o);
    }

    @Override
    public String toString() {
        return "RecordIdFondPair[" + id + ", " + fond + "}";
    }

    public static class RecordIdFondPairToStringConverter implements Converter<RecordIdFondPair, String> {

        @Override
        public String convert(RecordIdFondPair source) {
            // Writes only the identifier, leaving out fond and name.
            return source.id.toString();
        }

    }

}
