/*
 * Holds, as one serializable value, the eight lists of predefined field 008 items that
 * Field008DefinitionsLoader gathers in a single call. The fields are final with getters only, and
 * equals and hashCode compare all eight lists.
 */
package cz.sollania.portaro.record.edit.field008;

import cz.sollania.portaro.commons.object.LabeledIdentified;

import java.io.Serializable;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * Předdefinované položky v poli 008
 */
@Getter
@ToString
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@EqualsAndHashCode
@AllArgsConstructor
public final class Field008Definitions implements Serializable {

    @NonNull
    List<Field008CodeEntity> codes;

    @NonNull
    List<Field008LabelEntity> labels;

    @NonNull
    List<Field008DocumentTypeEntity> documentTypes;

    /**
     * Filled from a provider looked up by data type, hence the wildcard element type instead of a
     * dedicated entity.
     */
    @NonNull
    List<? extends LabeledIdentified<?>> countryCodes;

    @NonNull
    List<? extends LabeledIdentified<?>> languageCodes;

    @NonNull
    List<Field008PublicationStatusEntity> publicationStatuses;

    @NonNull
    List<Field008RecordModificationEntity> recordModifications;

    @NonNull
    List<Field008CataloguingSourceEntity> cataloguingSources;

}
