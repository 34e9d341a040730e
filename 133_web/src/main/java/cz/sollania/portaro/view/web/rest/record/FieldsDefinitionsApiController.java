/*
 * Exposes three read-only definition sets under /api/fields-definitions: one for field 007, one
 * for field 008 and one for authority 008. Each endpoint takes no input and returns its loader's
 * result, written as the response body. @Hidden keeps these endpoints out of the generated OpenAPI
 * documentation.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.record.edit.authorityfield008.AuthorityField008Definitions;
import cz.sollania.portaro.record.edit.authorityfield008.AuthorityField008DefinitionsLoader;
import cz.sollania.portaro.record.edit.field007.Field007Definitions;
import cz.sollania.portaro.record.edit.field007.Field007DefinitionsLoader;
import cz.sollania.portaro.record.edit.field008.Field008Definitions;
import cz.sollania.portaro.record.edit.field008.Field008DefinitionsLoader;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@RequestMapping("/api/fields-definitions")
@ResponseBody
@RequiredArgsConstructor
public class FieldsDefinitionsApiController extends GenericApiController {

    @NonNull
    private final Field007DefinitionsLoader field007DefinitionsLoader;
    @NonNull
    private final Field008DefinitionsLoader field008DefinitionsLoader;
    @NonNull
    private final AuthorityField008DefinitionsLoader authorityField008DefinitionsLoader;

    /**
     * No parameters are read, so every caller receives whatever definitions the loader returns at
     * that moment.
     */
    @GetMapping("/007")
    public Field007Definitions getField007Definitions() {
        return field007DefinitionsLoader.getDefinitions();
    }

    @GetMapping("/008")
    public Field008Definitions getField008Definitions() {
        return field008DefinitionsLoader.getDefinitions();
    }

    /**
     * The authority variant uses a separate loader and type from the one served at /008.
     */
    @GetMapping("/authority-008")
    public AuthorityField008Definitions getAuthorityField008Definitions() {
        return authorityField008DefinitionsLoader.getDefinitions();
    }
}
