/*
 * Builds formula trees for computed record field values. Each method wraps its arguments in a new
 * Formula object, without evaluating them. Only two methods use the injected collaborators:
 * sequence uses the record sequence provider and constAcceptableVal uses the acceptable-values
 * group loader. Composite helpers such as present, orZero, orFalse and sum are built on the
 * simpler factory methods here, so changing those changes the composites too. An instance comes
 * either from the Lombok-generated constructor with real collaborators or from noop with fixed
 * answers.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.LabeledValuesGroup;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.AcceptableValueProvider;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.RecordSequenceValueProvider;
import cz.sollania.portaro.record.detail.fn.bool.Absent;
import cz.sollania.portaro.record.detail.fn.bool.AllMatch;
import cz.sollania.portaro.record.detail.fn.bool.And;
import cz.sollania.portaro.record.detail.fn.bool.AnyMatch;
import cz.sollania.portaro.record.detail.fn.bool.Equal;
import cz.sollania.portaro.record.detail.fn.bool.Not;
import cz.sollania.portaro.record.detail.fn.bool.Or;
import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.value.AcceptableValueFieldValue;
import cz.sollania.portaro.record.detail.value.BooleanFieldValue;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.detail.value.LocalDateFieldValue;
import cz.sollania.portaro.record.detail.value.NumberFieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.StringFieldValue;
import cz.sollania.portaro.record.detail.value.VectorFieldValue;
import cz.sollania.portaro.record.fond.Fond;

import jakarta.validation.constraints.NotEmpty;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.TemporalAccessor;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Factory methods for {@link Formula} classes.
 */
@RequiredArgsConstructor
public class Formulas {

    /**
     * Keyed by a sequence name and yielding a Long. Only sequence uses it, binding it to one name
     * through RecordSequenceValueProvider.
     */
    @NonNull
    private final ContextualProvider<@NonNull String, @NonNull Long> recordSequenceProvider;
    /**
     * Loads a labeled values group by its string id. Only constAcceptableVal uses it, and it
     * always asks for ids carrying the "VAL" prefix.
     */
    @NonNull
    private final ByIdLoadable<LabeledValuesGroup<LabeledIdentified<String>>, String> defValAcceptableValuesGroupLoader;

    /**
     * Static constructor of instance with dummy sequence provider and dummy acceptable values group loader.
     */
    public static Formulas noop() {
        // The sequence lambda ignores its name and yields 666 for every sequence. The loader
        // ignores the requested id and returns a new group created with "ID". Both are non-null,
        // so they pass the null checks Lombok generates for the constructor.
        return new Formulas(
                vsSeq -> 666L,
                req -> new LabeledValuesGroup<>("ID")
        );
    }

    // Reference
    public <RES extends ScalarFieldValue<RES, VALUE>, VALUE> VectRef<RES, VALUE> vectRef(@NonNull LookupDefinition pointer) {
        // Takes the same lookup as ref but wraps it in VectRef instead of Ref; these two are the
        // only types ForwardRef permits.
        return new VectRef<>(pointer);
    }

    public <RES extends ScalarFieldValue<RES, VALUE>, VALUE> Ref<RES, VALUE> ref(@NonNull LookupDefinition pointer) {
        return new Ref<>(pointer);
    }

    public <RES extends ScalarFieldValue<RES, VALUE>, VALUE> Ref<RES, VALUE> ref(
        String linkFieldTypeId,
        String linkedFieldTypeId
    ) {
        // Parses both ids with FieldTypeId.parse and builds a specific-field link lookup.
        // refOrigin below differs only in calling ofSpecificFieldOrigin.
        return ref(LookupDefinition.ofSpecificFieldLink(FieldTypeId.parse(linkFieldTypeId), FieldTypeId.parse(linkedFieldTypeId)));
    }

    public <RES extends ScalarFieldValue<RES, VALUE>, VALUE> Ref<RES, VALUE> refOrigin(
        String linkFieldTypeId,
        String linkedFieldTypeId
    ) {
        return ref(LookupDefinition.ofSpecificFieldOrigin(FieldTypeId.parse(linkFieldTypeId), FieldTypeId.parse(linkedFieldTypeId)));
    }

    public <RES extends ScalarFieldValue<RES, VALUE>, VALUE> Ref<RES, VALUE> localRef(@NonNull String targetFieldTypeId) {
        // Uses LookupDefinition.ofSelfRecord with the one parsed target id, so no link field takes
        // part in this lookup.
        return new Ref<>(LookupDefinition.ofSelfRecord(FieldTypeId.parse(targetFieldTypeId)));
    }

