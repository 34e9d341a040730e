/*
 * Wires the exemplar export into the MARC record export. It builds an
 * ExemplarsAddingMarcRecordsEnhancer whose datafield generator combines two parts: a pic-driven
 * field generator using a root-level field number setting, and a fixed 996 field generator gated
 * by the CPK export setting. The enhancer is a bean switched by a department-scoped setting. Once
 * the application is ready, it is added to the shared CompositeMarcRecordsEnhancer.
 */
package cz.sollania.portaro.exemplar.export;

import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarSettingKeys;
import cz.sollania.portaro.exemplar.export.cpk.CpkExemplarHidingGenerator;
import cz.sollania.portaro.exemplar.export.cpk.CpkExemplarStatusGenerator;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.RecordFieldTypesLoader;
import cz.sollania.portaro.record.export.RecordExportSettingKeys;
import cz.sollania.portaro.record.export.marc.CompositeMarcRecordsEnhancer;
import cz.sollania.portaro.record.export.marc.CompositeMultipleDatafieldsMarcGenerator;
import cz.sollania.portaro.record.export.marc.ConditionalMultipleDatafieldsMarcGenerator;
import cz.sollania.portaro.record.export.marc.FieldPicLoadingMultipleDatafieldsMarcGenerator;
import cz.sollania.portaro.record.export.marc.MarcRecordsEnhancer;
import cz.sollania.portaro.record.export.marc.MultipleDatafieldsMarcGenerator;
import cz.sollania.portaro.record.export.marc.StaticMultipleDatafieldsMarcGenerator;
import cz.sollania.portaro.setting.SettingLoader;

import java.util.Map;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;

import static cz.sollania.portaro.exemplar.export.cpk.ExemplarFunctions.*;
import static java.util.Map.entry;

@Configuration
@Lazy
@Slf4j
@RequiredArgsConstructor
public class ExemplarExportConfig {

    /**
     * Keys are field pic codes and values extract the matching exemplar value as a string, so a
     * subfield whose pic is BAR_COD gets the exemplar's bar code. Map.ofEntries throws at class
     * initialization on a duplicate key or a null value, so every new entry needs a unique pic.
     */
    public static final Map<String, Function<Exemplar, String>> PIC_TO_EXEMPLAR_EXPORTER_MAP = Map.ofEntries(
            entry("ID_EX", EXEMPLAR_ID),
            entry("FK_ZAZ", DOCUMENT_ID),
            entry("BAR_COD", BAR_CODE),
            entry("PRIR_CISLO", ACCESS_NUMBER),
            entry("SIGNATURA", SIGNATURE),
            entry("FK_LOKACE", LOCATION_NAME),
            entry("FK_VYPKAT", LOAN_CATEGORY_ID),
            entry("FK_TEMSKUP", THEMATIC_GROUP_ID),
            entry("FK_ZPNAB", ACQUISITION_WAY_ID),
            entry("FK_STATUS", STATUS_ID),
            entry("DATUM", CREATION_DATE),
            entry("FK_DOKFOND", FOND_ID),
            entry("CIS_FAK", INVOICE_NUMBER),
            entry("FK_POLFAK", INVOICE_ITEM),
            entry("FK_UBYTEK", DISCARDION_ID),
            entry("POZNAMKA", NOTE),
            entry("PRILOHY", ATTACHMENTS),
            entry("PORADI", ORDER),
            entry("DODAVATEL", SUPPLIER),
            entry("UZIVATEL", OWNER),
            entry("POMOCNE", CUSTOM_VALUE_ID),
            entry("CENA", PRICE),
            entry("ROK_PRIR", ACQUISITION_YEAR),
            entry("TYP_CISLA", TYPE_ID),
            entry("POCET_KS", QUANTITY),
            entry("VOLUME", BUNDLED_VOLUME_NUMBER),
            entry("ROK_VOL", BUNDLED_VOLUME_YEAR),
            entry("ROZM_CISEL", BUNDLED_VOLUME_ISSUE_RANGE),
            entry("DATCAS", LAST_MODIFICATION_DATE),
            entry("FK_UCTU", ACCOUNT_ID),
            entry("FK_PUJC", DEPARTMENT_ID)
    );
    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final ExportedExemplarsLoader exportedExemplarsLoader;
    @NonNull
    private final CompositeMarcRecordsEnhancer compositeMarcRecordsEnhancer;
    @NonNull
    private final RecordFieldTypesLoader<EditableFieldType> recordEditableFieldTypesLoader;

