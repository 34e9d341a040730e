/*
 * Serializable bundle of what field 008 editing is defined by: code, label and document type
 * lists, two positions whose values come from a dictionary, and three plain positions.
 * Field008DefinitionsLoader builds it.
 */
package cz.sollania.portaro.record.edit.field008;

import java.io.Serializable;
import java.util.List;

import lombok.NonNull;

public record Field008Definitions(@NonNull List<Field008CodeEntity> codes, @NonNull List<Field008LabelEntity> labels,
		@NonNull List<Field008DocumentTypeEntity> documentTypes, @NonNull Field008PositionWithDictionaryValue placeOfPublication,
		@NonNull Field008PositionWithDictionaryValue language, @NonNull Field008Position publicationStatus,
		@NonNull Field008Position modifiedRecord, @NonNull Field008Position catalogingSource) implements Serializable {

}
