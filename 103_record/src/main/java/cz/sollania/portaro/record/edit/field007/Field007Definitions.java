/*
 * Serializable holder of the three lists of field 007 entities: document categories, codes and
 * labels.
 */
package cz.sollania.portaro.record.edit.field007;

import java.io.Serializable;
import java.util.List;

import lombok.NonNull;

public record Field007Definitions(@NonNull List<Field007DocumentCategoryEntity> documentCategories,
		@NonNull List<Field007CodeEntity> codes,
		@NonNull List<Field007LabelEntity> labels) implements Serializable {

}
