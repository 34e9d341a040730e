/*
 * Builds the full tree of field types from flat prefab definitions. All prefabs are loaded and the
 * topfields are cut out as roots. A Mapper turns each root into a SimpleFieldType, cutting its
 * child prefabs out of the shared cutter and mapping them recursively as subfield types. Each
 * field is classed as controlfield, datafield or subfield, which decides its codebook and value
 * converter. It also gets a datatype, a format, a link-root fond and an optional cached formula
 * derived from its link definition, and any mapping failure is rethrown as DataAccessException
 * naming the failing field id.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.collection.ListCutter;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.object.AcceptableValueGroupItem;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.fn.Formulas;
import cz.sollania.portaro.record.detail.format.DatetimeRangeValueFormat;
import cz.sollania.portaro.record.detail.format.NumberValueFormat;
import cz.sollania.portaro.record.detail.format.TextValueFormat;
import cz.sollania.portaro.record.detail.format.ValueFormat;
import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.link.def.FormulaDef;
import cz.sollania.portaro.record.detail.link.def.NativeNameLinkDef;
import cz.sollania.portaro.record.detail.link.def.NoLinkDef;
import cz.sollania.portaro.record.detail.link.def.SelfRecordDef;
import cz.sollania.portaro.record.detail.link.def.SiblingRefholderToCustomEntrySubfieldLinkDef;
import cz.sollania.portaro.record.detail.link.def.SimpleEntryCustomSubfieldLinkDef;
import cz.sollania.portaro.record.detail.link.def.SpecificFieldLinkDef;
import cz.sollania.portaro.record.detail.link.def.SpecificFieldOriginDef;
import cz.sollania.portaro.record.detail.value.FieldValueConverter;
import cz.sollania.portaro.record.detail.value.FieldValueConverterFactory;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Each getAll call builds a fresh cutter and Mapper, so no mapping state is carried from one call
 * to the next.
 */
@Slf4j
@RequiredArgsConstructor
public class PrefabsToFieldTypesConvertingLoader implements AllValuesProvider<FieldType<?>> {

  @NonNull
  private final Codebook<PrefabFieldType, FieldTypeId> prefabFieldTypeLoader;

  @NonNull
  private final FieldValueConverterFactory fieldValueConverterFactory;

  @NonNull
  private final FieldAcceptableValuesResolver fieldAcceptableValuesResolver;

  @NonNull
  private final FieldStorageBehaviourResolver fieldStorageBehaviourResolver;

  @NonNull
  private final ByIdLoadable<ScalarDatatype, String> scalarDatatypeLoader;

  @NonNull
  private final Formulas fn;

  @NonNull
  private final UnknownFieldTypeFactory unknownFieldTypeFactory;

  @Override
  public List<FieldType<?>> getAll() {
    List<PrefabFieldType> prefabs = prefabFieldTypeLoader.getAll();
    ListCutter<PrefabFieldType> fieldTypesCutter = ListCutter.ofCopyOf(prefabs);
    // Topfields are cut out first, so the cutter handed to the Mapper holds only the remaining
    // non-topfield prefabs.
    List<PrefabFieldType> prefabTopfields = fieldTypesCutter.cut(PrefabFieldType::isTopfield);
    Mapper mapper = new Mapper(fieldTypesCutter, unknownFieldTypeFactory);
    // Only roots are mapped here, and their subfields are attached inside the Mapper; the result
    // is sorted by code and collected into an unmodifiable list.
    return prefabTopfields.stream()
        .map(mapper::map)
        .sorted(Comparator.comparing(WithCode::getCode))
        .collect(Collectors.toUnmodifiableList());
  }

  /**
   * Chosen by getFieldKind: a parent in the id makes a subfield; otherwise a field with child
   * prefabs is a datafield and one with none is a controlfield.
   */
  private enum Kind {
    CONTROLFIELD, DATAFIELD, SUBFIELD
  }

  private class Mapper {

    @NonNull
    private final ListCutter<PrefabFieldType> subfieldTypesCutter;

    /**
     * Grouped once by existingParent before any child is cut. Each field cuts its children before
     * getFieldKind runs, so getFieldKind reads this snapshot rather than the shrinking cutter.
     */
    @NonNull
    private final Map<FieldTypeId, List<PrefabFieldType>> parentToSubfieldTypesCache;

    @NonNull
    private final UnknownFieldTypeFactory unknownFieldTypeFactory;

