/*
 * Exposes a POST endpoint at /api/records/import/marc21 that takes a MARC21 XML body as a string.
 * The injected converter turns that string into a RecordMarcDto. The importer then receives it
 * together with the fond from the request parameter, the current department and the caller's
 * authentication. The identifier the importer returns is wrapped in a FinishedSaveResponse with a
 * fixed success message.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.model.RecordMarcDto;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.importer.RecordImporter;
import cz.sollania.portaro.web.GenericApiController;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@ResponseBody
@RequestMapping(value = "/api/records/import")
@RequiredArgsConstructor
public class RecordImportApiController extends GenericApiController {
    @NonNull
    private final Converter<String, RecordMarcDto> stringToRecordMarcDtoConverter;
    @NonNull
    private final RecordImporter<RecordMarcDto> recordMarcDtoImporter;

    /**
     * Because the mapping consumes only application/xml, Spring does not route requests with
     * another content type to this method.
     */
    @PostMapping(path = "marc21", consumes = "application/xml")
    public ActionResponse importMarc21XML(@RequestBody String request,
                                          @RequestParam("fond") Fond fond,
                                          @CurrentDepartment Department currentDepartment,
                                          UserAuthentication currentAuth) {

        // Conversion and import happen in one expression with no catch, so anything the converter
        // or importer throws leaves the method and no success response is built.
        Identified<UUID> identifier = recordMarcDtoImporter.importRecord(stringToRecordMarcDtoConverter.convert(request), fond, currentDepartment, currentAuth);

        return new FinishedSaveResponse(Texts.ofNative("Record was successfully imported."), identifier);
    }

}
