/*
 * Turns persisted field type entities into PrefabFieldType definitions, then inserts a generated
 * "main" refholder field type ahead of each group of subfield types that asks for one. The public
 * convert first maps every entity through convertWithExceptionNesting and the single-entity
 * convert. That method parses ids, resolves codebook values and the linked fond, and, depending on
 * the root serial code matcher, replaces the configured link type with hardcoded formulas or
 * specific field links for certain type ids. getLinkDef, getTransferType, normalizeDatatypeName
 * and getFieldValueGeneration supply the remaining constructor arguments.
 * enhanceNativeTypesWithGeneratedRefholderTypes then walks the converted list in order, grouping
 * siblings and building each parent with createRefholderFieldType.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.collection.ListCutter;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.hierarchy.InheritanceLoader;
import cz.sollania.portaro.record.detail.data.FieldTypeEntity;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.fn.Formulas;
import cz.sollania.portaro.record.detail.fn.Round;
import cz.sollania.portaro.record.detail.link.def.FormulaDef;
import cz.sollania.portaro.record.detail.link.def.LinkDef;
import cz.sollania.portaro.record.detail.link.def.NativeNameLinkDef;
import cz.sollania.portaro.record.detail.link.def.NoLinkDef;
import cz.sollania.portaro.record.detail.link.def.SelfRecordDef;
import cz.sollania.portaro.record.detail.link.def.SiblingRefholderToCustomEntrySubfieldLinkDef;
import cz.sollania.portaro.record.detail.link.def.SimpleEntryCustomSubfieldLinkDef;
import cz.sollania.portaro.record.detail.link.def.SpecificFieldLinkDef;
import cz.sollania.portaro.record.detail.link.def.SpecificFieldOriginDef;
import cz.sollania.portaro.record.detail.source.FieldSource;
import cz.sollania.portaro.record.detail.value.AcceptableValueFieldValue;
import cz.sollania.portaro.record.detail.value.NumberFieldValue;
import cz.sollania.portaro.record.detail.value.StringFieldValue;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.serialcode.RootSerialCodeMatcher;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotEmpty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Converts a whole list instead of usual item-becomes-item approach
 * because some field types (refholders) need to be defined based on others.
 */
