/*
 * Builds FieldValueConverter registries for each kind of field. Static methods give fixed defaults
 * for the leader, control fields, data fields, and simple and composite subfields. The instance
 * methods start from the subfield defaults. Based on the field type's datatype name, they then add
 * converters for acceptable-value groups and for records of an authority fond, using the injected
 * group loader, fond converter and record saver.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.LabeledValuesGroup;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.CompositeByIdLoader;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.object.AcceptableValueGroupItem;
import cz.sollania.portaro.record.RecordSaver;
import cz.sollania.portaro.record.detail.CompositeSubfieldType;
import cz.sollania.portaro.record.detail.SubfieldTypeImpl;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class FieldValueConverterFactory {

    @NonNull
    private final ByIdLoadable<LabeledValuesGroup<LabeledIdentified<String>, String>, Object> defValAcceptableValuesGroupLoader;

    @NonNull
    private final Converter<@NonNull String, @NonNull Fond> stringToFondConverter;

    @NonNull
    private final RecordSaver recordSaver;

    public FieldValueConverter createForSimpleSubfield(SubfieldTypeImpl fieldType) {
        FieldValueConverter fieldValueConverter = createDefaultForSimpleSubfield();
        String scalarDatatypeName = fieldType.getDatatypeOrThrow().getName();
        // The group id is what follows a VAL prefix, or failing that an EDV prefix, so datatypes
        // named VALX and EDVX both yield group X.
        Optional<String> groupId = StringUtil.removePrefixOpt(scalarDatatypeName, "VAL").or(() -> StringUtil.removePrefixOpt(scalarDatatypeName, "EDV"));
        if(groupId.isPresent()){
            // The group is fetched here, while the converter is built, not at conversion time.
            LabeledValuesGroup<LabeledIdentified<String>, String> group = defValAcceptableValuesGroupLoader.getById(groupId.get());
            // unknown values fall back to an item labeled by its own id
            ByIdLoadable<LabeledIdentified<String>, String> acceptableValuesLoaderWithUnknownValueFallback = new CompositeByIdLoader<>(
                    group,
                    id -> new AcceptableValueGroupItem(id, id, groupId.get())
            );
            // Because register replaces by exact command class, this drops the default
            // SimpleStringTypedValueConverter, so string values of such subfields are resolved
            // through the group or its fallback item.
            fieldValueConverter.register(
                    StringValueCommand.class,
                    new AcceptableValueTypedValueConverter(acceptableValuesLoaderWithUnknownValueFallback)
            );
        }
        // A datatype beginning with RECORD_ adds a record converter for the fond named by the
        // rest; such a name cannot also begin with VAL or EDV, so at most one of the two branches
        // applies.
        getSourceRecordAuthorityFond(scalarDatatypeName).ifPresent(fond ->
                    fieldValueConverter.register(
                            DetailedRecordValueCommand.class,
                            new LinkedRecordSavingDetailedRecordValueCommandConverter(
                                    new SimpleDetailedRecordValueCommandConverter(fieldType),
                                    fond,
                                    recordSaver
                            )
                    )
        );
        return fieldValueConverter;
    }

    public FieldValueConverter createForCompositeSubfield(CompositeSubfieldType fieldType) {
        // These two registrations repeat the defaults with new instances; since register replaces
        // by class, the list still holds one converter per command class.
        FieldValueConverter fieldValueConverter = createDefaultForCompositeSubfield()
                .register(MultilabeledPredefinedRecordValueCommand.class, new MultilabeledPredefinedRecordValueCommandConverter())
                .register(MultilabeledPredefinedMissingRecordValueCommand.class, new MultilabeledPredefinedMissingRecordValueCommandConverter());
        String scalarDatatypeName = fieldType.getDatatypeOrThrow().getName();
        // The same RECORD_ rule applies as for simple subfields, but the wrapped converter builds
        // composite holders with per-subfield labels.
        getSourceRecordAuthorityFond(scalarDatatypeName).ifPresent(fond ->
                fieldValueConverter.register(
                        DetailedRecordValueCommand.class,
                        new LinkedRecordSavingDetailedRecordValueCommandConverter(
                                new ComplexDetailedRecordValueCommandConverter(fieldType),
                                fond,
                                recordSaver
                        )
                )
        );
        return fieldValueConverter;
    }

    private Optional<Fond> getSourceRecordAuthorityFond(String scalarDatatypeName) {
        // The text after RECORD_ goes to stringToFondConverter; what happens for an unknown fond
        // name depends on that converter.
        return StringUtil.removePrefixOpt(scalarDatatypeName, "RECORD_")
                .map(stringToFondConverter::convert);
    }

    /**
     * Leaders get only string conversion, so a DateValueCommand here finds no converter.
     */
    public static FieldValueConverter createDefaultForLeader(){
        return new FieldValueConverter()
                .register(StringValueCommand.class, new SimpleStringTypedValueConverter());
    }

    public static FieldValueConverter createDefaultForControlfield(){
        return new FieldValueConverter()
                .register(StringValueCommand.class, new SimpleStringTypedValueConverter())
                .register(DateValueCommand.class, new DateTypedValueConverter());
    }

    /**
     * Registers nothing, so any convert call on this registry ends in ItemNotFoundException.
     */
    public static FieldValueConverter createDefaultForDatafield(){
        return new FieldValueConverter();
    }

    /**
     * Baseline for simple subfields: strings, dates and both single-labeled predefined record
     * commands, which createForSimpleSubfield may replace or add to.
     */
    public static FieldValueConverter createDefaultForSimpleSubfield(){
        return new FieldValueConverter()
                .register(StringValueCommand.class, new SimpleStringTypedValueConverter())
                .register(DateValueCommand.class, new DateTypedValueConverter())
                .register(SinglelabeledPredefinedMissingRecordValueCommand.class, new SinglelabeledPredefinedMissingRecordValueCommandConverter())
                .register(SinglelabeledPredefinedRecordValueCommand.class, new SinglelabeledPredefinedRecordValueCommandConverter());
    }

    /**
     * Composite subfields start with only the two multilabeled predefined record converters.
     */
    public static FieldValueConverter createDefaultForCompositeSubfield(){
        return new FieldValueConverter()
                .register(MultilabeledPredefinedRecordValueCommand.class, new MultilabeledPredefinedRecordValueCommandConverter())
                .register(MultilabeledPredefinedMissingRecordValueCommand.class, new MultilabeledPredefinedMissingRecordValueCommandConverter());
    }

}
