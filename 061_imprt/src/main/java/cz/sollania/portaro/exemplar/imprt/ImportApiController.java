/*
 * Serves POST /api/import. The body is validated as a form object, the caller must be allowed to
 * import exemplars in the current department, and then the work goes to DepartmentedImporter. The
 * reply is a finished action whose message is the localized "Imported" text followed by the
 * result's own text.
 */
package cz.sollania.portaro.exemplar.imprt;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.exemplar.imprt.result.ImportDocumentResult;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.web.GenericApiController;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/import")
@ResponseBody
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"departmentedImporter"}))
public class ImportApiController extends GenericApiController {

    @NonNull
    private final DepartmentedImporter departmentedImporter;

    @PostMapping
    public ActionResponse importData(@RequestBody @ValidFormObject DataImportRequest dataImportRequest, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {

        // This check runs before any import work, so a refused user causes no saves.
        // securityManager is inherited from GenericApiController.
        securityManager.throwIfCannot(ExemplarSecurityActions.IMPORT_EXEMPLARS, currentAuth, ctx);

        ImportDocumentResult result = departmentedImporter.importData(dataImportRequest, ctx, currentAuth);

        // The two texts are joined with a single space.
        return new FinishedActionResponse(MultiText.ofTexts(
                Texts.ofMessageCoded("commons.Imported"),
                Texts.ofNative(result.toString())
        ).withSpaceDelimiter());
    }

}
