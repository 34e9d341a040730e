/*
 * Lists the field-value checks a builder can create, each returning a restriction resolver for one
 * field type. Overloads taking a Subject choose which form of the field is searched, and the
 * others leave that choice to the implementation.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField.Subject;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;

import lombok.NonNull;

public interface RecordHasFieldValueOperations {
	<T> RestrictionConstraintResolver equal(@NonNull ValueResolver<T> valueResolver);
	<T> RestrictionConstraintResolver equal(@NonNull ValueResolver<T> valueResolver, Subject subject);
	RestrictionConstraintResolver absent();
	<T> RestrictionConstraintResolver ltEq(@NonNull ValueResolver<T> valueResolver);
	<T> RestrictionConstraintResolver ltEq(@NonNull ValueResolver<T> valueResolver, Subject subject);
	<T> RestrictionConstraintResolver gtEq(@NonNull ValueResolver<T> valueResolver);
	<T> RestrictionConstraintResolver gtEq(@NonNull ValueResolver<T> valueResolver, Subject subject);
	<T> RestrictionConstraintResolver in(@NonNull ValueResolver<Collection<T>> valueResolver);
	<T> RestrictionConstraintResolver in(@NonNull ValueResolver<Collection<T>> valueResolver, Subject subject);
	<T> RestrictionConstraintResolver notIn(@NonNull ValueResolver<Collection<T>> valueResolver);
	/**
	 * Date inclusion comes in separate LocalDate and Instant methods rather than one generic
	 * method, so each method fixes the value type its resolver must produce.
	 */
	RestrictionConstraintResolver includes(@NonNull ValueResolver<LocalDate> valueResolver);
	RestrictionConstraintResolver includeInstant(@NonNull ValueResolver<Instant> valueResolver);
}
