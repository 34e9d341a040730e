/*
 * Serves fond data under /api/fonds: the list of enabled fonds, a single fond, the fonds
 * includable in one, its top-level field types and the fonds insertable under a root fond. Spring
 * binds each path id to a Fond object before a handler runs. Field types go through the
 * fonded-response converter, which flags each type that is its fond's entry subfield and attaches
 * editor types.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.edit.RecordEditationAvailableFondsResolver;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.RichFondResponse;
import cz.sollania.portaro.record.view.FondFieldTypeResponse;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.List;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@RequestMapping("/api/fonds")
@ResponseBody
@RequiredArgsConstructor
public class FondApiController extends GenericApiController {

    /**
     * Only the list endpoint uses this source; the other endpoints work from the fond resolved
     * from the path.
     */
    @NonNull
    private final AllValuesProvider<Fond> enabledFondsProvider;
    @NonNull
    private final Function<Fond, List<Fond>> enabledIncludableFondsExpander;
    @NonNull
    private final RecordEditationAvailableFondsResolver recordEditationAvailableFondsResolver;
    @NonNull
    private final FieldTypesByFondLoader fieldTypesByFondLoader;
    @NonNull
    private final Converter<List<? extends EditableFieldType<?>>, @NonNull List<FondFieldTypeResponse>> editableFieldTypesToFondedResponsesConverter;

    @GetMapping
    public List<RichFondResponse> getAll() {
        // Each enabled fond becomes one rich response, and an empty provider gives an empty list.
        return enabledFondsProvider.getAll().stream().map(RichFondResponse::mapFromFond).toList();
    }

    @GetMapping("{id}")
    public RichFondResponse getById(@PathVariable("id") Fond fond) {
        return RichFondResponse.mapFromFond(fond);
    }

    @GetMapping("{id}/includable")
    public List<Fond> getIncludableFonds(@PathVariable("id") Fond fond) {
        // The expansion is delegated entirely to the injected function, so its rules decide which
        // fonds count as includable.
        return enabledIncludableFondsExpander.apply(fond);
    }

    @GetMapping("{id}/fields")
    public List<FondFieldTypeResponse> getFields(@PathVariable("id") Fond fond) {
        List<EditableFieldType<?>> editableFieldTypes = fieldTypesByFondLoader.getTopfieldTypesByFond(fond);
        return editableFieldTypesToFondedResponsesConverter.convert(editableFieldTypes);
    }

    @GetMapping("{id}/insertable")
    public @NonNull List<Fond> getInsertableFonds(@PathVariable("id") Fond rootFond,
                                                  @CurrentDepartment Department ctx,
                                                  UserAuthentication currentAuth) {
        // The second argument is passed as null, and the result depends on the root fond, the
        // current department and the signed-in user.
        return recordEditationAvailableFondsResolver.getFondsByRootFond(rootFond, null, ctx, currentAuth);
    }
}
