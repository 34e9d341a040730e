/*
 * Combines two restriction resolvers into one, so constraints can be written as chains such as
 * a.and().equal(r). resolve runs both sides against the same source record, context and helper,
 * then adds both restrictions to a junction taken from the supplier. and() and or() return a
 * Builder that holds this combination as its left side. Each Builder operation builds the right
 * side through a RecordHasFieldValue builder on the same field type and wraps both sides in a new
 * combination, so chains nest to the left.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Disjunction;
import cz.sollania.portaro.search.restriction.Junction;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;
import java.util.function.Supplier;

import lombok.NonNull;

/// Resolves two constraints and joins their restrictions into a [Junction] obtained from the supplier.
/// `and()` and `or()` continue building with a conjunction or a disjunction respectively.
public record ConstraintCombination(
        @NonNull FieldTypeId fieldTypeId,
        @NonNull Supplier<Junction<FieldTypeSearchField>> junctionSupplier,
        @NonNull RestrictionConstraintResolver left,
        @NonNull RestrictionConstraintResolver right) implements RestrictionConstraintResolver {

    @Override
    public RestrictionConstraint resolve(
            @NonNull RecordIdFondPair sourceRecord,
            @NonNull Department ctx,
            @NonNull ConstraintsResolvingHelper resolvingHelper) {

        // Left is resolved before right, and both always run, whatever the junction type.
        final var leftConstraint = left.resolve(sourceRecord, ctx, resolvingHelper);
        final var rightConstraint = right.resolve(sourceRecord, ctx, resolvingHelper);

        // With Conjunction::new or Disjunction::new from and() and or(), each resolve gets a fresh
        // junction, so repeated resolves never add restrictions into one shared instance.
        final var junction = junctionSupplier.get();
        junction.add(leftConstraint.restriction());
        junction.add(rightConstraint.restriction());
        return new RestrictionConstraint(junction);
    }

    /**
     * Worked chain: a.and().absent().or().equal(r) yields or(and(a, absent), equal r), because the
     * earlier combination always becomes the left operand; there is no operator precedence, only
     * left-to-right nesting.
     */
    public Builder and() {
        return new Builder(fieldTypeId, this, Conjunction::new);
    }

    /**
     * Same as and(), but the new combination joins its two sides with a Disjunction.
     */
    public Builder or() {
        return new Builder(fieldTypeId, this, Disjunction::new);
    }

    /**
     * The junction type is not printed, so an and-combination and an or-combination of the same
     * operands print identically.
     */
    @Override
    public String toString() {
        return "Combination{" + left + ", " + right + "}";
    }

    /// Used to continue building a constraint combination.
    public record Builder(@NonNull FieldTypeId fieldTypeId,
                          @NonNull RestrictionConstraintResolver left,
                          @NonNull Supplier<Junction<FieldTypeSearchField>> junctionSupplier)
            implements RecordHasFieldValueOperations {

        /**
         * A new field-value builder is made for each operation, bound to the combination's field
         * type, so the right side always tests that one field.
         */
        private RecordHasFieldValue.Builder builder() {
            return new RecordHasFieldValue.Builder(fieldTypeId);
        }

        /**
         * Every operation below follows this pattern: it builds the right-hand resolver on this
         * field type, then pairs it with the stored left side and junction supplier.
         */
        @Override
        public ConstraintCombination includes(@NonNull ValueResolver<LocalDate> valueResolver) {
            return new ConstraintCombination(
                    fieldTypeId, junctionSupplier, left, builder().includes(valueResolver));
        }

        /**
         * Declared to return the interface type, unlike its siblings, although it also builds a
         * ConstraintCombination.
         */
        @Override
        public RestrictionConstraintResolver includeInstant(@NonNull ValueResolver<Instant> valueResolver) {
            return new ConstraintCombination(
                    fieldTypeId, junctionSupplier, left, builder().includeInstant(valueResolver));
        }

        @Override
        public <T> ConstraintCombination equal(@NonNull ValueResolver<T> valueResolver) {
            return new ConstraintCombination(fieldTypeId, junctionSupplier, left, builder().equal(valueResolver));
        }

        /**
         * The overloads taking a Subject pass it to the field-value builder unchanged.
         */
        @Override
        public <T> ConstraintCombination equal(@NonNull ValueResolver<T> valueResolver,
                                               FieldTypeSearchField.Subject subject) {
            return new ConstraintCombination(
                    fieldTypeId, junctionSupplier, left, builder().equal(valueResolver, subject));
        }

        /**
         * Takes no value resolver and passes nothing to the field-value builder.
         */
        @Override
        public ConstraintCombination absent() {
            return new ConstraintCombination(fieldTypeId, junctionSupplier, left, builder().absent());
        }

        @Override
        public <T> ConstraintCombination ltEq(@NonNull ValueResolver<T> valueResolver) {
            return new ConstraintCombination(fieldTypeId, junctionSupplier, left, builder().ltEq(valueResolver));
        }

        @Override
        public <T> ConstraintCombination ltEq(@NonNull ValueResolver<T> valueResolver,
                                              FieldTypeSearchField.Subject subject) {
            return new ConstraintCombination(
                    fieldTypeId, junctionSupplier, left, builder().ltEq(valueResolver, subject));
        }

        @Override
        public <T> ConstraintCombination gtEq(@NonNull ValueResolver<T> valueResolver) {
            return new ConstraintCombination(fieldTypeId, junctionSupplier, left, builder().gtEq(valueResolver));
        }

        @Override
        public <T> ConstraintCombination gtEq(@NonNull ValueResolver<T> valueResolver,
                                              FieldTypeSearchField.Subject subject) {
            return new ConstraintCombination(
                    fieldTypeId, junctionSupplier, left, builder().gtEq(valueResolver, subject));
        }

        /**
         * The resolver must yield a Collection, which the field-value builder receives as given.
         */
        @Override
        public <T> ConstraintCombination in(@NonNull ValueResolver<Collection<T>> valueResolver) {
            return new ConstraintCombination(fieldTypeId, junctionSupplier, left, builder().in(valueResolver));
        }

        @Override
        public <T> ConstraintCombination in(@NonNull ValueResolver<Collection<T>> valueResolver,
                                            FieldTypeSearchField.Subject subject) {
            return new ConstraintCombination(
                    fieldTypeId, junctionSupplier, left, builder().in(valueResolver, subject));
        }

        /**
         * notIn has no Subject overload here, unlike in, ltEq and gtEq.
         */
        @Override
        public <T> ConstraintCombination notIn(@NonNull ValueResolver<Collection<T>> valueResolver) {
            return new ConstraintCombination(fieldTypeId, junctionSupplier, left, builder().notIn(valueResolver));
        }
    }
}