    public <RES extends ScalarFieldValue<RES, VALUE>, VALUE> BackRef<RES, VALUE> backRef(@NonNull FieldTypeId linkingRecordsLinkAndValueFieldTypeId) {
        // The single id is used both as the link field and as the value field of the linking
        // records, and the fond set is left null.
        return new BackRef<>(new LinkingRecordsLookupDefinition(linkingRecordsLinkAndValueFieldTypeId, linkingRecordsLinkAndValueFieldTypeId, null));
    }

    public <RES extends ScalarFieldValue<RES, VALUE>, VALUE> BackRef<RES, VALUE> backRef(
        @NonNull FieldTypeId linkingRecordsLinkFieldTypeId,
        @NonNull FieldTypeId linkingRecordsValueFieldTypeId
    ) {
        return new BackRef<>(new LinkingRecordsLookupDefinition(linkingRecordsLinkFieldTypeId, linkingRecordsValueFieldTypeId, null));
    }

    public <RES extends ScalarFieldValue<RES, VALUE>, VALUE> BackRef<RES, VALUE> backRef(
        @NonNull FieldTypeId linkingRecordsLinkFieldTypeId,
        @NonNull FieldTypeId linkingRecordsValueFieldTypeId,
        @NonNull Collection<Fond> linkingRecordsFondIds
    ) {
        // Fonds are reduced to their ids and collected into an unmodifiable set, so duplicates
        // collapse: fonds with ids 3, 3 and 7 give the set {3, 7}.
        return new BackRef<>(new LinkingRecordsLookupDefinition(
            linkingRecordsLinkFieldTypeId,
            linkingRecordsValueFieldTypeId,
            linkingRecordsFondIds.stream().map(BasicIdentified::getId).collect(Collectors.toUnmodifiableSet())
        ));
    }

    // Generators
    public Constant<NumberFieldValue> constZero() {
        return Constant.ofZero();
    }

    public Constant<NumberFieldValue> constOne() {
        return Constant.ofOne();
    }

    public Constant<NumberFieldValue> constInteger(@NonNull BigDecimal value) {
        return Constant.ofInteger(value);
    }

    public Constant<NumberFieldValue> constLong(@NonNull Provider<Long> value) {
        return Constant.ofLong(value);
    }

    public Constant<NumberFieldValue> sequence(@NonNull String sequenceName) {
        // Binds the injected sequence provider to the given name through
        // RecordSequenceValueProvider and exposes it as a long-valued constant.
        return Constant.ofLong(RecordSequenceValueProvider.of(recordSequenceProvider, sequenceName));
    }

    public Constant<StringFieldValue> constString(@NonNull Provider<String> value) {
        return Constant.ofString(value);
    }

    public Constant<StringFieldValue> constString(@NonNull String value) {
        return Constant.ofString(value);
    }

    public Constant<AcceptableValueFieldValue<LabeledIdentified<String>>> constAcceptableVal(@NonNull String groupId, @NonNull String valueName) {
        // The group id gets a "VAL" prefix, so groupId "12" becomes "VAL12". That prefixed name is
        // used both for the loader lookup of the value and as the name of the constant's scalar
        // datatype.
        String group = "VAL" + groupId;
        Provider<LabeledIdentified<String>> valueProvider = AcceptableValueProvider.of(defValAcceptableValuesGroupLoader, group, valueName);
        return Constant.ofAcceptable(valueProvider, ScalarDatatype.scalar(group, String.class));
    }

    public Constant<NumberFieldValue> constDecimal2(@NonNull BigDecimal value) {
        return Constant.ofDecimal2(value);
    }

    public Constant<BooleanFieldValue> constFalse() {
        return Constant.ofBoolean(false);
    }

    public Constant<BooleanFieldValue> constTrue() {
        return Constant.ofBoolean(true);
    }

    public Constant<LocalDateFieldValue> constLocalDate(@NonNull Provider<LocalDate> value) {
        return Constant.ofLocalDate(value);
    }

    //Matches
    public <OPERAND extends ScalarFieldValue<OPERAND, VALUE>, VALUE> Equal<OPERAND, VALUE> equal(Formula<OPERAND> first, Formula<OPERAND> second) {
        return new Equal<>(first, second);
    }

    final public <OPERAND extends ScalarFieldValue<OPERAND, VALUE>, VALUE> AllMatch<OPERAND, VALUE> allMatchTrueOnEmpty(
        Formula<OPERAND> matcher,
        Formula<VectorFieldValue<OPERAND, VALUE>> values
    ) {
        // AllMatch takes the values first and the matcher second, the reverse of this method's
        // parameter order. The two allMatch variants differ only in the boolean flag, which is
        // true here.
        return new AllMatch<>(values, matcher, true);
    }

