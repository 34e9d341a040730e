/*
 * Immutable description of one field to create, passed to the field editor. The target is given as
 * a parent id, a type and an optional repetition: ofAppending leaves the repetition empty, while
 * of fixes it from the full field id. Fluent methods return copies that switch on reusing an
 * existing field, creating missing parent fields, building an initial value from a department and
 * authentication, and setting a custom UUID. The existing accessors read those optional parts and
 * throw when they are absent.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.With;

import org.jspecify.annotations.Nullable;

@With
public record FieldCreationCommand(
        @Nullable RecordFieldId parentRecordFieldId,
        @NonNull FieldTypeId fieldTypeId,
        @NonNull Optional<Integer> repetition,
        boolean existingReusing,
        boolean missingHierarchyCreating,
        @Nullable Department initialValueCtx,
        @Nullable UserAuthentication currentAuth,
        @Nullable UUID customId
) {

    /**
     * Splits a full record field id: the parent is kept only when the id has one, so a top-level
     * id yields a null parent; both flags start false, with no initial value context and no custom
     * id.
     */
    public static FieldCreationCommand of(@NonNull RecordFieldId recordFieldId) {
        return new FieldCreationCommand(
                recordFieldId.hasParentFieldId() ? recordFieldId.existingParentFieldId() : null,
                recordFieldId.fieldId().toFieldTypeId(),
                Optional.of(recordFieldId.fieldId().getRepetition()),
                false,
                false,
                null,
                null,
                null
        );
    }

    public static FieldCreationCommand ofAppending(@NonNull FieldTypeId fieldTypeId) {
        return new FieldCreationCommand(
                null,
                fieldTypeId,
                Optional.empty(),
                false,
                false,
                null,
                null,
                null
        );
    }

    /**
     * Targets the given parent with an empty repetition and the same defaults as the other
     * factories.
     */
    public static FieldCreationCommand ofAppending(@NonNull RecordFieldId parentRecordFieldId, @NonNull FieldTypeId fieldTypeId) {
        return new FieldCreationCommand(
                parentRecordFieldId,
                fieldTypeId,
                Optional.empty(),
                false,
                false,
                null,
                null,
                null
        );
    }

    /**
     * Builds the full id from the record's id and fond pair and delegates to the single-argument
     * of.
     */
    public static FieldCreationCommand of(@NonNull RecordIdFondPair record, @NonNull FieldId fieldId) {
        return of(RecordFieldId.of(record, fieldId));
    }

    public FieldCreationCommand reuseExisting() {
        return withExistingReusing(true);
    }

    public FieldCreationCommand notReuseExisting() {
        return withExistingReusing(false);
    }

    /**
     * Kontroluje existenci rodicu poli a pokud je to treba, tak je vytvori
     */
    public FieldCreationCommand createMissingHierarchy() {
        return withMissingHierarchyCreating(true);
    }

    public FieldCreationCommand notCreateMissingHierarchy() {
        return withMissingHierarchyCreating(false);
    }

    /**
     * Vytvori pole vc. pocatecni hodnoty.
     */
    public FieldCreationCommand initialValueCreating(@NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        // Sets the context and the authentication in one call, keeping them paired.
        return withInitialValueCtx(ctx).withCurrentAuth(currentAuth);
    }

    /**
     * Tests only the department; currentAuth is not checked here.
     */
    public boolean initialValueCreating() {
        return initialValueCtx != null;
    }

    public @NonNull Department existingInitialValueCtx() {
        // Throws NullPointerException when no context was set, so callers check
        // initialValueCreating first.
        return Objects.requireNonNull(initialValueCtx);
    }

    public @NonNull UserAuthentication existingCurrentAuth() {
        return Objects.requireNonNull(currentAuth);
    }

    /**
     * Nastavi vlastni id pole
     */
    public FieldCreationCommand settingCustomId(@NonNull UUID customId) {
        return withCustomId(customId);
    }

    public boolean customIdSetting() {
        return customId != null;
    }

    /**
     * Guarded by customIdSetting in the same way; throws NullPointerException when no custom id
     * was set.
     */
    public @NonNull UUID existingCustomId() {
        return Objects.requireNonNull(customId);
    }

}
