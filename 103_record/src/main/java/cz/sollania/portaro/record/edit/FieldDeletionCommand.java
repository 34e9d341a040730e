/*
 * Immutable description of one field deletion, addressed by a record field id. Every factory
 * starts with all three flags false and level DELETE; the record and id-fond-pair overloads first
 * build the RecordFieldId. Because the Lombok withers are private, copies with changed flags or
 * level come only from the named fluent methods. The flags ask to ignore a missing hierarchy, to
 * prefer deleting an influencer field and to delete a hierarchy left empty.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.With;

@With(AccessLevel.PRIVATE)
public record FieldDeletionCommand(
        @NonNull RecordFieldId recordFieldId,
        boolean missingHierarchyIgnoring,
        boolean influencerFieldPreferring,
        boolean emptyHierarchyDeleting,
        @NonNull DeletionLevel level
) {

    public static FieldDeletionCommand of(@NonNull RecordFieldId recordFieldId) {
        return new FieldDeletionCommand(
                recordFieldId,
                false,
                false,
                false,
                DeletionLevel.DELETE
        );
    }

    public static FieldDeletionCommand of(@NonNull RecordIdFondPair recordIdFondPair, @NonNull FieldId fieldId) {
        return of(RecordFieldId.of(recordIdFondPair, fieldId));
    }

    /**
     * Uses only the record's id and fond pair, so the command keeps no reference to the record.
     */
    public static FieldDeletionCommand of(@NonNull Record record, @NonNull FieldId fieldId) {
        return of(record.idFondPair(), fieldId);
    }

    public FieldDeletionCommand ignoreMissingHierarchy() {
        return withMissingHierarchyIgnoring(true);
    }

    public FieldDeletionCommand notIgnoreMissingHierarchy() {
        return withMissingHierarchyIgnoring(false);
    }

    public FieldDeletionCommand preferInfluencerFieldDeletion() {
        return withInfluencerFieldPreferring(true);
    }

    public FieldDeletionCommand notPreferInfluencerFieldDeletion() {
        return withInfluencerFieldPreferring(false);
    }

    public FieldDeletionCommand deleteAlsoEmptyHierarchy() {
        return withEmptyHierarchyDeleting(true);
    }

    public FieldDeletionCommand notDeleteAlsoEmptyHierarchy() {
        return withEmptyHierarchyDeleting(false);
    }

    /**
     * Switches to CLEAR; no public method sets DELETE again, so a cleared command stays cleared.
     */
    public FieldDeletionCommand clearOnly() {
        return withLevel(DeletionLevel.CLEAR);
    }

    /**
     * Shortcut to the field part of recordFieldId.
     */
    public @NonNull FieldId fieldId() {
        return recordFieldId.fieldId();
    }

    public enum DeletionLevel {
        /**
         * Vymaze obsah pole, ale nic nemaze v architekture zaznamu
         */
        CLEAR,
        /**
         * Smaze cele pole
         */
        DELETE;
    }
}