    @Bean
    public MarcRecordsEnhancer exemplarsAddingMarcRecordsEnhancer() {
        // enabledOnlyIf makes the enhancer depend on the department-scoped
        // PORTARO_GENERATED_EXPORT_EXEMPLARS setting, read through a departmented provider rather
        // than once at startup.
        return new ExemplarsAddingMarcRecordsEnhancer(exportedExemplarsLoader, exemplarDatafieldsMarcGenerator())
                .enabledOnlyIf(settingLoader.getDepartmentedProvider(ExemplarSettingKeys.PORTARO_GENERATED_EXPORT_EXEMPLARS));
    }

    private MultipleDatafieldsMarcGenerator<Exemplar> exemplarDatafieldsMarcGenerator() {
        // Both generators receive the same record, exemplars and department. The pic-driven
        // generator is registered first and the CPK 996 generator second.
        return new CompositeMultipleDatafieldsMarcGenerator()
                .withGenerator(fdefExemplarDatafieldMarcGenerator())
                .withGenerator(cpkExemplarDatafieldsMarcGenerator());
    }

    private FieldPicLoadingMultipleDatafieldsMarcGenerator<Exemplar> fdefExemplarDatafieldMarcGenerator() {
        // The field number comes from a root-level setting, not a department one, so all
        // departments share the same target field. The subfields are resolved through the editable
        // field types and the pic map above.
        return new FieldPicLoadingMultipleDatafieldsMarcGenerator<>(
                settingLoader.getOnRootProvider(ExemplarSettingKeys.EXPORT_EXEMPLAR_FIELD_NUMBER),
                recordEditableFieldTypesLoader,
                PIC_TO_EXEMPLAR_EXPORTER_MAP
        );
    }

    private MultipleDatafieldsMarcGenerator<Exemplar> cpkExemplarDatafieldsMarcGenerator() {
        // Each withNullableSubfieldGenerator call binds one subfield code of field 996 to a
        // function of the exemplar. The entries using NULL supply no value for their code, and
        // subfield a is always the constant "0". Subfield e reads the sigla of the exemplar's
        // department, so it relies on each exemplar having a department.
        MultipleDatafieldsMarcGenerator<Exemplar> cpkExemplarDatafieldsMarcGenerator = new StaticMultipleDatafieldsMarcGenerator(StaticProvider.of("996"))
            .withNullableSubfieldGenerator("b", EXEMPLAR_ID)
            .withNullableSubfieldGenerator("c", SIGNATURE)
            .withNullableSubfieldGenerator("h", NULL) // Connection to Annotation
            .withNullableSubfieldGenerator("d", NULL) // Annotation note
            .withNullableSubfieldGenerator("v", BUNDLED_VOLUME_NUMBER)
            .withNullableSubfieldGenerator("i", BUNDLED_VOLUME_ISSUE_RANGE)
            .withNullableSubfieldGenerator("y", BUNDLED_VOLUME_YEAR)
            .withNullableSubfieldGenerator("l", DEPARTMENT_NAME)
            .withNullableSubfieldGenerator("r", LOCATION_NAME)
            .withNullableSubfieldGenerator("s", new CpkExemplarStatusGenerator())
            .withNullableSubfieldGenerator("n", NULL) // Shuffling number
            .withNullableSubfieldGenerator("a", e -> "0")
            .withNullableSubfieldGenerator("e", e -> e.getDepartment().getSigla())
            .withNullableSubfieldGenerator("q", new CpkExemplarHidingGenerator())
            .withNullableSubfieldGenerator("w", NULL) // Number of bindings
            .withNullableSubfieldGenerator("u", NULL) // Shuffle name
            .withNullableSubfieldGenerator("j", NULL) // Journal code
            ;
        // The 996 generator is wrapped so that it runs only when the department-scoped CPK_ENABLED
        // export setting holds for the department passed to generate.
        return new ConditionalMultipleDatafieldsMarcGenerator<>(
                settingLoader.getDepartmentedProvider(RecordExportSettingKeys.CPK_ENABLED),
                cpkExemplarDatafieldsMarcGenerator
        );
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerMarcRecordsEnhancer() {
        // Registration waits until the context is refreshed and the application is ready. Calling
        // the @Bean method here goes through the configuration proxy, so the managed singleton is
        // registered rather than a second enhancer.
        compositeMarcRecordsEnhancer.add(exemplarsAddingMarcRecordsEnhancer());
    }
}
