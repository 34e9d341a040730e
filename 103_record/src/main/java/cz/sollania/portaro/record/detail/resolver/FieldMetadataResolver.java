package cz.sollania.portaro.record.detail.resolver;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.concurrent.StripedLocker;
import cz.sollania.portaro.commons.health.HealthSetter;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.datatype.DatatypeUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.FieldMetadataResolvingInfiniteLoopException;
import cz.sollania.portaro.record.detail.FieldMetadataResolvingNonExistingEditableFieldTypeException;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.fn.BackRef;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.fn.ForwardRef;
import cz.sollania.portaro.record.detail.fn.ResolvableFunction;
import cz.sollania.portaro.record.detail.link.LinkFieldSpec;
import cz.sollania.portaro.record.detail.link.LinkedFieldSpec;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldSettings;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.edit.FondedFieldSettingLoader;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.fond.Fond;

import java.beans.ConstructorProperties;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.util.Assert;

import static java.util.stream.Collectors.toSet;
import static java.util.stream.Collectors.toUnmodifiableSet;

/**
 * Resolves field type metadata (value datatype and root fonds).
 *
 * <h2>Metadata</h2>
 * Field types without a formula take their metadata directly:
 * <ul>
 *     <li>value datatype: {@link EditableFieldType#getValueDatatypeOrThrow()}</li>
 *     <li>root fonds: {@link EditableFieldType#getEffectiveFond()}</li>
 * </ul>
 *
 * Datafield: defined to be a field type without parent and with subfield types.
 *
 * <h2>Formulas and recursive field dependencies</h2>
 * Field types with a formula are resolved recursively by the kind of the formula:
 * {@link ResolvableFunction}, {@link ForwardRef} or {@link BackRef}.
 * References may form cycles; when all candidates of a reference end in a cycle,
 * {@link FieldMetadataResolvingInfiniteLoopException} is raised.
 *
 * <h3>Merging results of more linked field types</h3>
 * Datatypes are merged to the less precise common datatype ({@link DatatypeUtil#getLessPreciseDatatype}),
 * fonds are just added together.
 */
@Slf4j
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"fondedFieldSettingLoader", "fieldTypesByFondLoader", "historicallyAssignableFondsExpander", "recordEntryFieldTypeIdResolver", "fieldMetadataResolvingsCache", "fondLoader", "fieldTypeHealthIndicator"})))
public class FieldMetadataResolver implements DatatypeChecker, FieldRootFondsResolver {

    @NonNull
    FondedFieldSettingLoader fondedFieldSettingLoader;
    @NonNull
    FieldTypesByFondLoader fieldTypesByFondLoader;
    @NonNull
    Function<Fond, List<Fond>> historicallyAssignableFondsExpander;
    @NonNull
    RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;
    @NonNull
    FieldMetadataResolvingsCache fieldMetadataResolvingsCache;
    @NonNull
    Codebook<Fond, Integer> fondLoader;
    @NonNull
    HealthSetter fieldTypeHealthIndicator;

    /**
     * Serializes resolving per field type.
     */
    @NonNull
    StripedLocker<EditableFieldType<?>> locker = new StripedLocker<>();

