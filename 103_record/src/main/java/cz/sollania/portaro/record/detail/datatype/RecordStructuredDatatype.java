/*
 * Custom structured datatype with a single component, a set of root fonds that is allowed to be
 * null.
 */
package cz.sollania.portaro.record.detail.datatype;

import cz.sollania.portaro.datatype.structured.CustomStructuredDatatype;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Set;

import org.jspecify.annotations.Nullable;

public record RecordStructuredDatatype(
	@Nullable Set<Fond> rootFond
) implements CustomStructuredDatatype {
}
