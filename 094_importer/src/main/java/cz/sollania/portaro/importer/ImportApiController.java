/*
 * HTTP endpoint that receives a validated import form and checks that the caller may import data
 * in the current department. It then runs the import and answers with a finished action whose
 * message joins a localized "Imported" text with the result's string form.
 */
package cz.sollania.portaro.importer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.importer.result.ImportDocumentResult;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import static cz.sollania.portaro.commons.localization.Texts.ofMessageCoded;
import static cz.sollania.portaro.commons.localization.Texts.ofNative;

@RequestMapping("/api/import")
@ResponseBody
@RequiredArgsConstructor
public class ImportApiController extends GenericApiController {

    @NonNull
    private final DepartmentedImporter departmentedImporter;

    @PostMapping
    public ActionResponse importData(@RequestBody @ValidFormObject DataImportRequest dataImportRequest, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        // The permission check runs before the importer is called, so if the check throws, no
        // import starts.
        securityManager.throwIfCannot(SecurityActions.IMPORT_DATA, currentAuth, currentDepartment);
        ImportDocumentResult result = departmentedImporter.importData(dataImportRequest, currentDepartment, currentAuth);
        // The result appears as native text taken from its toString and is separated from the
        // localized prefix by a space.
        return new FinishedActionResponse(MultiText.ofTexts(
                ofMessageCoded("commons.Imported"),
                ofNative(result.toString())).withSpaceDelimiter());
    }
}