    final public <OPERAND extends ScalarFieldValue<OPERAND, VALUE>, VALUE> AllMatch<OPERAND, VALUE> allMatchFalseOnEmpty(
        Formula<OPERAND> matcher,
        Formula<VectorFieldValue<OPERAND, VALUE>> values
    ) {
        // Identical to allMatchTrueOnEmpty except that the flag passed is false.
        return new AllMatch<>(values, matcher, false);
    }

    final public <OPERAND extends ScalarFieldValue<OPERAND, VALUE>, VALUE> AnyMatch<OPERAND, VALUE> anyMatch(Formula<OPERAND> matcher, Formula<VectorFieldValue<OPERAND, VALUE>> values) {
        // AnyMatch likewise takes the values before the matcher.
        return new AnyMatch<>(values, matcher);
    }

    public <OPERAND extends ScalarFieldValue<OPERAND, ?>> Absent<OPERAND> absent(@NonNull Formula<OPERAND> formula) {
        return new Absent<>(formula);
    }

    public <OPERAND extends ScalarFieldValue<OPERAND, ?>> Formula<BooleanFieldValue> present(@NonNull Formula<OPERAND> formula) {
        // Presence is built as the negation of Absent rather than as its own node, which is why
        // the declared result is a plain boolean formula.
        return not(new Absent<>(formula));
    }

    @SafeVarargs
    final public And and(Formula<BooleanFieldValue>... operands) {
        // List.of copies the varargs into an immutable list and throws NullPointerException if any
        // operand is null. A call with no operands gives an And over an empty list.
        return new And(List.of(operands));
    }

    @SafeVarargs
    final public Or or(Formula<BooleanFieldValue>... operands) {
        // Same list handling as and: the order is kept and null operands are rejected by List.of.
        return new Or(List.of(operands));
    }

    public Not not(Formula<BooleanFieldValue> operand) {
        return new Not(operand);
    }

    // Transformations
    public Uppercase uppercase(Formula<StringFieldValue> operand) {
        return new Uppercase(operand);
    }

    public Round round0(@NonNull Formula<NumberFieldValue> operand) {
        // Rounds according to the NUMBER datatype; round2 differs only in passing
        // NUMBER_DECIMAL_2.
        return Round.create(operand, CoreConstants.Datatype.NUMBER);
    }

    public Round round2(@NonNull Formula<NumberFieldValue> operand) {
        return Round.create(operand, CoreConstants.Datatype.NUMBER_DECIMAL_2);
    }

    // Utility
    public <RES extends FieldValue<?, ?>> Cache<RES> cache(@NonNull Formula<RES> formula) {
        return new Cache<>(formula);
    }

    @SafeVarargs
    final public <RES extends ScalarFieldValue<RES, VALUE>, VALUE> Coalesce<RES> coalesce(
        @NonNull Formula<RES> primary,
        @NonNull Formula<RES> secondary,
        @NonNull Formula<RES>... others
    ) {
        // Lazy variant, limited to scalar results. The signature demands at least two
        // alternatives, and any further ones follow them in the order given.
        return Coalesce.createLazy(primary, secondary, others);
    }

    @SafeVarargs
    final public <RES extends FieldValue<?, ?>> Coalesce<RES> eagerCoalesce(
        @NonNull Formula<RES> primary,
        @NonNull Formula<RES> secondary,
        @NonNull Formula<RES>... others
    ) {
        // Eager variant that accepts any FieldValue result, including vector values, which
        // coalesce does not allow.
        return Coalesce.createEager(primary, secondary, others);
    }

    public <RES extends ScalarFieldValue<RES, VALUE>, VALUE> Conditional<RES, VALUE> conditional(
        @NonNull Formula<BooleanFieldValue> condition,
        @NonNull Formula<RES> onTrue,
        @NonNull Formula<RES> onFalse
    ) {
        return Conditional.create(condition, onTrue, onFalse);
    }

    @SafeVarargs
    final public <RES extends ScalarFieldValue<RES, VALUE>, VALUE> Match<RES, VALUE> match(
        @NonNull Case<RES, VALUE>... cases
    ) {
        // The cases keep their given order in an immutable list. whenCase and defaultCase build
        // the entries.
        return new Match<>(List.of(cases));
    }

    public <RES extends ScalarFieldValue<RES, VALUE>, VALUE> WhenCase<RES, VALUE> whenCase(
        @NonNull Formula<BooleanFieldValue> condition,
        @NonNull Formula<RES> onTrue
    ) {
        return new WhenCase<>(condition, onTrue);
    }

