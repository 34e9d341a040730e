/*
 * Describes one type of record field or subfield: a set of final settings fixed at construction
 * plus a mutable list of subfield types that callers fill through addSubfieldType. Most getters
 * return the stored settings as given. getText builds a localized label that falls back to the
 * native name, and getLookups derives lookup definitions from the formula. Subfield lookups search
 * the list and, when nothing matches, ask the unknown-subfield factory for a type built from the
 * requested id. isGroup and the error text of getValueDatatypeOrThrow depend on which subfields
 * have been added, so their results change as the list grows.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.NamedLabeledIdentified;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.format.ValueFormat;
import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.source.FieldSource;
import cz.sollania.portaro.record.detail.value.FieldValueConverter;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.edit.FieldForceSearchSubject;
import cz.sollania.portaro.record.fond.Fond;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import lombok.Getter;
import lombok.NonNull;

/** Jednoduchý typ pole záznamu */
public class SimpleFieldType<V extends ScalarFieldValue<V, ?>> extends BasicIdentified<String> implements FieldType<V>,
        Identified<String>, NamedLabeledIdentified<String>, Serializable {
    
    /** ID typu */
    @NonNull
    @JsonIgnore
    @Getter
    private final FieldTypeId fieldTypeId;
    
    /** Pojmenování pole, použité, pokud není k dispozici lokalizovaný název */
    @NonNull
    private final String nativeName;
    
    /** Jestli se jedná o referenční pole */
    @JsonIgnore
    @Getter
    private final boolean refholder;
    
    /** Jestli je pole opakovatelné */
    @Getter
    private final boolean repeatable;
    
    /**
     * Read by hasAutonomousSubfieldTypes of a parent type, which checks whether any of its
     * subfield types reports true here.
     */
    @Getter
    private final boolean autonomous;
    
    /** Pokud má pole formuli, tak reprezentace této formule */
    @NonNull
    private final Optional<Formula<?>> formula;
    
    /** Položky číselniku, je-li daný pro toto pole vytvořen */
    @NonNull
    private final Optional<Codebook<? extends LabeledIdentified<?>, ?>> codebook;
    
    /** Zdroj pole */
    @NonNull
    @JsonIgnore
    @Getter
    private final FieldSource fieldSource;
    
    /** Typ přenosu pole */
    @NonNull
    @Getter
    private final TransferType transferType;
    
    /** Datový typ hodnoty tohoto pole */
    @NonNull
    private final Optional<ScalarDatatype> valueDatatype;
    
    /** Jaké má mít hodnota toho pole formát */
    @NonNull
    private final Optional<ValueFormat> valueFormat;
    
    /** Kořenový fond, který udává rozsah odkazu v tomto poli */
    @NonNull
    private final Optional<Fond> linkRootFond;
    
    /**
     * Stored unchanged; the testing factories build it with toField for fields and toSubfield for
     * standard subfields.
     */
    @NonNull
    @Getter
    private final FieldExportSetting exportSetting;
    
    /** Subpole tohoto pole */
    @NonNull
    private final List<FieldType<?>> subfieldTypes = new ArrayList<>();
    
    /** Továrna pro vytvoření typu neznámého pole, tedy neexistujícího */
    @NonNull
    private final Function<FieldTypeId, FieldType<?>> unknownSubfieldTypeFactory;
    
    /** Továrna konvertoru převodů hodnot dle zadaného typu pole */
    @NonNull
    private final Function<FieldType<?>, FieldValueConverter> fieldValueConverterFactory;
    
    /** Jméno vazby, pokud je definované pro toto pole */
    @NullableNotBlank
    private final String binding;
    
    /** Generace pole */
    @NonNull
    @JsonIgnore
    @Getter
    private final FdefGeneration generation;
    
    /** Jak to má při uložení zapracovat s hodnotou tohoto pole */
    @NonNull
    @JsonIgnore
    @Getter
    private final FieldStorageBehaviour fieldStorageBehaviour;
    
    /**
     * Arguments map onto the fields one to one, with two exceptions: the id also becomes the
     * string identifier of the base class, and the native name is normalized. The unknown-subfield
     * factory comes last here although it is declared earlier among the fields.
     */
    @SuppressWarnings({"java:S107"})
    public SimpleFieldType(
            @NonNull FieldTypeId id,
            @NonNull String nativeName,
            boolean refholder,
            boolean repeatable,
            boolean autonomous,
            @NonNull Optional<Formula<?>> formula,
            @NonNull Optional<Codebook<? extends LabeledIdentified<?>, ?>> codebook,
            
            @NonNull FieldSource fieldSource,
            
            @NonNull TransferType transferType,
            
            @NonNull Optional<ScalarDatatype> valueDatatype,
            @NonNull Optional<ValueFormat> valueFormat,
            @NonNull Optional<Fond> linkRootFond,
            
            @NonNull FieldExportSetting exportSetting,
            
            @NonNull Function<FieldType<?>, FieldValueConverter> fieldValueConverterFactory,
            
            @NullableNotBlank String binding,
            
            @NonNull FdefGeneration generation,
            @NonNull FieldStorageBehaviour fieldStorageBehaviour,
            
            @NonNull Function<FieldTypeId, FieldType<?>> unknownSubfieldTypeConverter
            ) {
        // The base identifier is the textual form of the field type id.
        super(id.toString());
        
        this.fieldTypeId = id;
        // The name is trimmed, and when that gives no usable text (null or blank input) the
        // fallback Unnamed field is stored, so getName has a value even for blank input.
        this.nativeName = ObjectUtil.firstNotNull(StringUtil.notBlankTrimmedString(nativeName), "Unnamed field");
        this.refholder = refholder;
        this.repeatable = repeatable;
        this.autonomous = autonomous;
        
        this.formula = formula;
        this.codebook = codebook;
        
        this.fieldSource = fieldSource;
        
        this.transferType = transferType;
        
        this.valueDatatype = valueDatatype;
        this.valueFormat = valueFormat;
        this.linkRootFond = linkRootFond;
        
        this.exportSetting = exportSetting;
        
        this.fieldValueConverterFactory = fieldValueConverterFactory;
        
        this.binding = binding;
        this.generation = generation;
        this.fieldStorageBehaviour = fieldStorageBehaviour;
        this.unknownSubfieldTypeFactory = unknownSubfieldTypeConverter;
        
    }

    @Override
    public Text getText() {
        // The localized label is keyed by table FDEFAUT for authority fields or FDEF otherwise,
        // with column NAZEV. A level-2 id (a subfield) uses its parent's code plus its own code,
        // and any other level uses its own code with no second key. For example, a subfield with
        // code a under field 245 looks up 245 and a.
        Text columnMessageCode = Texts.ofColumnMessageCoded(fieldTypeId.isInAuthority() ? "FDEFAUT" : "FDEF", "NAZEV",
                fieldTypeId.getLevel() == 2 ? fieldTypeId.existingParent().getCode() : fieldTypeId.getCode(),
                fieldTypeId.getLevel() == 2 ? fieldTypeId.getCode() : null);
        Text dflt = Texts.ofNative(nativeName);
        // When no localized message exists for that key, the native name given to the constructor
        // is shown instead.
        return Texts.ofDefaulted(columnMessageCode, dflt);
    }
    
    @Override
    public String getName() {
        return nativeName;
    }
    
    @Override
    @NonNull
    public String getCode() {
        return fieldTypeId.getCode();
    }

    @Override
    @NonNull
    @JsonIgnore
    public Optional<ScalarDatatype> getValueDatatype() {
        return valueDatatype;
    }

    @Override
    @NonNull
    @JsonIgnore
    public Optional<ValueFormat> getValueFormat() {
        return valueFormat;
    }

    @Override
    @NonNull
    @JsonIgnore
    public Optional<Fond> getRefRootFond() {
        return linkRootFond;
    }

    @Override
    @JsonIgnore
    public ScalarDatatype getValueDatatypeOrThrow() {
        
        // Only types created with a datatype pass. Otherwise the message says either that the type
        // is a group, listing its subfields, or that it has neither a datatype nor subfields,
        // which tells a datafield apart from a leaf built without a datatype.
        return getValueDatatype().orElseThrow(() -> {
            String detail = isGroup() ? "because it is datafield with subfields %s".formatted(subfieldTypes) : "but it is also without any subfield";
            return new IllegalStateException("Cannot get datatype, because this field type (%s) has not any datatype (%s)".formatted(this, detail));
        });
        
    }

    @Override
    @NonNull
    @JsonIgnore
    public Optional<Codebook<? extends LabeledIdentified<?>, ?>> getCodebook() {
        return codebook;
    }

    @Override
    @NonNull
    @JsonIgnore
    public Optional<Formula<?>> getFormula() {
        return formula;
    }

    @Override
    @NonNull
    @JsonIgnore
    public Set<LookupDefinition> getLookups() {
        // Lookups come only from the formula: its dependencies, or an empty set when the type has
        // no formula.
        return getFormula()
                .map(Formula::dependencies)
                .orElse(Set.of());
    }
    
    @Override
    @NonNull
    public List<FieldType<?>> getSubfieldTypes() {
        // Returns the list held by this type, not a copy, so later additions through
        // addSubfieldType are visible to callers holding it.
        return subfieldTypes;
    }
    
    @Override
    public boolean isGroup() {
        // A type counts as a group only after at least one subfield type has been added; before
        // that it is treated as a leaf.
        return !subfieldTypes.isEmpty();
    }
    
    @Override
    @JsonIgnore
    public boolean hasAutonomousSubfieldTypes() {
        return getSubfieldTypes().stream()
                .anyMatch(FieldType::isAutonomous);
    }
    
    @Override
    public FieldType<?> addSubfieldType(@NonNull FieldType<?> subfieldType) {
        
        // Entries equal to one already present are skipped, so adding the same subfield type twice
        // keeps a single entry in its original position.
        if(!subfieldTypes.contains(subfieldType)) {
            subfieldTypes.add(subfieldType);
        }
        
        // Returns this type so additions can be chained.
        return this;
        
    }
    
    @NonNull
    @Override
    public FieldType<?> getSubfieldTypeFor(@NonNull String subfieldCode) {
        
        // Takes the first subfield whose code matches. On a miss the factory gets this type's id
        // extended with the code, and its result is not stored in the list, so each miss calls the
        // factory again.
        return subfieldTypes.stream()
                .filter(By.code(subfieldCode))
                .findFirst().orElseGet(() -> unknownSubfieldTypeFactory.apply(fieldTypeId.sub(subfieldCode)));
        
    }
    
    @Override
    @NonNull
    public FieldType<?> getSubfieldTypeFor(@NonNull FieldTypeId fieldTypeId) {
        
        // The parameter hides the field of the same name, so both the filter and the fallback use
        // the requested id, not this type's own id. Misses are handled as in the code-based
        // lookup.
        return subfieldTypes.stream()
                .filter(By.type(fieldTypeId))
                .findFirst().orElseGet(() -> unknownSubfieldTypeFactory.apply(fieldTypeId));
        
    }

    /** Vrací převodník hodnot pole */
    @Override
    @JsonIgnore
    public FieldValueConverter getValueConverter() {
        // The converter is built on each call by applying the factory to this type, so it can
        // depend on any of this type's settings.
        return fieldValueConverterFactory.apply(this);
    }

    @Override
    @JsonIgnore
    @NonNull
    public List<FieldForceSearchSubject> getFieldForceSearchSubjects() {
        // This type never has forced search subjects.
        return List.of();
    }
    
    @Override
    @NullableNotBlank
    @JsonIgnore
    public String binding() {
        // Null when no binding is defined; otherwise not blank.
        return binding;
    }
    
}
