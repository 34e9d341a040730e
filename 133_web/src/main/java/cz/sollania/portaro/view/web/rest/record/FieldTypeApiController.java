/*
 * Serves field-type data for record editing under /api/field-types. One endpoint returns the
 * definitions for a fond's top-level field types. Two more share the base path and are chosen by
 * which request parameter is present, record or recordEditation, and both convert field types in
 * the context of a record. Spring converts the Fond, Record and editation parameters from request
 * values before a handler runs.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.edit.RecordFieldTypesLoader;
import cz.sollania.portaro.record.fieldtype.EditableFieldTypesToFieldTypeDefinitionConverter;
import cz.sollania.portaro.record.fieldtype.FondFieldTypeDefinitions;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.view.EditableFieldTypesToResponseConverter;
import cz.sollania.portaro.record.view.UserInteractionRecordEditation;
import cz.sollania.portaro.record.view.ViewableEditableFieldType;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@RequestMapping("/api/field-types")
@ResponseBody
@RequiredArgsConstructor
public class FieldTypeApiController extends GenericApiController {

    /**
     * Path segment of the definitions endpoint, which resolves to
     * /api/field-types/fond-field-definitions.
     */
    public static final String FOND_FIELD_TYPE_DEFINITIONS_URL_PART = "fond-field-definitions";

    @NonNull
    private final FieldTypesByFondLoader fieldTypesByFondLoader;
    @NonNull
    private final RecordFieldTypesLoader recordEditableFieldTypesLoader;
    @NonNull
    private final EditableFieldTypesToFieldTypeDefinitionConverter editableFieldTypesToFieldTypeDefinitionConverter;
    @NonNull
    private final EditableFieldTypesToResponseConverter editableFieldTypesToResponseConverter;

    @GetMapping(FOND_FIELD_TYPE_DEFINITIONS_URL_PART)
    public FondFieldTypeDefinitions getLayout(@RequestParam("fond") Fond fond) {
        // Only top-level field types are loaded, and the converter also receives the fond, so the
        // definitions are built for that fond.
        List<? extends EditableFieldType<?>> fieldTypes = fieldTypesByFondLoader.getTopfieldTypesByFond(fond);
        return new FondFieldTypeDefinitions(editableFieldTypesToFieldTypeDefinitionConverter.convert(fieldTypes, fond));
    }

    @GetMapping(params = "record")
    public List<ViewableEditableFieldType> queryByRecord(@RequestParam("record")Record record) {
        // Here the field types are looked up from the record itself, whereas the editation
        // endpoint below takes them from the editation.
        List<? extends EditableFieldType<?>> fieldTypes = recordEditableFieldTypesLoader.getFieldTypesByRecord(record);
        return editableFieldTypesToResponseConverter.convert(record, fieldTypes);
    }

    @GetMapping(params = "recordEditation")
    public List<ViewableEditableFieldType> queryByRecordEditation(@RequestParam("recordEditation") UserInteractionRecordEditation editation) {
        // The editation's own subfield types and its record are used, so the answer follows the
        // state held in that editation rather than a fresh load by record.
        List<? extends EditableFieldType<?>> fieldTypes = editation.getSubfieldTypes();
        return editableFieldTypesToResponseConverter.convert(editation.getRecord(), fieldTypes);
    }
}