    @Override
    public void check(@NonNull EditableFieldType<?> fieldType) {
        try {
            if (!isDatafield(fieldType)) {
                // Only the top-level field type is locked. Linked field types reached during
                // recursion are resolved without taking their own locks.
                locker.lock(fieldType, () -> {
                    val datatypeCheck = new Resolver(fondLoader, fondedFieldSettingLoader, fieldTypesByFondLoader, historicallyAssignableFondsExpander, recordEntryFieldTypeIdResolver, fieldMetadataResolvingsCache)
                            .getValueDatatype(fieldType);
                    // The freshly resolved datatype is compared with what the field type reports.
                    // A mismatch is only logged and does not mark health down.
                    if (!fieldType.getValueDatatype().equals(datatypeCheck)) {
                        log.error("Unexpected datatype for field '{}': expected {} but real datatype was {}", fieldType, datatypeCheck, fieldType.getValueDatatype());
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, including a loop or a missing linked type, marks field type health down
            // and is swallowed, so check never throws.
            fieldTypeHealthIndicator.setDown(e);
            log.error("Error while checking datatype", e);
        }
    }

    @Override
    public Set<Fond> getRootFonds(@NonNull EditableFieldType<?> fieldType) {
        try {
            return locker.lock(fieldType, () -> new Resolver(fondLoader, fondedFieldSettingLoader, fieldTypesByFondLoader, historicallyAssignableFondsExpander, recordEntryFieldTypeIdResolver, fieldMetadataResolvingsCache)
                    .getRootFonds(fieldType));
        } catch (Exception e) {
            // On failure, health is marked down and an empty fond set is returned, so callers
            // cannot tell failure from no fonds.
            fieldTypeHealthIndicator.setDown(e);
            log.error("Error while resolving root fonds", e);
            return Set.of();
        }
    }

    /**
     * Inner reusable resolver specific to field type fonded context.
     */
    private record Resolver(
            @NonNull Codebook<Fond, Integer> fondLoader,
            @NonNull FondedFieldSettingLoader fondedFieldSettingLoader,
            @NonNull FieldTypesByFondLoader fieldTypesByFondLoader,
            @NonNull Function<Fond, List<Fond>> historicallyAssignableFondsExpander,
            @NonNull RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver,
            @NonNull FieldMetadataResolvingsCache metadataResolvingsCache) {

        private Optional<ScalarDatatype> getValueDatatype(@NonNull EditableFieldType<?> fieldType) {
            return Optional.of(getMetadata(fieldType).datatype());
        }

        /**
         * Resolves root fonds of given field type.
         *
         * @param fieldType initial field type
         * @return resolved root fonds
         */
        private Set<Fond> getRootFonds(@NonNull EditableFieldType<?> fieldType) {
            return getMetadata(fieldType).rootFonds();
        }

        /**
         * Handles memoization of metadata resolving.
         */
        @NonNull
        private FieldMetadataResolution getMetadata(@NonNull EditableFieldType<?> fieldType) {
            // special case: d1001.a is always text with root fond 6
            if (fieldType.getFieldTypeId().value().equals("d1001.a")) {
                // This id skips the cache and the formula. The fond set is empty when fond 6
                // cannot be found, not an error.
                return new FieldMetadataResolution(CoreConstants.Datatype.TEXT,
                        fondLoader.findById(6).stream().collect(toSet()));
            }

            // The cache entry for this field type is shared across calls, so a result finished
            // once is returned here without resolving the formula again.
            val resolving = metadataResolvingsCache.getOrCreate(fieldType);

            if (resolving.isFinished()) {
                return resolving.finishedResult();
            }

            // The entry is started before any recursion into linked field types. A call that comes
            // back to this same field type therefore finds the entry already started, rather than
            // a fresh one.
            resolving.start();
            // Only top-level field types that have subfield types count as datafields. Resolving
            // still continues below, so a formula or own datatype is still applied to the same
            // entry.
            if (isDatafield(fieldType)) {
                // datafield itself has no value datatype
                resolving.successNoDatatype();
            }

            val formula = fieldType.getFormula();

            if (formula.isPresent()) {
                // The formula result is recorded through the entry. A failure, including a loop,
                // is passed to the entry along with the formula.
                resolving.wrap(() -> getFormulaResult(fieldType, formula.get()), formula.get());

            } else {
                // Without a formula, the result is the type's own datatype and its single
                // effective fond. requireNonNull turns a null datatype into a failure here instead
                // of a null in the cache.
                resolving.success(Objects.requireNonNull(fieldType.getValueDatatypeOrThrow()), Set.of(fieldType.getEffectiveFond()));
            }

            return resolving.finishedResult();
        }

        @NonNull
        private FieldMetadataResolution resolve(FieldTypeId id, Fond fond) {
            // The loader is asked to return empty for a missing type, so absence becomes the
            // dedicated exception below instead of a null.
            val linkedType = Optional.ofNullable(fieldTypesByFondLoader.findByFondAndId(fond, id, FieldTypesByFondLoader.WhenMissing.RETURN_EMPTY));
            if (linkedType.isEmpty()) {
                throw new FieldMetadataResolvingNonExistingEditableFieldTypeException(id, fond);
            }
            return getMetadata(linkedType.get());
        }

        /**
         * Resolves formula recursively. Main method for given metadata computation.
         * Handles formula fragments resolution and groups these together in one result.
         */
        @NonNull
        private FieldMetadataResolution getFormulaResult(@NonNull EditableFieldType<?> fieldType, @NonNull Formula<?> formula) {
            return switch (formula) {
                case ResolvableFunction<?> fn -> {
                    // Each sub-formula is resolved against the same outer field type. Sub-formulas
                    // are walked once for the datatype and again for the origin fonds, and neither
                    // walk is memoized.
                    val dt = fn.resolveResultDatatype(f -> {
                        var formulaResult = getFormulaResult(fieldType, f);
                        return formulaResult.datatype();
                    });
                    val ogFonds = fn.resolveOriginFonds(fieldType, f -> {
                        var formulaResult = getFormulaResult(fieldType, f);
                        return formulaResult.rootFonds();
                    });
                    yield new FieldMetadataResolution(dt, ogFonds);
                }
                case ForwardRef<?> ref -> {
                    // First collect the fonds where the linked record may live, then every field
                    // type the linked spec maps to in each recordable subfond.
                    var linkRootFonds = getPossibleLinkRootFonds(fieldType, ref.pointer().linkFieldSpec());
                    // all possible linked field types along these possible link fonds
                    val allPossibleLinkedFieldTypes = allPossibleLinkedFieldTypes(linkRootFonds, ref.pointer().linkedFieldSpec());
                    // finally, resolve these and merge result together
                    yield resolveAndMergeFieldTypes(allPossibleLinkedFieldTypes);
                }
                case BackRef<?, ?> backRef -> {
                    // The link field is looked up in this type's effective fond, and its
                    // referenced root fond must be set. If it is not, the bare orElseThrow raises
                    // NoSuchElementException.
                    val fond = fieldTypesByFondLoader.getOptionalByFondAndId(fieldType.getEffectiveFond(), backRef.def().linkingRecordsLinkFieldTypeId())
                            .orElseThrow(() -> new FieldMetadataResolvingNonExistingEditableFieldTypeException(backRef.def().linkingRecordsLinkFieldTypeId(), fieldType.getEffectiveFond()))
                            .getRefRootFond()
                            .orElseThrow();
                    // Linking records are searched under that one root fond, using the same value
                    // field type id in every recordable subfond.
                    val allPossibleLinkedFieldTypes = allPossibleLinkingRecordsFieldTypes(Set.of(fond), backRef.def().linkingRecordsValueFieldTypeId());
                    yield resolveAndMergeFieldTypes(allPossibleLinkedFieldTypes);
                }
            };
        }

        /**
         * Resolves all possible root fonds a linked record might have.
         *
         * @param fieldType initial field type
         * @param linkFieldSpec link field specification
         * @return all possible fonds containing linked records
         *
         * @throws IllegalStateException if the link field does not have linked record root fond constraint
         * @throws FieldMetadataResolvingNonExistingEditableFieldTypeException if the link field type does not exist
         */
        @NonNull
        private Set<Fond> getPossibleLinkRootFonds(@NonNull EditableFieldType<?> fieldType, @NonNull LinkFieldSpec linkFieldSpec) {
            // Every mode yields at least one fond or throws, except SELF_RECORD, which may yield
            // an empty key set. That empty set then fails the recordable-subfond assertion.
            return switch (linkFieldSpec.linkFieldSearchMode()) {
                case SELF_LINK -> {
                    Fond linkedRootFond = fieldType.getRefRootFond()
                            .orElseThrow(() -> new IllegalStateException("Link field %s does not have linked record root fond constraint".formatted(fieldType.getFieldTypeId())));
                    yield Set.of(linkedRootFond);
                }
                case SELF_RECORD -> {
                    // all fonds containing this field type
                    Map<Fond, FieldSettings> fondsContainingGivenFieldType = fondedFieldSettingLoader.getEffectiveFondedByFieldTypeId(fieldType.getFieldTypeId());
                    // This is a live key set view of the loaded map, returned as is.
                    yield fondsContainingGivenFieldType.keySet();
                }
                case REFHOLDER_FIELD_LINK, SPECIFIC_FIELD_LINK -> {
                    FieldTypeId linkFieldTypeId = linkFieldSpec.existingFieldTypeId();
                    EditableFieldType<?> linkFieldType = fieldTypesByFondLoader.getOptionalByFondAndId(fieldType.getEffectiveFond(), linkFieldTypeId)
                            .orElseThrow(() -> new FieldMetadataResolvingNonExistingEditableFieldTypeException(linkFieldTypeId, fieldType.getEffectiveFond()));
                    // linked record root fond constraint is taken directly from the link field
                    Fond linkedRootFond = linkFieldType.getRefRootFond()
                            .orElseThrow(() -> new IllegalStateException("Link field %s does not have linked record root fond constraint".formatted(linkFieldType.getFieldTypeId())));
                    yield Set.of(linkedRootFond);
                }
                case SPECIFIC_FIELD_ORIGIN -> {
                    FieldTypeId linkFieldTypeId = linkFieldSpec.existingFieldTypeId();
                    var linkFieldType = fieldTypesByFondLoader.getOptionalByFondAndId(fieldType.getEffectiveFond(), linkFieldTypeId)
                            .orElseThrow(() -> new FieldMetadataResolvingNonExistingEditableFieldTypeException(linkFieldTypeId, fieldType.getEffectiveFond()));

                    // root fonds of the link field itself
                    yield getRootFonds(linkFieldType);
                }
            };
        }

        /**
         * Generates all possible value field types in regards to a possible link root fonds and linked field specification.
         *
         * @param possibleLinkRootFonds all possible fonds containing linked records
         * @param linkedFieldSpec linked field specification
         * @return all possible appliable linked value field types
         *
         * @throws IllegalArgumentException if there are no recordable fonds under any of root fonds
         */
        @NonNull
        private Set<FieldTypeIdFondPair> allPossibleLinkedFieldTypes(
                @NonNull Set<Fond> possibleLinkRootFonds,
                @NonNull LinkedFieldSpec linkedFieldSpec) {

            // Root fonds are expanded before mapping, so a subfond reached from two roots is
            // paired only once.
            Set<Fond> allRecordableSubfonds = getAllRecordableSubfonds(possibleLinkRootFonds);
            Assert.notEmpty(allRecordableSubfonds, () -> "Cannot get all possible linked field types (of %s), because there are no recordable fond under (loadable) any of root fonds %s"
                    .formatted(linkedFieldSpec, possibleLinkRootFonds));

            return allRecordableSubfonds.stream()
                    .map(subfond -> new FieldTypeIdFondPair(recordEntryFieldTypeIdResolver.getLinkedFieldType(subfond, linkedFieldSpec), subfond))
                    .collect(toUnmodifiableSet());
        }

        /**
         * Generates all possible linking records field types in regards to a possible link root fonds and value field type id.
         *
         * @param possibleLinkRootFonds all possible fonds containing linking records
         * @param fieldTypeId value field type id of linking records
         * @return all possible appliable linking records value field types
         *
         * @throws IllegalArgumentException if there are no recordable fonds under any of root fonds
         */
        @NonNull
        private Set<FieldTypeIdFondPair> allPossibleLinkingRecordsFieldTypes(
                @NonNull Set<Fond> possibleLinkRootFonds,
                @NonNull FieldTypeId fieldTypeId) {

            Set<Fond> allRecordableSubfonds = getAllRecordableSubfonds(possibleLinkRootFonds);
            Assert.notEmpty(allRecordableSubfonds, () -> "Cannot get all possible linking field types (of %s), because there are no recordable fond under (loadable) any of root fonds %s"
                    .formatted(fieldTypeId, possibleLinkRootFonds));

            return allRecordableSubfonds.stream()
                    .map(subfond -> new FieldTypeIdFondPair(fieldTypeId, subfond))
                    .collect(toUnmodifiableSet());
        }

        /**
         * Resolves all possible field types (each) and merges their results into one.
         * Field types whose resolution ends in an infinite loop are skipped. However, if all of them do, FieldMetadataResolvingInfiniteLoopException is thrown.
         * @param fieldTypes all possible field types
         *
         * @throws IllegalArgumentException if fieldTypes is empty
         * @throws FieldMetadataResolvingInfiniteLoopException if all fieldTypes resolution ends in infinite loop (see the exception for failure details)
         */
        @NonNull
        private FieldMetadataResolution resolveAndMergeFieldTypes(Set<FieldTypeIdFondPair> fieldTypes) {
            // An empty input would otherwise end in the all-loops exception with no loops
            // recorded.
            Assert.notEmpty(fieldTypes, "Cannot get all metadata for empty set of field types");

            Set<FieldMetadataResolution> resolvedMetadata = new HashSet<>();
            Map<FieldTypeIdFondPair, FieldMetadataResolvingInfiniteLoopException> infiniteLoops = new HashMap<>();

            // Only loop failures are tolerated per candidate. Any other exception, such as a
            // missing field type, aborts the whole merge.
            for (FieldTypeIdFondPair pair : fieldTypes) {
                try {
                    FieldMetadataResolution resolved = resolve(pair.fieldType(), pair.fond());
                    resolvedMetadata.add(resolved);

                } catch (FieldMetadataResolvingInfiniteLoopException e) {
                    infiniteLoops.put(pair, e);
                }
            }

            // Example: with three candidates where two loop and one resolves, the one result is
            // returned. The exception is raised only when all three loop, and it carries each
            // pair's cause.
            if (resolvedMetadata.isEmpty()) {
                throw new FieldMetadataResolvingInfiniteLoopException(
                        "Cannot resolve field metadata (%s) infinite recursion detected for all field types.".formatted(fieldTypes),
                        infiniteLoops);
            }

            // Equal resolutions collapse in the set before merging, which does not change the
            // union or the common datatype.
            return mergeResolutions(resolvedMetadata);
        }

        @NonNull
        private Set<Fond> getAllRecordableSubfonds(@NonNull Set<Fond> possibleLinkRootFonds) {
            // expand each root fond to its historically assignable fonds and keep only recordable ones
            return possibleLinkRootFonds.stream()
                    .map(historicallyAssignableFondsExpander)
                    .flatMap(Collection::stream)
                    .filter(Fond::isRecordable)
                    .collect(toSet());
        }

        private static FieldMetadataResolution mergeResolutions(Collection<FieldMetadataResolution> results) {
            // Root fonds are a plain union. For example, {A} and {A, B} give {A, B}.
            Set<Fond> mergedRootFonds = results.stream()
                    .flatMap(r -> r.rootFonds().stream())
                    .collect(toSet());

            Set<ScalarDatatype> datatypes = results.stream()
                    .map(FieldMetadataResolution::datatype)
                    .collect(toSet());

            // common less precise datatype of all resolved datatypes
            ScalarDatatype mergedDatatype = DatatypeUtil.getLessPreciseDatatype(datatypes);
            return new FieldMetadataResolution(mergedDatatype, mergedRootFonds);
        }

    }

    private static boolean isDatafield(@NonNull EditableFieldType<?> fieldType) {
        // Subfield types have a parent, so they are never datafields even if they list subfield
        // types.
        if (fieldType.getFieldTypeId().hasParent()) return false;
        return !fieldType.getSubfieldTypes().isEmpty();
    }

    // The pair identifies a candidate field type within a specific fond. It is used as a set
    // element and as a key for loop failures.
    public record FieldTypeIdFondPair(@NonNull FieldTypeId fieldType, @NonNull Fond fond) {}

}