    public Mapper(@NonNull ListCutter<PrefabFieldType> subfieldTypesCutter,
        @NonNull UnknownFieldTypeFactory unknownFieldTypeFactory) {
      this.subfieldTypesCutter = subfieldTypesCutter;
      this.parentToSubfieldTypesCache = subfieldTypesCutter.remainingItems()
          .stream()
          .collect(Collectors.groupingBy(prefabFieldType -> prefabFieldType.id().existingParent()));
      this.unknownFieldTypeFactory = unknownFieldTypeFactory;
    }

    private FieldType<?> map(@NonNull PrefabFieldType prefabFieldType) {
      return createFieldTypeIncludingSubfieldTypesRethrowing(prefabFieldType);
    }

    /**
     * Wraps any failure, including nested ones from subfields, in DataAccessException carrying the
     * prefab id, so a broken subfield reports its own id inside its parent's error.
     */
    private FieldType<?> createFieldTypeIncludingSubfieldTypesRethrowing(@NonNull PrefabFieldType prefabFieldType) {
      try {
        return createFieldTypeIncludingSubfieldTypes(prefabFieldType);
      } catch (Exception e) {
        throw new DataAccessException("Cannot map field type %s: %s".formatted(prefabFieldType.id(), e.getMessage()),
            prefabFieldType.id().toString(), e);
      }
    }

    private FieldType<?> createFieldTypeIncludingSubfieldTypes(@NonNull PrefabFieldType prefab) {
      // Takes this field's children out of the shared cutter, so each subfield prefab is mapped
      // under one parent only.
      List<PrefabFieldType> prefabSubfieldTypes = subfieldTypesCutter.cut(
          prefabSubfield -> prefabSubfield.hasParent(prefab.id()));
      Kind fieldKind = getFieldKind(prefab);
      // Formulas derived from the link definition are wrapped by fn.cache; NoLinkDef yields none.
      Optional<Formula<?>> formula = getFormula(prefab).map(fn::cache);
      Optional<ScalarDatatype> valueDatatype = getDatatype(prefab, prefabSubfieldTypes);
      // A null format gives no value format; otherwise each of the three format constants maps to
      // its own ValueFormat.
      Optional<ValueFormat> valueFormat = Optional.ofNullable(prefab.format())
          .map(format -> switch (format) {
            case PERCENTAGE -> NumberValueFormat.ofPercentage();
            case DATE_GRANULARITY -> DatetimeRangeValueFormat.ofDateGranularity();
            case MARKDOWN_TEXT -> TextValueFormat.ofMarkdown();
          });
      // Falls back to FieldTypes.NO_LINK_FOND when the prefab sets no link root fond constraint.
      Optional<Fond> linkRootFond = Optional.ofNullable(prefab.linkRootFondConstraint())
          .or(() -> FieldTypes.NO_LINK_FOND);
      // Controlfields and subfields need a datatype here. orElseThrow fails when getDatatype
      // returned empty, which happens when the prefab has children but neither a datatypeName nor
      // a phrase group, and that error is rethrown as DataAccessException; datafields get no
      // codebook.
      Optional<Codebook<? extends LabeledIdentified<?>, ?>> codebook = switch (fieldKind) {
        case CONTROLFIELD, SUBFIELD -> fieldAcceptableValuesResolver.resolve(valueDatatype.orElseThrow());
        case DATAFIELD -> FieldTypes.NO_CODEBOOK;
      };
      // Controlfield and datafield converters ignore the field type passed in; only subfields
      // build their converter from the created type.
      Function<FieldType<?>, FieldValueConverter> converterFactory = switch (fieldKind) {
        case CONTROLFIELD -> type -> FieldValueConverterFactory.createDefaultForControlfield();
        case DATAFIELD -> type -> FieldValueConverterFactory.createDefaultForDatafield();
        case SUBFIELD -> fieldValueConverterFactory::createForSimpleSubfield;
      };
      // Storage behaviour is resolved from the prefab's generation, and unknown subfield types are
      // created by the factory on demand.
      FieldType<?> fieldType = new SimpleFieldType<>(
          prefab.id(),
          prefab.nativeName(),
          prefab.refholder(),
          prefab.repeatable(),
          prefab.autonomous(),
          formula,
          codebook,
          prefab.fieldSource(),
          prefab.transferType(),
          valueDatatype,
          valueFormat,
          linkRootFond,
          prefab.fieldExportSetting(),
          converterFactory,
          prefab.binding(),
          prefab.generation(),
          fieldStorageBehaviourResolver.resolve(prefab.generation()),
          unknownFieldTypeFactory::createUnknownSubfieldType
      );
      // Children go through the rethrowing path, which recursively cuts and maps their own
      // children, and are attached once the parent object exists.
      prefabSubfieldTypes.stream()
          .map(this::createFieldTypeIncludingSubfieldTypesRethrowing)
          .forEach(fieldType::addSubfieldType);
      return fieldType;
    }

