/*
 * Builds the exemplar part of the MARC record export as Spring beans and plugs it into the shared
 * composite enhancer once the application is ready. One enhancer strips existing
 * location-statement datafields when a per-department setting allows it. The other loads each
 * record's exportable exemplars and renders them through a chain of three datafield generators:
 * setting-gated 910 fields, fields driven by a configured field number and its pics, and
 * setting-gated CPK exemplar fields. Every generator receives the exemplar together with a
 * department as context, so most switches and values can differ per department.
 */
package cz.sollania.portaro.exemplar.export;

import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarSettingKeys;
import cz.sollania.portaro.exemplar.export.cpk.CpkExemplarHidingGenerator;
import cz.sollania.portaro.exemplar.export.cpk.CpkExemplarStatusGenerator;
import cz.sollania.portaro.exemplar.export.cpk.ExemplarFunctions;
import cz.sollania.portaro.exemplar.export.marc.D910FieldsMarcGenerator;
import cz.sollania.portaro.exemplar.export.marc.DatafieldsRemovingMarcRecordsEnhancer;
import cz.sollania.portaro.exemplar.export.marc.ExemplarsMarcRecordsEnhancer;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.edit.RecordFieldTypesLoader;
import cz.sollania.portaro.record.export.RecordExportSettingKeys;
import cz.sollania.portaro.record.export.marc.CompositeMarcRecordsEnhancer;
import cz.sollania.portaro.record.export.marc.CompositeMultipleDatafieldsMarcGenerator;
import cz.sollania.portaro.record.export.marc.ConditionalMultipleDatafieldsMarcGenerator;
import cz.sollania.portaro.record.export.marc.FieldPicConvertingMultipleDatafieldsMarcGenerator;
import cz.sollania.portaro.record.export.marc.MarcRecordsEnhancer;
import cz.sollania.portaro.record.export.marc.MultipleDatafieldsMarcGenerator;
import cz.sollania.portaro.record.export.marc.StaticMultipleDatafieldsMarcGenerator;
import cz.sollania.portaro.setting.SettingLoader;

import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;

/**
 * Lazy, so the beans here are only created when first requested or when registerModule calls the
 * bean methods at startup. Calls made from inside this proxied configuration return the
 * container's singletons, not new objects.
 */
@Configuration
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Lazy
@Slf4j
public class ExemplarExportConfig {

    @NonNull
    SettingLoader settingLoader;
    /**
     * Handed to the adding enhancer, which uses it to fetch the exemplars of the exported records.
     */
    @NonNull
    ExportedExemplarsLoader exportedExemplarsLoader;
    /**
     * Receives both enhancers in registerModule; it is not read anywhere else in this class.
     */
    @NonNull
    CompositeMarcRecordsEnhancer compositeMarcRecordsEnhancer;
    /**
     * Passed only to the pic-converting generator, together with the pic map.
     */
    @NonNull
    RecordFieldTypesLoader recordEditableFieldTypesLoader;
    /**
     * Per-department value that may be null. It feeds the D910 generator and subfield "e" of the
     * CPK field.
     */
    @NonNull
    ContextualProvider<Department, @NullableNotBlank String> nullableSiglaProvider;
    /**
     * Used only by the DOSTUPNOST pic, where its boolean result becomes a text value.
     */
    @NonNull
    ContextualFunction<Exemplar, Department, @NonNull Boolean> exemplarFreeResolver;

    @Bean
    public MarcRecordsEnhancer d910FieldsRemovingMarcRecordsEnhancer() {
        // Removal is gated by its own setting, separate from the adding setting in
        // d910FieldsMarcGenerator. A department can therefore have removal only, adding only,
        // both, or neither.
        return new DatafieldsRemovingMarcRecordsEnhancer(RecordWellKnownFields.LocationStatements.TYPE_ID)
                .enabledOnlyIf(settingLoader.getDepartmentedProvider(RecordExportSettingKeys.FIELD_910_IN_MARC_EXPORT_EXISTING_REMOVING_ENABLED));
    }

    @Bean
    public MarcRecordsEnhancer exemplarsAddingMarcRecordsEnhancer() {
        // The generator chain comes from private, non-bean methods. It is assembled once for this
        // singleton bean, and its pieces are not exposed as beans themselves.
        return new ExemplarsMarcRecordsEnhancer(exportedExemplarsLoader, exemplarDatafieldsMarcGenerator());
    }

