/*
 * Serves the editable field types of a record in their viewable form. Two GET mappings share one
 * path and are told apart by which query parameter is present, record or recordEditation. Each one
 * obtains a list of field types in its own way and then passes it through the same converter, so
 * both return the same response shape.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordFieldTypesLoader;
import cz.sollania.portaro.record.view.ViewableEditableFieldType;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/editable-field-types")
@ResponseBody
@RequiredArgsConstructor
public class EditableFieldTypeApiController extends GenericApiController {

    @NonNull
    private final RecordFieldTypesLoader<EditableFieldType> recordEditableFieldTypesLoader;
    @NonNull
    private final Converter<List<? extends EditableFieldType>, List<ViewableEditableFieldType>> editableFieldTypesToResponseConverter;

    /**
     * Chosen when the request carries a record parameter, and the field types are resolved for the
     * record through the loader.
     */
    @GetMapping(params = "record")
    public List<ViewableEditableFieldType> queryByRecord(@RequestParam("record") cz.sollania.portaro.record.Record record) {
        List<? extends EditableFieldType> fieldTypes = recordEditableFieldTypesLoader.getFieldTypesByRecord(record);
        return editableFieldTypesToResponseConverter.convert(fieldTypes);
    }

    /**
     * Chosen when the request carries a recordEditation parameter. Here the subfield types are
     * read directly from the bound editation instead of going through the loader.
     */
    @GetMapping(params = "recordEditation")
    public List<ViewableEditableFieldType> queryByRecordEditation(@RequestParam("recordEditation") RecordEditation editation) {
        List<? extends EditableFieldType> fieldTypes = editation.getSubfieldTypes();
        return editableFieldTypesToResponseConverter.convert(fieldTypes);
    }

}
