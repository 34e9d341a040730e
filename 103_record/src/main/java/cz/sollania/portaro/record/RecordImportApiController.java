/*
 * REST endpoints for importing records. The marc21 endpoint takes a raw MARC21 XML body, parses it
 * strictly and imports it as a record into the fond named by the request parameter. The JSON
 * endpoint takes a request whose content is parsed leniently and applied as an update to the
 * record the request names. Both pass the current department and user authentication to the same
 * importer and wrap the returned identifier in a FinishedSaveResponse.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.marcxml.model.LenientVerbisRecordMarcDto;
import cz.sollania.portaro.marcxml.model.RecordMarcDto;
import cz.sollania.portaro.marcxml.model.StrictVerbisRecordMarcDto;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.importer.marc.RecordImporter;
import cz.sollania.portaro.web.GenericApiController;

import java.beans.ConstructorProperties;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

@RequestMapping("/api/records/import")
@ResponseBody
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({
        "stringToStrictRecordMarcDtoConverter", "stringToLenientVerbisRecordMarcDtoConverter", "recordMarcDtoImporter"
}))
public class RecordImportApiController extends GenericApiController {

    // Parser for the XML endpoint, which uses the strict MARC model.
    @NonNull Converter<String, StrictVerbisRecordMarcDto> stringToStrictRecordMarcDtoConverter;

    // Parser for the JSON endpoint, which uses the lenient MARC model.
    @NonNull Converter<String, LenientVerbisRecordMarcDto> stringToLenientVerbisRecordMarcDtoConverter;

    // Shared by both endpoints: importRecord creates a record, updateRecord changes one.
    @NonNull RecordImporter<RecordMarcDto> recordMarcDtoImporter;

    /**
     * @param xml marc21 xml record
     */
    @PostMapping(path = "marc21", consumes = "application/xml")
    public ActionResponse importMarc21XML(@RequestBody String xml, @RequestParam("fond") Fond fond,
                                          @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        // The XML is converted before the importer is called, so parsing happens first, and the
        // identifier the importer returns goes into the response.
        Identified<UUID> identifier = recordMarcDtoImporter
                .importRecord(stringToStrictRecordMarcDtoConverter.convert(xml), fond, currentDepartment, currentAuth);
        return new FinishedSaveResponse(Texts.ofNative("Record was successfully imported."), identifier);
    }

    // JSON endpoint; the request body goes through form-object validation before this method runs.
    @PostMapping(consumes = APPLICATION_JSON_VALUE)
    public ActionResponse importRecord(@RequestBody @ValidFormObject RecordImportRequest request, @CurrentDepartment Department currentDepartment,
                                       UserAuthentication currentAuth) {
        // The format must equal "marc21.lenient" exactly, with case counted; any other value makes
        // Assert throw IllegalArgumentException with this message.
        Assert.isTrue(request.format().equals("marc21.lenient"), "Only marc21 format is supported");
        LenientVerbisRecordMarcDto recordMarcDto = stringToLenientVerbisRecordMarcDtoConverter.convert(request.content());
        // Unlike the XML endpoint, no fond is passed here: the target is the record named in the
        // request.
        Identified<UUID> identifier = recordMarcDtoImporter.updateRecord(recordMarcDto, request.record(), currentDepartment, currentAuth);
        return new FinishedSaveResponse(Texts.ofNative("Record was successfully imported."), identifier);
    }

}