    private MultipleDatafieldsMarcGenerator<Exemplar> exemplarDatafieldsMarcGenerator() {
        // The three generators are registered in this order. Each one is independently switched or
        // configured per department, so any of them may contribute nothing for a given export.
        return new CompositeMultipleDatafieldsMarcGenerator()
                .withGenerator(d910FieldsMarcGenerator())
                .withGenerator(fdefExemplarDatafieldMarcGenerator())
                .withGenerator(cpkExemplarDatafieldsMarcGenerator());
    }

    private MultipleDatafieldsMarcGenerator<Exemplar> d910FieldsMarcGenerator() {
        // The D910 generator relies on the sigla provider, so its output depends on a value that
        // may be null for some departments.
        val d910FieldsMarcGenerator = new D910FieldsMarcGenerator(nullableSiglaProvider);
        // The wrapped generator is paired with the department-resolved
        // FIELD_910_IN_MARC_EXPORT_ADDING_ENABLED provider, which acts as its switch.
        return new ConditionalMultipleDatafieldsMarcGenerator(
                settingLoader.getDepartmentedProvider(RecordExportSettingKeys.FIELD_910_IN_MARC_EXPORT_ADDING_ENABLED),
                d910FieldsMarcGenerator
        );
    }

    private MultipleDatafieldsMarcGenerator<Exemplar> fdefExemplarDatafieldMarcGenerator() {
        // Maps each field pic to a function of exemplar and department. Map.ofEntries throws at
        // build time on a duplicate key or a null key or value, and it gives no defined iteration
        // order. Every entry except DOSTUPNOST ignores the department. EXEMPLAR_ID and
        // DEPARTMENT_ID use the non-null variant, while all the others may yield null.
        val picToExemplarExporterMap = Map.<String, ContextualFunction<Exemplar, Department, String>>ofEntries(
                Map.entry("ID_EX", ContextIgnoringContextualFunction.ofNonNullReturningFunction(ExemplarFunctions.EXEMPLAR_ID)),
                Map.entry("FK_ZAZ", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.DOCUMENT_ID)),
                Map.entry("BAR_COD", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.BAR_CODE)),
                Map.entry("PRIR_CISLO", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.ACCESS_NUMBER)),
                Map.entry("SIGNATURA", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.SIGNATURE)),
                Map.entry("FK_LOKACE", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.LOCATION_NAME)),
                Map.entry("LOKACE_KOD", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.LOCATION_CODE)),
                Map.entry("FK_VYPKAT", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.LOAN_CATEGORY_ID)),
                Map.entry("FK_TEMSKUP", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.THEMATIC_GROUP_ID)),
                Map.entry("FK_ZPNAB", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.ACQUISITION_WAY_ID)),
                Map.entry("FK_STATUS", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.STATUS_ID)),
                Map.entry("DATUM", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.CREATION_DATE)),
                Map.entry("FK_DOKFOND", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.FOND_ID)),
                Map.entry("CIS_FAK", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.INVOICE_NUMBER)),
                Map.entry("FK_POLFAK", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.INVOICE_ITEM)),
                Map.entry("FK_UBYTEK", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.DISCARDION_ID)),
                Map.entry("POZNAMKA", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.NOTE)),
                Map.entry("PRILOHY", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.ATTACHMENTS)),
                Map.entry("PORADI", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.ORDER)),
                Map.entry("DODAVATEL", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.SUPPLIER)),
                Map.entry("UZIVATEL", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.OWNER)),
                Map.entry("POMOCNE", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.CUSTOM_VALUE_ID)),
                Map.entry("CENA", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.PRICE)),
                Map.entry("ROK_PRIR", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.ACQUISITION_YEAR)),
                Map.entry("TYP_CISLA", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.TYPE_ID)),
                Map.entry("POCET_KS", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.QUANTITY)),
                Map.entry("VOLUME", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.BUNDLED_VOLUME_NUMBER)),
                Map.entry("ROK_VOL", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.BUNDLED_VOLUME_YEAR)),
                Map.entry("ROZM_CISEL", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.BUNDLED_VOLUME_ISSUE_RANGE)),
                Map.entry("DATCAS", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.LAST_MODIFICATION_DATE)),
                Map.entry("FK_UCTU", ContextIgnoringContextualFunction.ofNullableReturningFunction(ExemplarFunctions.ACCOUNT_ID)),
                Map.entry("FK_PUJC", ContextIgnoringContextualFunction.ofNonNullReturningFunction(ExemplarFunctions.DEPARTMENT_ID)),
                Map.entry("DOSTUPNOST", (exemplar, ctx) -> exemplarFreeResolver.getOn(exemplar, ctx) ? "available" : "unavailable")
        );
        // The target field is not fixed: it is read per department from
        // EXPORT_EXEMPLAR_FIELD_NUMBER and turned into a document FieldTypeId. Changing that
        // setting therefore moves these exemplar fields to another field number without any code
        // change.
        return new FieldPicConvertingMultipleDatafieldsMarcGenerator(
                settingLoader.getDepartmentedProvider(ExemplarSettingKeys.EXPORT_EXEMPLAR_FIELD_NUMBER).andThen(FieldTypeId::docField),
                recordEditableFieldTypesLoader,
                picToExemplarExporterMap
        );
    }


    private MultipleDatafieldsMarcGenerator<Exemplar> cpkExemplarDatafieldsMarcGenerator() {
        // The tag is static, taken from the CPK exemplar field code. Several subfields are bound
        // to ExemplarFunctions.NULL, and subfield "a" is always the literal "0". Subfield "e"
        // takes the sigla of the exemplar's own department, not of the export context, so it can
        // be null. Subfields "s" and "q" come from dedicated CPK generators.
        val cpkExemplarDatafieldsMarcGenerator = new StaticMultipleDatafieldsMarcGenerator<Exemplar>(StaticProvider.of(FieldHelper.fieldCodeToMarc21Tag(RecordWellKnownFields.CpkExemplar.CODE)))
                .withNullableSubfieldGenerator("b", ExemplarFunctions.EXEMPLAR_ID)
                .withNullableSubfieldGenerator("c", ExemplarFunctions.SIGNATURE)
                .withNullableSubfieldGenerator("h", ExemplarFunctions.NULL) //Podpol-č. (zatím neimplementováno)
                .withNullableSubfieldGenerator("d", ExemplarFunctions.NULL) //Aktuální umístění (nepoužito)
                .withNullableSubfieldGenerator("v", ExemplarFunctions.BUNDLED_VOLUME_NUMBER)
                .withNullableSubfieldGenerator("i", ExemplarFunctions.BUNDLED_VOLUME_ISSUE_RANGE)
                .withNullableSubfieldGenerator("y", ExemplarFunctions.BUNDLED_VOLUME_YEAR)
                .withNullableSubfieldGenerator("l", ExemplarFunctions.DEPARTMENT_NAME)
                .withNullableSubfieldGenerator("r", ExemplarFunctions.LOCATION_NAME) //Racionál. lokace, volně textový
                .withNullableSubfieldGenerator("s", new CpkExemplarStatusGenerator())
                .withNullableSubfieldGenerator("n", ExemplarFunctions.NULL) //Volně textový (zatím neimplementováno)
                .withNullableSubfieldGenerator("a", exemplar -> "0")
                .withNullableSubfieldGenerator("e", exemplar -> nullableSiglaProvider.getOn(exemplar.getDepartment()))
                .withNullableSubfieldGenerator("q", new CpkExemplarHidingGenerator())
                .withNullableSubfieldGenerator("w", ExemplarFunctions.NULL) //Max. čas dostupnosti v hod. (zatím neimplementováno)
                .withNullableSubfieldGenerator("u", ExemplarFunctions.NULL) //Počet dnů týdne pro půjčení (nepoužito)
                .withNullableSubfieldGenerator("j", ExemplarFunctions.NULL) //Jiná cena (zatím neimplementováno)
                ;
        // Emits nothing extra of its own. The whole CPK field is switched per department by
        // CPK_EXPORT_EXEMPLARS_ENABLED.
        return new ConditionalMultipleDatafieldsMarcGenerator(
                settingLoader.getDepartmentedProvider(RecordExportSettingKeys.CPK_EXPORT_EXEMPLARS_ENABLED),
                cpkExemplarDatafieldsMarcGenerator
        );
    }

    /**
     * Runs after the context is fully started, so the lazy beans above are created at this point
     * at the latest.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerModule() {
        // Adds the removing enhancer before the adding one. Each ApplicationReadyEvent adds both
        // again.
        compositeMarcRecordsEnhancer
                .add(d910FieldsRemovingMarcRecordsEnhancer())
                .add(exemplarsAddingMarcRecordsEnhancer());
    }

}
