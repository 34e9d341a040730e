/*
 * Resolves the editable field types that apply to a given fond, either as its list of top-level
 * fields or as one field looked up by id. Lookups take a WhenMissing strategy that decides the
 * outcome when a type is not found: throw, return null, or fall back to an unknown type. Nested
 * ids are resolved by walking from the top field down through its subfield types, and the same
 * strategy is applied at each level. StaticFondLoader binds one fond so callers can then look up
 * by id alone.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import jakarta.validation.constraints.Null;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Service for loading of fond-dependent field types
 */
public interface FieldTypesByFondLoader {

    /**
     * RET carries the strategy's nullness: THROW and CREATE_UNKNOWN promise a non-null result,
     * while RETURN_EMPTY may yield null.
     */
    sealed interface WhenMissing<RET extends EditableFieldType<?>> permits WhenMissingThrow, WhenMissingReturnEmpty, WhenMissingCreateUnknown {

        WhenMissing<@NonNull EditableFieldType<?>> THROW = new WhenMissingThrow();
        WhenMissing<@Null EditableFieldType<?>> RETURN_EMPTY = new WhenMissingReturnEmpty();
        WhenMissing<@NonNull EditableFieldType<?>> CREATE_UNKNOWN = new WhenMissingCreateUnknown();

        RET onMissing(@NonNull Fond fond, @NonNull FieldTypeId fieldTypeId);
    }

    @SuppressWarnings({"NullableProblems"})
    final class WhenMissingThrow implements WhenMissing<@NonNull EditableFieldType<?>> {

        @Override
        public @NonNull EditableFieldType<?> onMissing(@NonNull Fond fond, @NonNull FieldTypeId fieldTypeId) {
            throw new IllegalArgumentException(
                    "Fonded field type %s is not defined for %s".formatted(fieldTypeId, fond));
        }
    }

    @SuppressWarnings({"NullableProblems"})
    final class WhenMissingReturnEmpty implements WhenMissing<@Null EditableFieldType<?>> {

        @Override
        public @Nullable EditableFieldType<?> onMissing(@NonNull Fond fond, @NonNull FieldTypeId fieldTypeId) {
            return null;
        }
    }

    @SuppressWarnings({"NullableProblems"})
    final class WhenMissingCreateUnknown implements WhenMissing<@NonNull EditableFieldType<?>> {

        @Override
        public @NonNull EditableFieldType<?> onMissing(@NonNull Fond fond, @NonNull FieldTypeId fieldTypeId) {
            // Reached only when the lookup path could not produce an unknown type; the message
            // names the fond, the field type id and this strategy class.
            throw new IllegalStateException(
                    "Unable to find field type %s for fond %s and %s did not create unknown field type"
                            .formatted(fieldTypeId, fond, this.getClass().getSimpleName()));
        }
    }

    List<EditableFieldType<?>> getTopfieldTypesByFond(@NonNull Fond fond);

    <RET extends EditableFieldType<?>> RET findTopfieldTypeByFondAndId(@NonNull Fond fond, @NonNull FieldTypeId fieldTypeId, @NonNull WhenMissing<RET> whenMissing);

    default @NonNull EditableFieldType<?> getTopfieldTypeByFondAndIdOrUnknown(@NonNull Fond fond, @NonNull FieldTypeId topfieldId) {
        return findTopfieldTypeByFondAndId(fond, topfieldId, WhenMissing.CREATE_UNKNOWN);
    }

    default <RET extends EditableFieldType<?>> RET findByFondAndId(@NonNull Fond fond, @NonNull FieldTypeId fieldTypeId, @NonNull WhenMissing<RET> whenMissing) {
        // The level of the id selects the path; for example a level-3 id recurses to its level-2
        // parent, which in turn resolves its level-1 top field.
        return switch (fieldTypeId.getLevel()) {
            case 1 -> {
                RET actual = findTopfieldTypeByFondAndId(fond, fieldTypeId, whenMissing);
                // With RETURN_EMPTY a missing top field goes through onMissing again and still
                // ends as null; with THROW it raises IllegalArgumentException.
                yield actual != null ? actual : whenMissing.onMissing(fond, fieldTypeId);
            }
            case 2, 3 -> {
                // The same strategy is passed down, so a missing ancestor fails in the same way as
                // a missing leaf.
                RET parent = findByFondAndId(fond, fieldTypeId.existingParent(), whenMissing);
                // A null parent can only come back under a strategy that permits null, such as
                // RETURN_EMPTY, so the missing case is reported for the requested child id.
                if(parent == null) {
                    yield whenMissing.onMissing(fond, fieldTypeId);
                }
                // Under CREATE_UNKNOWN the parent resolves the child through getSubfieldTypeFor
                // instead of a plain search of its defined subfield list.
                if(whenMissing == WhenMissing.CREATE_UNKNOWN) {
                    // special case to handle unknown field type
                    EditableFieldType<?> actual = parent.getSubfieldTypeFor(fieldTypeId);
                    yield actual != null ? (RET) actual : whenMissing.onMissing(fond, fieldTypeId);
                } else {
                    // Otherwise the child is matched by its id string within the parent's defined
                    // subfield types, and the unchecked cast assumes it fits RET.
                    EditableFieldType<?> actual = ListUtil.getByIdOrNull(parent.getSubfieldTypes(), fieldTypeId.toString());
                    yield actual != null ? (RET) actual : whenMissing.onMissing(fond, fieldTypeId);
                }
            }
            // Any level other than 1, 2 or 3 is rejected whatever the strategy.
            default -> throw new IllegalArgumentException("Unsupported field level for: " + fieldTypeId);
        };
    }

    default EditableFieldType<?> getByFondAndId(@NonNull Fond fond, @NonNull FieldTypeId fieldTypeId) {
        return findByFondAndId(fond, fieldTypeId, WhenMissing.THROW);
    }

    default Optional<EditableFieldType<?>> getOptionalByFondAndId(@NonNull Fond fond, @NonNull FieldTypeId fieldTypeId) {
        // RETURN_EMPTY lets a missing type at any level come back as null, which is then wrapped
        // as an empty Optional.
        return Optional.ofNullable(findByFondAndId(fond, fieldTypeId, WhenMissing.RETURN_EMPTY));
    }

    default StaticFondLoader toStaticLoader(@NonNull Fond fond) {
        return new StaticFondLoader(this, fond);
    }

    /**
     * Lombok's NonNull on the final fields makes the generated constructor reject a null delegate
     * or fond.
     */
    @RequiredArgsConstructor
    class StaticFondLoader {

        @NonNull
        private final FieldTypesByFondLoader delegate;
        @NonNull
        private final Fond fond;

        public EditableFieldType<?> getTopByIdOrUnknown(@NonNull FieldTypeId id) {
            return delegate.getTopfieldTypeByFondAndIdOrUnknown(fond, id);
        }

        public EditableFieldType<?> getById(@NonNull FieldTypeId id) {
            return delegate.getByFondAndId(fond, id);
        }

        public EditableFieldType<?> getByIdOrUnknown(@NonNull FieldTypeId id) {
            return delegate.findByFondAndId(fond, id, WhenMissing.CREATE_UNKNOWN);
        }
    }
}