    private Optional<ScalarDatatype> getDatatype(
        @NonNull PrefabFieldType prefab,
        List<PrefabFieldType> prefabSubfieldTypes
    ) {
      // some special cases, just as they are
      if (prefab.id().value().equals("d1641.c")
          || prefab.id().value().equals("d1642.c")
          || prefab.id().value().equals("d1650.c")
          || prefab.id().value().equals("d1651.c")
          || prefab.id().value().equals("d1656.c")
      ) {
        return Optional.of(CoreConstants.Datatype.NUMBER_DECIMAL_2);
      }

      // Having both filled is only logged; datatypeName then takes precedence below.
      if (prefab.datatypeName() != null && prefab.phraseGroupId() != null) {
        log.warn("Invalid fdef[aut] configuration for field {}: both datatypeName ('{}') and fk_frazeskup ('{}') filled",
            prefab.id(), prefab.datatypeName(), prefab.phraseGroupId());
      }

      if (prefab.datatypeName() != null) {
        // Names starting with VAL become an ad-hoc scalar over AcceptableValueGroupItem with
        // String values; any other name must be resolvable by scalarDatatypeLoader.
        if (prefab.datatypeName().startsWith("VAL")) {
          return Optional.of(Datatype.scalar(prefab.datatypeName(), AcceptableValueGroupItem.class, String.class));
        } else {
          return Optional.of(scalarDatatypeLoader.getById(prefab.datatypeName()));
        }
      } else {
        if (prefab.phraseGroupId() != null) {
          // A phrase group builds a scalar named FRZ followed by the group id, e.g. group 12 gives
          // FRZ12.
          return Optional.of(Datatype.scalar("FRZ" + prefab.phraseGroupId(), String.class));
        } else {
          // With neither a datatype nor a phrase group, a field with children has no datatype of
          // its own, while a leaf defaults to TEXT.
          if (!prefabSubfieldTypes.isEmpty()) { // has any subfields, as we haven't filled anything so far
            return Optional.empty();
          } else {
            return Optional.of(CoreConstants.Datatype.TEXT);
          }
        }
      }
    }

    @NonNull
    private Kind getFieldKind(@NonNull PrefabFieldType prefab) {
      if (prefab.id().hasParent()) {
        return Kind.SUBFIELD;
      } else {
        List<PrefabFieldType> prefabSubfieldTypes = parentToSubfieldTypesCache.getOrDefault(prefab.id(),
            List.<PrefabFieldType>of());
        return prefabSubfieldTypes.isEmpty() ? Kind.CONTROLFIELD : Kind.DATAFIELD;
      }
    }

    @NonNull
    private Optional<Formula<?>> getFormula(@NonNull PrefabFieldType prefab) {
      FieldTypeId id = prefab.id();
      // This pattern switch has no default, so a null linkDef throws NullPointerException, which
      // the rethrowing wrapper reports. Each link kind becomes a vector reference lookup, except
      // native name, which uses a single ref.
      return switch (prefab.linkDef()) {
        case FormulaDef<?> formulaDef -> Optional.of(formulaDef.formula());
        case SelfRecordDef selfRecordDef -> Optional.of(
            fn.vectRef(LookupDefinition.ofSelfRecord(selfRecordDef.targetFieldTypeId())));
        case SpecificFieldLinkDef specificFieldLinkDef -> Optional.of(
            fn.vectRef(LookupDefinition.ofSpecificFieldLink(specificFieldLinkDef.linkFieldTypeId(),
                specificFieldLinkDef.linkedRecordFieldTypeId())));
        case SpecificFieldOriginDef specificFieldOriginDef -> Optional.of(
            fn.vectRef(LookupDefinition.ofSpecificFieldOrigin(specificFieldOriginDef.originFieldTypeId(),
                specificFieldOriginDef.originedRecordFieldTypeId())));
        case SiblingRefholderToCustomEntrySubfieldLinkDef siblingDef -> Optional.of(
            fn.vectRef(LookupDefinition.ofRefholderToCustomEntrySubfield(id.withCode("main"),
                siblingDef.linkedRecordCustomEntrySubfieldCode())));
        case SimpleEntryCustomSubfieldLinkDef simpleEntryDef -> Optional.of(
            fn.vectRef(LookupDefinition.ofSelfLink(simpleEntryDef.linkedRecordCustomEntrySubfieldCode())));
        case NativeNameLinkDef nativeNameDef -> Optional.of(
            fn.ref(LookupDefinition.ofSelfLinkNativeName()));
        case NoLinkDef noLinkDef -> Optional.empty();
      };
    }

  }

}