    public <RES extends ScalarFieldValue<RES, VALUE>, VALUE> DefaultCase<RES, VALUE> defaultCase(
        @NonNull Formula<RES> defaultValue
    ) {
        return new DefaultCase<>(defaultValue);
    }

    // Mathematics
    @SafeVarargs
    final public Multiplication multiply(@NotEmpty @NonNull Formula<NumberFieldValue>... operands) {
        return new Multiplication(List.of(operands));
    }

    public Division divide4(@NonNull Formula<NumberFieldValue> dividend, @NonNull Formula<NumberFieldValue> divider) {
        // Builds the quotient through Division.ofDecimal4, with the dividend first and the divider
        // second.
        return Division.ofDecimal4(dividend, divider);
    }

    public Coalesce<NumberFieldValue> orZero(
        @NonNull Formula<NumberFieldValue> primary
    ) {
        // Passes constZero as the second alternative of the lazy coalesce; orFalse below does the
        // same with constFalse.
        return coalesce(primary, constZero());
    }

    public Coalesce<BooleanFieldValue> orFalse(
        @NonNull Formula<BooleanFieldValue> primary
    ) {
        return coalesce(primary, constFalse());
    }

    @SafeVarargs
    final public Sum sum(@NotEmpty @NonNull Formula<NumberFieldValue>... operands) {
        // Each scalar operand is wrapped with the non-emptyable vectorize, so Sum only ever
        // receives vector formulas. For example, sum(a, b) becomes Sum over [vectorize(a),
        // vectorize(b)].
        final List<Formula<VectorFieldValue<NumberFieldValue,BigDecimal>>> vectorize = Arrays.stream(operands)
            .map(this::vectorize)
            .collect(Collectors.toUnmodifiableList());

        return new Sum(vectorize);
    }

    @SafeVarargs
    final public Sum sumVector(@NotEmpty @NonNull Formula<VectorFieldValue<NumberFieldValue,BigDecimal>>... operands) {
        // Takes operands that are already vectors and passes them unchanged, skipping the wrapping
        // that sum applies.
        return new Sum(List.of(operands));
    }

    final public <SCALAR_ITEM extends ScalarFieldValue<SCALAR_ITEM,VALUE>, VALUE> Vectorization<SCALAR_ITEM,VALUE> vectorize(@NotEmpty @NonNull Formula<SCALAR_ITEM> operand) {
        // The false flag is the only difference from emptyableVectorize, which passes true to the
        // same constructor.
        return new Vectorization<>(operand, false);
    }

    final public <SCALAR_ITEM extends ScalarFieldValue<SCALAR_ITEM,VALUE>, VALUE> Vectorization<SCALAR_ITEM,VALUE> emptyableVectorize(@NotEmpty @NonNull Formula<SCALAR_ITEM> operand) {
        return new Vectorization<>(operand, true);
    }

    @SafeVarargs
    final public Max max(@NotEmpty @NonNull Formula<NumberFieldValue>... operands) {
        return new Max(List.of(operands));
    }

    // String manipulation
    public Replace replace(
        @NonNull Formula<StringFieldValue> input,
        @NonNull String replacementFormat,
        @NonNull Formula<StringFieldValue> replacement
    ) {
        return new Replace(input, replacementFormat, replacement);
    }

    @SafeVarargs
    final public <OPERAND extends ScalarFieldValue<OPERAND, ?>> Format<OPERAND> format(
        @NonNull String format,
        @NonNull Formula<OPERAND>... target
    ) {
        // The operands keep their order in the list handed to Format together with the format
        // string.
        return new Format<>(format, List.of(target));
    }

    public <OPERAND extends ScalarFieldValue<OPERAND, VALUE>, VALUE extends TemporalAccessor> DateFormat<OPERAND, VALUE> dateFormat(
        @NonNull String format,
        @NonNull Formula<OPERAND> operand
    ) {
        return new DateFormat<>(format, operand);
    }

    /**
     * Accepts only acceptable values whose identifiers are Integers, matching the numeric id the
     * node is named for.
     */
    public NumericIdOf idOf(@NonNull Formula<AcceptableValueFieldValue<Identified<Integer>>> target) {
        return new NumericIdOf(target);
    }

    // VECTOR
    public <OPERAND extends ScalarFieldValue<OPERAND, VALUE>, VALUE> VectorSize<OPERAND, VALUE> vectorSize(
        @NonNull Formula<VectorFieldValue<OPERAND, VALUE>> operand
    ) {
        return new VectorSize<>(operand);
    }

}
