/*
 * A resolved constraint that consists of a junction of search-field restrictions.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;
import cz.sollania.portaro.search.restriction.Junction;

import lombok.NonNull;

public record RestrictionConstraint(@NonNull Junction<FieldTypeSearchField> restriction)implements RecordConstraint {

}