@RequiredArgsConstructor
@Slf4j
public class FieldTypeEntityToPrefabFieldTypeConverter
        implements Converter<List<? extends FieldTypeEntity>, List<PrefabFieldType>> {

    /**
     * Datatype name given to every refholder field type built by createRefholderFieldType,
     * whatever datatypes its subfield types use.
     */
    private static final String MAIN_FIELD_DATATYPE_NAME = "TEXT";

    /**
     * Resolves each entity's linked record fond, and also loads the fonds with fixed ids whose
     * inheritance trees limit some backRef formulas; a failing lookup fails that entity's
     * conversion.
     */
    private final @NonNull ByIdLoadable<Fond, Integer> fondLoader;
    /**
     * Supplies a fond together with its children, or all fonds, as the third backRef argument, so
     * those formulas only look at records in that set of fonds.
     */
    private final @NonNull InheritanceLoader<Fond> enabledFondInheritanceLoader;
    private final @NonNull ByIdLoadable<TransferType, Integer> transferTypeLoader = TransferType.CODEBOOK;
    /**
     * Also initialized in place and not a constructor parameter; getTransferType returns its value
     * when an entity's transfer type id cannot be found.
     */
    private final @NonNull Provider<@NonNull TransferType> defaultTransferTypeProvider = TransferType.DEFAULT_PROVIDER;
    /**
     * Its two checks decide which of the three hardcoded blocks in convert run for an entity.
     */
    private final @NonNull RootSerialCodeMatcher rootSerialCodeMatcher;
    /**
     * Keys are datatype names as read from an entity's pic. A hit does two things:
     * normalizeDatatypeName replaces the name with the mapped value, and convert keeps the
     * original pic as the field's binding.
     */
    private final @NonNull Map<String, String> bindingToDatatypeNameMap;

    /**
     * Second mapping stage in normalizeDatatypeName, applied to the result of the binding map;
     * names that are not keys pass through unchanged.
     */
    private final @NonNull Map<String, String> datatypeNormalizationMap;

    /**
     * Factory for every Formula tree that the hardcoded blocks in convert build.
     */
    private final @NonNull Formulas fn;

    @Override
    public List<PrefabFieldType> convert(@NonNull List<? extends FieldTypeEntity> entities) {
        // Every entity is converted before any refholder is generated, so grouping can see sibling
        // types anywhere in the list; a failing entity surfaces as a DataAccessException that
        // carries its id.
        List<PrefabFieldType> nativeFieldTypes = ListUtil.convertStrict(entities, this::convertWithExceptionNesting);
        // Refholders are derived from native types only; the entities themselves never describe
        // them.
        return enhanceNativeTypesWithGeneratedRefholderTypes(nativeFieldTypes);
    }

    @NonNull
    private List<PrefabFieldType> enhanceNativeTypesWithGeneratedRefholderTypes(List<PrefabFieldType> nativeFieldTypes) {
        // Each refholder covers at least one native type, so the result holds at most twice as
        // many items as the input, which this capacity allows for.
        List<PrefabFieldType> result = new ArrayList<>(nativeFieldTypes.size() * 2);
        // Items returned by cutFirst or cut no longer count as remaining. This ends the loop and
        // puts each native type into the result once, either on its own or inside a group.
        ListCutter<PrefabFieldType> subfieldTypesCutter = ListCutter.ofCopyOf(nativeFieldTypes);

        while (subfieldTypesCutter.hasRemainingItems()) {
            PrefabFieldType prefabFieldType = subfieldTypesCutter.cutFirst();

            // Example: for native types [A, X, B] where A wants a sibling refholder and B is in
            // A's group, the output is [refholder, A, B, X]. B moves forward next to A, and X
            // keeps its place after the group.
            if (prefabFieldType.shouldHaveSiblingRefholderField()) {
                // Grouping uses the predicate of the first type cut. A later type that passes it
                // joins this group even if it also wants its own refholder.
                List<PrefabFieldType> otherGroupedSiblings = subfieldTypesCutter.cut(prefabFieldType::shouldBeInSameRefholderGroup);
                List<PrefabFieldType> allGroupedSiblings = ListUtil.createNewListPrepending(prefabFieldType, otherGroupedSiblings);
                // The refholder id is the first sibling's id with its code replaced by "main". The
                // hardcoded formulas and links in convert refer to ids such as d1002.main, which
                // this produces.
                FieldTypeId refholderFieldTypeId = prefabFieldType.id().withCode("main");

                // The refholder goes directly before its subfield types, and the group keeps the
                // first sibling at its head.
                result.add(createRefholderFieldType(refholderFieldTypeId, allGroupedSiblings));
                result.addAll(allGroupedSiblings);
            } else {
                // Types that need no refholder keep their relative order.
                result.add(prefabFieldType);
            }
        }

        return result;
    }

    /**
     * Precondition: siblingFieldTypes is non-empty and its first element has a link root fond.
     * Otherwise getFirst or requireNonNull throws, and the whole conversion fails, because this
     * runs after the per-entity exception wrapping.
     */
    private PrefabFieldType createRefholderFieldType(FieldTypeId fieldTypeId, @NotEmpty List<PrefabFieldType> siblingFieldTypes) {
        // Picks the earliest transfer type in this fixed priority list that any sibling uses.
        // Example: siblings with NO_TRANSFER and OVERWRITE give OVERWRITE. If no sibling uses any
        // of these five types, orElseThrow raises IllegalStateException.
        TransferType bestTransferType = Stream.of(
                        TransferType.ADD,
                        TransferType.OVERWRITE,
                        TransferType.REWRITE_WHEN_CREATING,
                        TransferType.DELETE_WHEN_EMPTY,
                        TransferType.NO_TRANSFER)
                .filter(transferType -> siblingFieldTypes.stream()
                        .anyMatch(subfieldType -> subfieldType.transferType() == transferType))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("This should not happen - any transfer type was not found"));
        // FIXME select most narrow fond if multiple subfield types link to different records (or throw error)
        Fond firstSubfieldLinkFond = Objects.requireNonNull(siblingFieldTypes.getFirst().linkRootFondConstraint(),
                () -> "Cannot create parent virtual field type, because subfield type " + siblingFieldTypes.getFirst() + " does not have link root fond.");
        // Only siblings whose export setting is enabled contribute, and existingTargetFieldTypeId
        // is read only from those. With no exporting sibling the list is empty.
        List<FieldTypeId> subfieldsTargetExportFieldTypeIds = siblingFieldTypes.stream()
                .map(PrefabFieldType::fieldExportSetting)
                .filter(FieldExportSetting::isEnabled)
                .map(FieldExportSetting::existingTargetFieldTypeId)
                .toList();
        // The refholder's export setting points at its subfields' export targets, not at a target
        // of its own.
        FieldExportSetting exportSetting = FieldExportSetting.toSubfields(subfieldsTargetExportFieldTypeIds);

        // Compared with the native types built in convert, the third flag here is true instead of
        // false and the fourth is fixed to false, where convert derives it from !getNotRepeatable.
        // The link is NativeNameLinkDef. Phrase group, binding and format are empty. Generation is
        // always PHYSICAL_LINK_NO_VALUE, because refholders never pass through
        // getFieldValueGeneration.
        return new PrefabFieldType(
                fieldTypeId,
                "Záznam",
                true,
                false,
                true,
                new NativeNameLinkDef(),
                FieldSource.common(),
                bestTransferType,
                firstSubfieldLinkFond,
                PrefabFieldType.NO_PHRASE_GROUP,
                exportSetting,
                MAIN_FIELD_DATATYPE_NAME,
                PrefabFieldType.NO_BINDING,
                PrefabFieldType.NO_FORMAT,
                FdefGeneration.PHYSICAL_LINK_NO_VALUE
        );
    }

    /**
     * Catches every Exception, including unchecked ones from id parsing, codebook lookups, fond
     * loading and the requireNonNull checks in getLinkDef. It rethrows them as DataAccessException
     * with the entity id in both the message and the exception, and keeps the original as the
     * cause.
     */
    private PrefabFieldType convertWithExceptionNesting(@NonNull FieldTypeEntity entity) {
        try {
            // Resolves to the private single-entity overload because the argument is a
            // FieldTypeEntity, not a List.
            return convert(entity);
        } catch (Exception e) {
            throw new DataAccessException("Cannot load %s: %s".formatted(entity.getId(), e.getMessage()), entity.getId(), e);
        }
    }

    private PrefabFieldType convert(@NonNull FieldTypeEntity entity) {
        // An unparsable id fails the entity here, before anything else is resolved.
        @NonNull FieldTypeId typeId = FieldTypeId.parse(entity.getId());
        // exportTypeId may be null, and the constructor call below turns that into a disabled
        // export setting.
        FieldTypeId exportTypeId = ObjectUtil.elvis(entity.getExportId(), FieldTypeId::parse);
        // This is the configured link type. The hardcoded blocks below may overwrite it, and
        // getLinkDef and getFieldValueGeneration both use the final value.
        @NonNull FieldRecordLinkType recordLinkType = FieldRecordLinkType.CODEBOOK.getById(entity.getAuthorityType());
        // Trimmed pic, or null when blank per the annotation. It feeds both normalizeDatatypeName
        // and the binding lookup.
        @NullableNotBlank String datatypeName = StringUtil.notBlankTrimmedString(entity.getPic());
        PrefabFormat format = ObjectUtil.elvis(entity.getFormat(), PrefabFormat.CODEBOOK::getById);

        @NullableNotBlank String phraseGroupId = StringUtil.notBlankTrimmedString(entity.getPhraseGroupId());
        // The configured generation. getFieldValueGeneration returns it as is only for the three
        // generated values; otherwise it is compared with the derived one.
        @NonNull FdefGeneration fdefGeneration = FdefGeneration.CODEBOOK.getById(entity.getGeneration());
        // A null or zero fond id gives no linked fond. Any other id is loaded through fondLoader,
        // and a failed load fails this entity.
        Fond linkedRecordFond = NumberUtil.emptyIfNullOrZero(entity.getLinkedRecordFond())
                .map(fondLoader::getById)
                .orElse(null);

        // hardcoded client specific generated field definitions
        Formula<?> formula = null;
        // These two ids are read only by getLinkDef: both for SPECIFIC_FIELD_LINK and
        // SPECIFIC_FIELD_ORIGIN, and linkedRecordFieldTypeId alone for LOCAL_RECORD. In this
        // method only the hardcoded blocks assign them.
        FieldTypeId specificLinkFieldTypeId = null;
        FieldTypeId linkedRecordFieldTypeId = null;

        // Set for parent field types whose subfields get hardcoded values. It makes
        // getFieldValueGeneration return GENERATED_FIELD_PARENT unless one of the three generated
        // values is configured.
        boolean parentOfAnyGenerated = false;

        // The three blocks are independent if statements, not an else chain. When both checks
        // pass, all three run, and assignments in later blocks overwrite earlier ones for the same
        // type id.
        if (rootSerialCodeMatcher.isSutorAll() || rootSerialCodeMatcher.isSystis()) {
            // Ids are matched by exact string equality on typeId.value(). A parent id only sets
            // the flag, and its subfield ids set the link type plus either a formula or a pair of
            // link ids.
            if (typeId.value().equals("d10001")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d10001.a")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                // sumVector adds the values returned by backRef over d2025.main and d2070.m. No
                // fond set is passed here, unlike the scoped backRefs further down.
                formula = fn.sumVector(fn.backRef(
                        FieldTypeId.parse("d2025.main"),
                        FieldTypeId.parse("d2070.m")
                ));
            }
            if (typeId.value().equals("d1001")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1003")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1003.a")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                formula = fn.<StringFieldValue, String>coalesce(
                        // local articlecode written by experts
                        fn.localRef("d1012.a"),
                        // else delegated articlecode
                        fn.ref("d1002.main", "d1003.a")
                );
            }
            if (typeId.value().equals("d1650")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1650.c")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                // Kept as a separate rounded subexpression so it can be wrapped by fn.vectorize
                // and combined with the vector-valued backRef below. sumVector takes vectors,
                // which is why single values are vectorized.
                Round ocekavanyNakladPrace = fn.round2(
                        fn.orZero(fn.multiply(
                                        fn.ref("d1610.main", "d2221.c"),
                                        fn.localRef("d1619.m"),
                                        fn.localRef("d1611.m")
                                )
                        )
                );

                // The outer round2 rounds the total again after the three parts are added.
                formula = fn.round2(fn.sumVector(
                        //prace
                        fn.vectorize(ocekavanyNakladPrace),
                        //subdodavatel
                        fn.vectorize(fn.<NumberFieldValue, BigDecimal>localRef("d1615.c")),
                        //stroj
                        fn.backRef(
                                FieldTypeId.parse("d1002.main"),
                                FieldTypeId.parse("d1650.c"),
                                enabledFondInheritanceLoader.getThisAndChildren(fondLoader.getById(76)))
                ));
            }
            if (typeId.value().equals("d1651")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1651.c")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                // Built the same way as the d1650.c formula above, but with a different first
                // reference, d1620.main.
                Round ocekavanyProdejPrace = fn.round2(
                        fn.orZero(
                                fn.multiply(
                                        fn.ref("d1620.main", "d2221.c"),
                                        fn.localRef("d1619.m"),
                                        fn.localRef("d1611.m")
                                )
                        )
                );
                // Unlike d1650.c, which adds the local d1615.c value directly, this multiplies it
                // by d1611.m before rounding.
                Round celkovaProdejSubdodavka = fn.round2(
                        fn.orZero(
                                fn.multiply(
                                        //subdodavatel
                                        fn.localRef("d1615.c"),
                                        fn.localRef("d1611.m")
                                )
                        )
                );

                formula = fn.round2(fn.sumVector(
                        //prace
                        fn.vectorize(ocekavanyProdejPrace),
                        //subdodavatel
                        fn.vectorize(celkovaProdejSubdodavka),
                        //stroj
                        fn.backRef(
                                FieldTypeId.parse("d1002.main"),
                                FieldTypeId.parse("d1651.c"),
                                enabledFondInheritanceLoader.getThisAndChildren(fondLoader.getById(76)))
                ));
            }

            if (typeId.value().equals("d1641")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1641.c")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                // Two scoped backRefs of the same shape feed the sum. The first reads d2071.c
                // within the fond tree loaded by id 27, and the second reads d1641.c within the
                // tree loaded by id 75.
                formula = fn.round2(fn.sumVector(
                        // expert
                        fn.backRef(
                                FieldTypeId.parse("d1002.main"),
                                FieldTypeId.parse("d2071.c"),
                                enabledFondInheritanceLoader.getThisAndChildren(fondLoader.getById(27)))
                        ,
                        // subdodavatel
                        fn.backRef(
                                FieldTypeId.parse("d1002.main"),
                                FieldTypeId.parse("d1641.c"),
                                enabledFondInheritanceLoader.getThisAndChildren(fondLoader.getById(75)))
                ));
            }
            if (typeId.value().equals("d1642")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1642.c")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                // Same structure as d1641.c, reading d2081.c and d1642.c from the same two fond
                // trees.
                formula = fn.round2(fn.sumVector(
                        // expert
                        fn.backRef(
                                FieldTypeId.parse("d1002.main"),
                                FieldTypeId.parse("d2081.c"),
                                enabledFondInheritanceLoader.getThisAndChildren(fondLoader.getById(27)))
                        ,
                        // subdodavatel
                        fn.backRef(
                                FieldTypeId.parse("d1002.main"),
                                FieldTypeId.parse("d1642.c"),
                                enabledFondInheritanceLoader.getThisAndChildren(fondLoader.getById(75)))
                ));
            }

            if (typeId.value().equals("d8005")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d8005.h")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                // Four whenCase branches plus a default. No back-referenced values gives new.
                // Neither returned nor in_progress present gives done. Any returned gives return.
                // Any in_progress gives inprogress. Each case rebuilds the same backRef over
                // d2012.a and d2096.s across every fond from getAll().
                formula = fn.match(
                        fn.whenCase(
                                fn.equal(
                                        fn.constZero(),
                                        fn.vectorSize(fn.<AcceptableValueFieldValue<LabeledIdentified<String>>, LabeledIdentified<String>>backRef(FieldTypeId.parse("d2012.a"), FieldTypeId.parse("d2096.s"), enabledFondInheritanceLoader.getAll()))
                                ),
                                fn.constAcceptableVal("SUTOR_REFERENCE_STATE", "new")
                        ),
                        fn.whenCase(
                                fn.not(fn.or(
                                        fn.anyMatch(
                                                fn.constAcceptableVal("SUTOR_REPORT_STATE", "returned"),
                                                fn.backRef(FieldTypeId.parse("d2012.a"), FieldTypeId.parse("d2096.s"), enabledFondInheritanceLoader.getAll())
                                        ),
                                        fn.anyMatch(
                                                fn.constAcceptableVal("SUTOR_REPORT_STATE", "in_progress"),
                                                fn.backRef(FieldTypeId.parse("d2012.a"), FieldTypeId.parse("d2096.s"), enabledFondInheritanceLoader.getAll())
                                        )
                                )),
                                fn.constAcceptableVal("SUTOR_REFERENCE_STATE", "done")
                        ),
                        fn.whenCase(
                                fn.anyMatch(
                                        fn.constAcceptableVal("SUTOR_REPORT_STATE", "returned"),
                                        fn.backRef(FieldTypeId.parse("d2012.a"), FieldTypeId.parse("d2096.s"), enabledFondInheritanceLoader.getAll())
                                ),
                                fn.constAcceptableVal("SUTOR_REFERENCE_STATE", "return")
                        ),
                        fn.whenCase(
                                fn.anyMatch(
                                        fn.constAcceptableVal("SUTOR_REPORT_STATE", "in_progress"),
                                        fn.backRef(FieldTypeId.parse("d2012.a"), FieldTypeId.parse("d2096.s"), enabledFondInheritanceLoader.getAll())
                                ),
                                fn.constAcceptableVal("SUTOR_REFERENCE_STATE", "inprogress")
                        ),
                        // fallback
                        fn.defaultCase(fn.constAcceptableVal("SUTOR_REFERENCE_STATE", "new"))
                );
            }

            if (typeId.value().equals("d1150")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1150.c")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                // This and the following four subfields, d1150.e to d1150.h, each round the sum of
                // one back-referenced value. Unlike some of the formulas they read, they pass no
                // fond set to backRef.
                formula = fn.round2(fn.sumVector(fn.backRef(
                        FieldTypeId.parse("d1002.main"),
                        FieldTypeId.parse("d1644.c")
                )));
            }
            if (typeId.value().equals("d1150.e")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                formula = fn.round2(fn.sumVector(fn.backRef(
                        FieldTypeId.parse("d1002.main"),
                        FieldTypeId.parse("d1650.c")
                )));
            }
            if (typeId.value().equals("d1150.f")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                formula = fn.round2(fn.sumVector(fn.backRef(
                        FieldTypeId.parse("d1002.main"),
                        FieldTypeId.parse("d1651.c")
                )));
            }
            if (typeId.value().equals("d1150.g")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                formula = fn.round2(fn.sumVector(fn.backRef(
                        FieldTypeId.parse("d1002.main"),
                        FieldTypeId.parse("d1641.c")
                )));
            }
            if (typeId.value().equals("d1150.h")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                formula = fn.round2(fn.sumVector(fn.backRef(
                        FieldTypeId.parse("d1002.main"),
                        FieldTypeId.parse("d1642.c")
                )));
            }

            if (typeId.value().equals("d2205")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d2205.t")) {
                // SPECIFIC_FIELD_LINK makes getLinkDef require both ids below, through
                // requireNonNull; a missing one would fail this entity.
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d2200.main");
                // The second id is the literal "fond", parsed like any other field type id.
                linkedRecordFieldTypeId = FieldTypeId.parse("fond");
            }

            if (typeId.value().equals("d1882")) {
                parentOfAnyGenerated = true;
            }

            if (typeId.value().equals("d1882.a")) {
                // The same assignment pattern repeats for the rest of this block: link type, then
                // the field to follow, then the field read on the linked record.
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d1880.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1850.a");
            }

            if (typeId.value().equals("d8981")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d8981.e")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d8980.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1881.e");
            }

            if (typeId.value().equals("d8982")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d8982.a")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d8980.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1882.a");
            }

        }

        // Runs after the shared block. For type ids that both blocks handle, its values replace
        // the earlier ones.
        if (rootSerialCodeMatcher.isSystis()) {
            //client specific
            if (typeId.value().equals("d2071")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d2071.c")) {
                recordLinkType = FieldRecordLinkType.FORMULA;
                specificLinkFieldTypeId = null;

                // Three rounded products, each wrapped in orZero before rounding, are added by
                // fn.sum. fn.sum is used here, not sumVector, because all three parts are single
                // values.
                Round mnozstviStrojNaklad = fn.round2(
                        fn.orZero(fn.multiply(
                                        fn.ref("d2064.main", "d2221.c"),
                                        fn.localRef("d2070.o")
                                )
                        )
                );
                Round mnozstviOsobaNaklad = fn.round2(
                        fn.orZero(fn.multiply(
                                        fn.ref("d2054.main", "d2221.c"),
                                        fn.localRef("d2070.m")
                                )
                        )
                );
                Round prescasOsobaNaklad = fn.round2(
                        fn.orZero(fn.multiply(
                                        fn.ref("d2054.main", "d2221.d"),
                                        fn.localRef("d2070.n")
                                )
                        )
                );

                // No outer round2 is applied, unlike the d1644.c formula, which rounds the sum
                // again.
                formula = fn.sum(mnozstviOsobaNaklad, prescasOsobaNaklad, mnozstviStrojNaklad);
            }

            if (typeId.value().equals("d2081")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d2081.c")) {
                recordLinkType = FieldRecordLinkType.FORMULA;
                specificLinkFieldTypeId = null;

                // Mirrors d2071.c with the d2045, d2040 and d2080 fields in place of d2064, d2054
                // and d2070.
                Round mnozstviStrojProdej = fn.round2(
                        fn.orZero(fn.multiply(
                                        fn.ref("d2045.main", "d2221.c"),
                                        fn.localRef("d2080.o")
                                )
                        )
                );
                Round mnozstviOsobaProdej = fn.round2(
                        fn.orZero(fn.multiply(
                                        fn.ref("d2040.main", "d2221.c"),
                                        fn.localRef("d2080.m")
                                )
                        )
                );
                Round prescasOsobaProdej = fn.round2(
                        fn.orZero(fn.multiply(
                                        fn.ref("d2040.main", "d2221.d"),
                                        fn.localRef("d2080.n")
                                )
                        )
                );

                // Same shape as the d2071.c sum, built from the three products above.
                formula = fn.sum(mnozstviOsobaProdej, prescasOsobaProdej, mnozstviStrojProdej);
            }

            if (typeId.value().equals("d1881")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1881.e")) {
                // Uses the same link ids that the last block assigns for d1881.e, so the outcome
                // does not depend on which of the two blocks runs.
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d1880.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1820.e");
            }

            if (typeId.value().equals("d8925")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d8925.a")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d8980.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1825.a");
            }

            if (typeId.value().equals("d8955")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d8955.a")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d8980.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1855.a");
            }
            if (typeId.value().equals("d8955.b")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d8980.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1855.b");
            }


            if (typeId.value().equals("d8951")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d8951.a")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d8980.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1851.a");
            }

        }

        // Runs last, so for type ids it shares with the earlier blocks its assignments are the
        // ones that reach getLinkDef.
        if (rootSerialCodeMatcher.isSutorAll()) {
            if (typeId.value().equals("d1710")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1710.x")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                // Three values fill the three %s slots in order. The third slot takes d1710.d when
                // present and the empty string constant otherwise.
                formula = fn.format("%s %s %s",
                        fn.localRef("d1710.a"),
                        fn.localRef("d1710.b"),
                        fn.conditional(
                                fn.present(fn.<StringFieldValue, String>localRef("d1710.d")),
                                fn.localRef("d1710.d"),
                                fn.constString("")
                        )
                );
            }
            if (typeId.value().equals("d2013")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d2013.x")) {
                // SPECIFIC_FIELD_ORIGIN, like SPECIFIC_FIELD_LINK, needs both ids set, or
                // getLinkDef throws.
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_ORIGIN;

                specificLinkFieldTypeId = FieldTypeId.parse("d1005.a");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1113.x");
            }


            if (typeId.value().equals("d3011")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d3011.a")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d1670.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1530.a");
            }

            // These ids only set the parent flag; this block assigns no subfield formulas or links
            // to them.
            if (typeId.value().equals("d245")) {
                parentOfAnyGenerated = true;
            }

            if (typeId.value().equals("d1810")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1005")) {
                parentOfAnyGenerated = true;
            }

            if (typeId.value().equals("d1810.o")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                // Compares the local d1820.e value with fixed SUTOR_DEAL_TYPE values and picks a
                // sequence for each. Values 3 and 4 share osobni_cislo_hpp, and anything unmatched
                // falls to osobni_cislo. "%.0f" in Java format syntax prints the number with no
                // decimal places.
                formula = fn.match(
                        fn.whenCase(
                                fn.equal(
                                        fn.localRef("d1820.e"),
                                        fn.constAcceptableVal("SUTOR_DEAL_TYPE", "3")
                                ),
                                fn.format("%.0f", fn.sequence("osobni_cislo_hpp"))
                        ),
                        fn.whenCase(
                                fn.equal(
                                        fn.localRef("d1820.e"),
                                        fn.constAcceptableVal("SUTOR_DEAL_TYPE", "4")
                                ),
                                fn.format("%.0f", fn.sequence("osobni_cislo_hpp"))
                        ),
                        fn.whenCase(
                                fn.equal(
                                        fn.localRef("d1820.e"),
                                        fn.constAcceptableVal("SUTOR_DEAL_TYPE", "5")
                                ),
                                fn.format("%.0f", fn.sequence("osobni_cislo_zivnost"))
                        ),
                        fn.whenCase(
                                fn.equal(
                                        fn.localRef("d1820.e"),
                                        fn.constAcceptableVal("SUTOR_DEAL_TYPE", "6")
                                ),
                                fn.format("%.0f", fn.sequence("osobni_cislo_subdodavatele"))
                        ),
                        fn.whenCase(
                                fn.equal(
                                        fn.localRef("d1820.e"),
                                        fn.constAcceptableVal("SUTOR_DEAL_TYPE", "10")
                                ),
                                fn.format("%.0f", fn.sequence("osobni_cislo_praxe"))
                        ),
                        fn.whenCase(
                                fn.equal(
                                        fn.localRef("d1820.e"),
                                        fn.constAcceptableVal("SUTOR_DEAL_TYPE", "8")
                                ),
                                fn.format("%.0f", fn.sequence("osobni_cislo_dpp"))
                        ),
                        fn.whenCase(
                                fn.equal(
                                        fn.localRef("d1820.e"),
                                        fn.constAcceptableVal("SUTOR_DEAL_TYPE", "9")
                                ),
                                fn.format("%.0f", fn.sequence("osobni_cislo_dpc"))
                        ),
                        fn.whenCase(
                                fn.equal(
                                        fn.localRef("d1820.e"),
                                        fn.constAcceptableVal("SUTOR_DEAL_TYPE", "7")
                                ),
                                fn.format("%.0f", fn.sequence("osobni_cislo_zarazka"))
                        ),
                        fn.defaultCase(fn.format("%.0f", fn.sequence("osobni_cislo")))
                );
            }

            if (typeId.value().equals("d1006")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1006.a")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                // refOrigin over d1001.a and d1115.a is used only when d1001.a is present;
                // otherwise the field gets the empty string constant.
                formula = fn.conditional(
                        fn.present(fn.<StringFieldValue, String>localRef("d1001.a")),
                        fn.refOrigin("d1001.a", "d1115.a"),
                        fn.constString("")
                );
            }

            if (typeId.value().equals("d1607")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1607.a")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                // Same fallback shape as the d1003.a formula, but with billcode fields.
                formula = fn.<StringFieldValue, String>coalesce(
                        // local billcode
                        fn.localRef("d1609.a"),
                        // else delegated billcode
                        fn.ref("d1002.main", "d1607.a")
                );
            }


            if (typeId.value().equals("d1644")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1644.c")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                // The labour part multiplies three factors, the referenced d2221.c value and the
                // local d1617.m and d1612.m. The other part multiplies d1615.c by d1612.m. Each is
                // rounded, and their sum is rounded again.
                Round nabidnutaPrace = fn.round2(
                        fn.orZero(fn.multiply(
                                fn.ref("d1608.main", "d2221.c"),
                                fn.localRef("d1617.m"),
                                fn.localRef("d1612.m")
                        ))
                );
                Round nabidnutyMaterialNeboSubdodavka = fn.round2(
                        fn.orZero(fn.multiply(
                                fn.localRef("d1615.c"),
                                fn.localRef("d1612.m")
                        ))
                );

                formula = fn.round2(fn.sum(nabidnutaPrace, nabidnutyMaterialNeboSubdodavka));
            }

            if (typeId.value().equals("d1656")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1656.c")) {
                recordLinkType = FieldRecordLinkType.FORMULA;

                // The local d1657.c value, wrapped in orZero and vectorized, is added to d1656.c
                // values from back-referencing records within the fond tree loaded by id 77.
                formula = fn.round2(fn.sumVector(
                        fn.vectorize(fn.orZero(fn.localRef("d1657.c"))),
                        fn.backRef(
                                FieldTypeId.parse("d1002.main"),
                                FieldTypeId.parse("d1656.c"),
                                enabledFondInheritanceLoader.getThisAndChildren(fondLoader.getById(77)))
                ));
            }


            if (typeId.value().equals("d1150")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1150.d")) {
                // d1150.d is defined only in this block, while d1150.c and d1150.e to d1150.h come
                // from the shared block, so all of them are set only when both checks pass.
                recordLinkType = FieldRecordLinkType.FORMULA;

                formula = fn.round2(fn.sumVector(fn.backRef(
                        FieldTypeId.parse("d1002.main"),
                        FieldTypeId.parse("d1656.c")
                )));
            }

            if (typeId.value().equals("d1659")) {
                parentOfAnyGenerated = true;
            }


            // Here d2071 and d2081 only receive the parent flag. Their subfield formulas are set
            // only in the second-check block.
            if (typeId.value().equals("d2071")) {
                parentOfAnyGenerated = true;
            }

            if (typeId.value().equals("d2081")) {
                parentOfAnyGenerated = true;
            }


            if (typeId.value().equals("d2037")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d2037.a")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d2051.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1883.a");
            }


            if (typeId.value().equals("d1850")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1850.i")) {
                // For these two subfields the followed field is a plain subfield, d1850.a, not a
                // main refholder id.
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d1850.a");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1210.v");
            }

            if (typeId.value().equals("d1850")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1850.j")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d1850.a");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1210.w");
            }

            if (typeId.value().equals("d1852")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1852.x")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d1851.a");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1230.x");
            }


            if (typeId.value().equals("d1881")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1881.e")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d1880.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1820.e");
            }

            if (typeId.value().equals("d1883")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1883.a")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d1880.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1851.a");
            }

            if (typeId.value().equals("d1884")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1884.x")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d1880.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1852.x");
            }

            if (typeId.value().equals("d1885")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1885.a")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d1880.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1825.a");
            }

            if (typeId.value().equals("d1886")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d1886.m")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d1880.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1840.m");
            }



            if (typeId.value().equals("d8981")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d8981.e")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d8980.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1881.e");
            }

            if (typeId.value().equals("d8983")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d8983.a")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d8980.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1883.a");
            }

            if (typeId.value().equals("d8984")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d8984.x")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d8980.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1884.x");
            }

            if (typeId.value().equals("d8985")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d8985.a")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d8980.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1885.a");
            }

            if (typeId.value().equals("d8986")) {
                parentOfAnyGenerated = true;
            }
            if (typeId.value().equals("d8986.m")) {
                recordLinkType = FieldRecordLinkType.SPECIFIC_FIELD_LINK;

                specificLinkFieldTypeId = FieldTypeId.parse("d8980.main");
                linkedRecordFieldTypeId = FieldTypeId.parse("d1886.m");

            }

        }

        // The entry field subfield code is trimmed and blank becomes null. Only the two
        // entry-field link types need it, and for them getLinkDef rejects null.
        LinkDef linkDef = getLinkDef(recordLinkType,
                formula, specificLinkFieldTypeId, linkedRecordFieldTypeId,
                StringUtil.notBlankTrimmedString(entity.getLinkedRecordEntryFieldSubfieldCode()));

        // A blank name falls back to the id's string form, so every native type ends up with a
        // non-null name.
        return new PrefabFieldType(typeId,
                ObjectUtil.firstNotNull(StringUtil.notBlankTrimmedString(entity.getName()), typeId.toString()),
                false,
                !entity.getNotRepeatable(),
                true,
                linkDef,
                FieldSource.common(),
                getTransferType(entity),
                linkedRecordFond,
                phraseGroupId,
                exportTypeId == null ? FieldExportSetting.disabled() : FieldExportSetting.to(exportTypeId),
                normalizeDatatypeName(datatypeName),
                bindingToDatatypeNameMap.containsKey(datatypeName) ? datatypeName : null,
                format,
                getFieldValueGeneration(parentOfAnyGenerated, recordLinkType, fdefGeneration, typeId));
    }

    /**
     * Two lookups in a row: a pic found in the binding map is replaced by its mapped name, which
     * can then be normalized again. Example: if the binding map maps P to Q and the normalization
     * map maps Q to R, the result is R. A name that is in neither map is returned unchanged.
     */
    private String normalizeDatatypeName(String pic) {
        String normalizedBindingToDatatypeName = bindingToDatatypeNameMap.getOrDefault(pic, pic);
        return datatypeNormalizationMap.getOrDefault(normalizedBindingToDatatypeName, normalizedBindingToDatatypeName);
    }

    @NonNull
    private FdefGeneration getFieldValueGeneration(boolean parentOfGenerated, FieldRecordLinkType recordLinkType, FdefGeneration fdefGeneration, FieldTypeId typeId) {
        // The three generated values are returned before the parent flag or link type is looked
        // at, so configuring any of them is never overridden or warned about.
        if (fdefGeneration.equals(FdefGeneration.GENERATED_PHYSICAL)) {
            return fdefGeneration;
        } else if (fdefGeneration.equals(FdefGeneration.GENERATED)) {
            return fdefGeneration;
        } else if (fdefGeneration.equals(FdefGeneration.GENERATED_NOPERSIST)) {
            return fdefGeneration;
        }

        // The parent flag takes precedence over the link type.
        if (parentOfGenerated) {
            return weakAssertThat(fdefGeneration, FdefGeneration.GENERATED_FIELD_PARENT, typeId);
        }

        // The switch expression covers every link type, and each case returns the value derived
        // from it. Example: a FORMULA type configured as PHYSICAL returns GENERATED and logs a
        // warning, while one configured as GENERATED already returned above.
        return switch (recordLinkType) {
            case NO_LINK -> weakAssertThat(fdefGeneration, FdefGeneration.PHYSICAL, typeId);
            case THIS_FIELD_ENTRYFIELD_LINK -> weakAssertThat(fdefGeneration, FdefGeneration.PHYSICAL_LINK_GENERATED_VALUE, typeId);
            case LOCAL_RECORD, SIBLING_REFHOLDER_ENTRYFIELD_LINK, SPECIFIC_FIELD_LINK, SPECIFIC_FIELD_ORIGIN, FORMULA ->
                    weakAssertThat(fdefGeneration, FdefGeneration.GENERATED, typeId);
        };
    }

    /**
     * The derived value always wins. A mismatch with the configured value is only logged at warn
     * level, so the returned generation can differ from the stored configuration.
     */
    private FdefGeneration weakAssertThat(FdefGeneration configuredValue, FdefGeneration returnValue, FieldTypeId typeId) {
        if (!returnValue.equals(configuredValue)) {
            log.warn("{} wants {} but {} is configured!", typeId, returnValue, configuredValue);
        }

        return returnValue;
    }

    private @NonNull LinkDef getLinkDef(
            @NonNull FieldRecordLinkType recordLinkType,
            @Nullable Formula<?> formula,
            @Nullable FieldTypeId specificLinkFieldTypeId,
            @Nullable FieldTypeId linkedRecordFieldTypeId,
            @Nullable String linkedRecordEntryFieldSubfieldCode) {
        // Each link type maps to one LinkDef. The requireNonNull checks throw
        // NullPointerException, which convertWithExceptionNesting rewraps with the entity id.
        return switch (recordLinkType) {
            case NO_LINK -> new NoLinkDef();
            case THIS_FIELD_ENTRYFIELD_LINK -> new SimpleEntryCustomSubfieldLinkDef(Objects.requireNonNull(linkedRecordEntryFieldSubfieldCode,
                    "Record link type defined as simple-relation but linked record entry field subfield code is null"));
            // LOCAL_RECORD reads linkedRecordFieldTypeId, which this class assigns only in the
            // hardcoded blocks of convert; a null value fails here.
            case LOCAL_RECORD -> new SelfRecordDef(Objects.requireNonNull(linkedRecordFieldTypeId));
            case SIBLING_REFHOLDER_ENTRYFIELD_LINK -> new SiblingRefholderToCustomEntrySubfieldLinkDef(
                    Objects.requireNonNull(linkedRecordEntryFieldSubfieldCode,
                    "Record link type defined as complex-relation but linked record entry field subfield code is null"));

            case SPECIFIC_FIELD_LINK -> new SpecificFieldLinkDef(Objects.requireNonNull(specificLinkFieldTypeId),
                    Objects.requireNonNull(linkedRecordFieldTypeId));
            case SPECIFIC_FIELD_ORIGIN -> new SpecificFieldOriginDef(Objects.requireNonNull(specificLinkFieldTypeId),
                    Objects.requireNonNull(linkedRecordFieldTypeId));


            // The message supplier is evaluated only when the formula is missing, and names the
            // link type that required it.
            case FORMULA -> new FormulaDef<>(Objects.requireNonNull(formula,
                    () -> "Record link type defined as %s but formula is null".formatted(recordLinkType)));
        };
    }

    /**
     * Only a missing transfer type, signalled by one of these two exceptions, falls back to the
     * default. Any other failure propagates and fails the entity through
     * convertWithExceptionNesting.
     */
    private TransferType getTransferType(FieldTypeEntity dto) {
        try {
            return transferTypeLoader.getById(dto.getTransferTypeId());
        } catch (EmptyResultDataAccessException | ItemNotFoundException e) {
            // fallback to common transfer type config
            return defaultTransferTypeProvider.get();
        }
    }

}
