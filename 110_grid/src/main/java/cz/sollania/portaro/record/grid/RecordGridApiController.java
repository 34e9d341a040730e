/*
 * Serves the record grid under /api/record-grid. Three GET endpoints describe a fond's columns,
 * give its row settings and build rows for chosen records, and one POST edits a single cell and
 * answers with the refreshed row. Fond and Record parameters arrive already resolved as objects.
 * The same records-to-rows converter builds both fetched and edited rows, so an edited row has the
 * same shape as one returned by "rows".
 */
package cz.sollania.portaro.record.grid;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.grid.RecordRow;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.fieldtype.EditableFieldTypesToFieldTypeDefinitionConverter;
import cz.sollania.portaro.record.fieldtype.FondFieldTypeDefinitions;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.grid.edit.RecordGridCellEditationRequest;
import cz.sollania.portaro.record.grid.edit.RecordGridRowEditor;
import cz.sollania.portaro.record.grid.row.RowSettings;
import cz.sollania.portaro.record.grid.row.RowSettingsGenerator;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Tabulkove zobrazeni (grid) zaznamu: sloupce (definice typu poli fondu), nastaveni radku fondu,
 * radky zaznamu s hodnotami jejich poli a uprava jedne bunky radku.
 */
@RequestMapping("/api/record-grid")
@ResponseBody
@RequiredArgsConstructor
public class RecordGridApiController extends GenericApiController {

    /**
     * Used by both getRows and editCell, so a row returned after an edit is built exactly like a
     * fetched one.
     */
    @NonNull private final ViewableItemsTypedConverter<Record, RecordRow> recordsToRecordRowsConverter;
    @NonNull private final RecordGridRowEditor recordGridRowEditor;
    @NonNull private final FieldTypesByFondLoader fieldTypesByFondLoader;
    @NonNull private final EditableFieldTypesToFieldTypeDefinitionConverter editableFieldTypesToFieldTypeDefinitionConverter;
    @NonNull private final RowSettingsGenerator rowSettingsGenerator;

    /**
     * The columns are the fond's top-level field types, converted to definitions in the context of
     * that same fond and then wrapped for the response.
     */
    @GetMapping("fond-field-definitions")
    public FondFieldTypeDefinitions getFieldDefinitions(@RequestParam("fond") Fond fond) {
        List<? extends EditableFieldType<?>> fieldTypes = fieldTypesByFondLoader.getTopfieldTypesByFond(fond);
        return new FondFieldTypeDefinitions(editableFieldTypesToFieldTypeDefinitionConverter.convert(fieldTypes, fond));
    }

    /**
     * RowSettingsGenerator returns one entry per enabled fond that the requested fond includes, in
     * hierarchical fond order.
     */
    @GetMapping("row-settings")
    public List<RowSettings> getRowSettings(@RequestParam("fond") Fond fond) {
        return rowSettingsGenerator.generate(fond);
    }

    /**
     * Repeating the "record" parameter asks for several rows at once. The rows are built for the
     * current user and department, so holdings, assignable departments and the fast-edit flag can
     * differ between users.
     */
    @GetMapping("rows")
    public List<RecordRow> getRows(@RequestParam("record") List<Record> records,
                                   @CurrentDepartment Department ctx,
                                   UserAuthentication currentAuth,
                                   Locale locale) {
        return recordsToRecordRowsConverter.convert(records, currentAuth, ctx, locale);
    }

    /**
     * Vraci radek zaznamu po uprave.
     */
    @PostMapping("rows/{id}/cells")
    public RecordRow editCell(@PathVariable("id") Record record,
                              @RequestBody @ValidFormObject RecordGridCellEditationRequest request,
                              @CurrentDepartment Department ctx,
                              UserAuthentication currentAuth,
                              Locale locale) {
        // The editor saves the record and evicts it from the cache before the row is built.
        Record edited = recordGridRowEditor.edit(record, request, ctx, currentAuth);
        // The row comes from the record returned by the editation, so it shows the new cell value
        // rather than the state of the path-variable instance.
        return recordsToRecordRowsConverter.convertSingle(edited, currentAuth, ctx, locale);
    }
}
