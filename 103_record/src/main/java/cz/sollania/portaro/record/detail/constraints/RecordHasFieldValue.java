/*
 * Builds a search restriction saying that a record's field of a given type matches a value
 * computed for each source record. A builder fixes the field type and picks the matcher factory,
 * the negation flag and the subject. Later, resolve asks the value resolver for the value and
 * feeds it to that factory to get a matcher. It pairs the matcher with the search field for the
 * subject and wraps the term, under Not when negated, in a one-element conjunction. The and() and
 * or() methods start a combination keyed on the same field type.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField.Subject;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Disjunction;
import cz.sollania.portaro.search.restriction.Not;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.GtEq;
import cz.sollania.portaro.search.restriction.matcher.In;
import cz.sollania.portaro.search.restriction.matcher.Includes;
import cz.sollania.portaro.search.restriction.matcher.LtEq;
import cz.sollania.portaro.search.restriction.matcher.Present;
import cz.sollania.portaro.search.restriction.matcher.SearchMatcher;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;
import java.util.function.Function;

import lombok.NonNull;

import static cz.sollania.portaro.record.search.restriction.FieldTypeSearchField.Subject.VALUE;

/**
 * The matcher function turns the resolved value of type T into a concrete matcher, so one value
 * resolver can serve equality, range, membership, inclusion or presence checks.
 */
public record RecordHasFieldValue<T>(
		@NonNull FieldTypeId fieldTypeId,
		@NonNull Function<T, ? extends SearchMatcher> matcher,
		@NonNull ValueResolver<T> valueResolver,
		@NonNull Boolean negate,
		@NonNull Subject subject
) implements RestrictionConstraintResolver {

	@Override
	public RestrictionConstraint resolve(@NonNull RecordIdFondPair sourceRecord, Department ctx, ConstraintsResolvingHelper resolvingHelper) {

		// The search field depends on both field type and subject, so one field type can be
		// matched on its value, link, origin or sort form.
		FieldTypeSearchField searchField = resolvingHelper.fieldTypeToSearch(fieldTypeId, subject);
		// The value is computed on every call from the source record and department. For absent()
		// the resolver yields null and the absent factory is applied to that null.
		T matchedValue = valueResolver.resolve(sourceRecord, ctx, resolvingHelper);
		SearchMatcher appliedMatcher = matcher.apply(matchedValue);

		Term<FieldTypeSearchField> term = new Term<>(searchField, appliedMatcher);

		// The term is wrapped in a conjunction even when it is the only element, so plain and
		// negated checks hand back the same restriction shape.
		Conjunction<FieldTypeSearchField> conjunction = new Conjunction<>();
		if (negate) {
			conjunction.add(new Not(term));
		} else {
			conjunction.add(term);
		}
		return new RestrictionConstraint(conjunction);
	}

	/**
	 * Starts a combination with this check as its first member. The constructor reference passed
	 * here makes later members join with AND, while or() below passes Disjunction for OR.
	 */
	public ConstraintCombination.Builder and() {
		return new ConstraintCombination.Builder(fieldTypeId, this, Conjunction::new);
	}

	public ConstraintCombination.Builder or() {
		return new ConstraintCombination.Builder(fieldTypeId, this, Disjunction::new);
	}

	@Override
	public String toString() {
		// The switch covers all four subjects and has no default, so adding a subject stops this
		// from compiling until that subject gets a suffix.
		String subjectSuffix = switch (subject) {
			case VALUE -> ":value";
			case LINK -> ":link";
			case ORIGIN -> ":origin";
			case SORT -> ":sort";
		};
		return "RecordHasFieldValue{" + fieldTypeId + subjectSuffix +
			(negate ? " does not match " : " matches " ) + matcher + valueResolver +
			"}";
	}

	/**
	 * Fixes the field type once, and each method then chooses the matcher factory, subject and
	 * negation. Overloads without a Subject use VALUE.
	 */
	public record Builder(@NonNull FieldTypeId fieldTypeId) implements RecordHasFieldValueOperations {

		@Override
		public RecordHasFieldValue<LocalDate> includes(@NonNull ValueResolver<LocalDate> valueResolver) {
			// The LocalDate and Instant variants share the Includes factory and differ only in the
			// value type the resolver must produce.
			return new RecordHasFieldValue<>(fieldTypeId, new Includes.Factory(), valueResolver, false, VALUE);
		}

		@Override
		public RecordHasFieldValue<Instant> includeInstant(@NonNull ValueResolver<Instant> valueResolver) {
			return new RecordHasFieldValue<>(fieldTypeId, new Includes.Factory(), valueResolver, false, VALUE);
		}

		@Override
		public <T> RecordHasFieldValue<T> equal(@NonNull ValueResolver<T> valueResolver) {
			return equal(valueResolver, VALUE);
		}

		@Override
		public <T> RecordHasFieldValue<T> equal(@NonNull ValueResolver<T> valueResolver, Subject subject) {
			return new RecordHasFieldValue<>(fieldTypeId, new Eq.Factory(), valueResolver, false, subject);
		}

		@Override
		public RecordHasFieldValue<?> absent() {
			// An absence check needs no value, so a constant resolver supplying null is passed in.
			return new RecordHasFieldValue<>(fieldTypeId, new Present.AbsentFactory(), new ConstantValueResolver<>(() -> null), false, VALUE);
		}

		@Override
		public <T> RecordHasFieldValue<T> ltEq(@NonNull ValueResolver<T> valueResolver) {
			return ltEq(valueResolver, VALUE);
		}

		@Override
		public <T> RecordHasFieldValue<T> ltEq(@NonNull ValueResolver<T> valueResolver, Subject subject) {
			return new RecordHasFieldValue<>(fieldTypeId, new LtEq.Factory(), valueResolver, false, subject);
		}

		@Override
		public <T> RecordHasFieldValue<T> gtEq(@NonNull ValueResolver<T> valueResolver) {
			return gtEq(valueResolver, VALUE);
		}

		@Override
		public <T> RecordHasFieldValue<T> gtEq(@NonNull ValueResolver<T> valueResolver, Subject subject) {
			return new RecordHasFieldValue<>(fieldTypeId, new GtEq.Factory(), valueResolver, false, subject);
		}

		@Override
		public <T> RecordHasFieldValue<Collection<T>> in(@NonNull ValueResolver<Collection<T>> valueResolver) {
			return new RecordHasFieldValue<>(fieldTypeId, new In.Factory(), valueResolver, false, VALUE);
		}

		@Override
		public <T> RecordHasFieldValue<Collection<T>> in(@NonNull ValueResolver<Collection<T>> valueResolver, Subject subject) {
			return new RecordHasFieldValue<>(fieldTypeId, new In.Factory(), valueResolver, false, subject);
		}

		@Override
		public <T> RecordHasFieldValue<Collection<T>> notIn(@NonNull ValueResolver<Collection<T>> valueResolver) {
			// This is the only builder method that negates. It reuses the In factory with negate
			// set to true, so resolve wraps the membership term in Not. It has no subject overload
			// and always searches VALUE.
			return new RecordHasFieldValue<>(fieldTypeId, new In.Factory(), valueResolver, true, VALUE);
		}
	}
}
