/*
 * Loads and saves record demands by UUID. Reading returns the stored entity as it is. Saving takes
 * the whole demand from the request body: if validation reported errors it throws instead of
 * saving, otherwise it hands the demand to the saver and answers with a coded "saved" message.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.acquisition.RecordDemand;
import cz.sollania.portaro.auth.current.ActiveUser;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.web.GenericApiController;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.validation.Errors;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@ResponseBody
@RequestMapping("/api/record-demands")
@RequiredArgsConstructor
public class RecordDemandApiController extends GenericApiController {

    @NonNull private final ByIdLoadable<RecordDemand, UUID> recordDemandLoader;
    @NonNull private final Saver<RecordDemand, RecordDemand> recordDemandSaver;

    /**
     * What happens for an unknown id is left to the loader.
     */
    @GetMapping("{id}")
    public RecordDemand getById(@PathVariable("id") UUID id) {
        return recordDemandLoader.getById(id);
    }

    /**
     * The "{id}" form is accepted but its value is not bound, so the demand's identity comes only
     * from the body.
     */
    @PostMapping({"", "{id}"})
    public ActionResponse save(
            @RequestBody @ValidFormObject RecordDemand recordDemand,
            Errors errors,
            @ActiveUser User activeUser,
            @CurrentDepartment Department currentDepartment
    ) {
        // Errors holds the binding and validation results for the body; any error stops the save
        // with an exception, so invalid demands are never passed to the saver.
        if (errors.hasErrors()) {
            throw new NotImplementedException("Record editor is not implemented yet");
        } else {
            recordDemandSaver.save(recordDemand);
            // The saver's return value is ignored; the response carries only the message key, not
            // the saved demand.
            return new FinishedActionResponse(Texts.ofMessageCoded("commons.Ulozeno"));
        }
    }
}
