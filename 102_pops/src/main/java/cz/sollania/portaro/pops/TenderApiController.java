/*
 * Exposes tenders over HTTP under /api/tenders: a list of active tenders, a single tender by id,
 * saving, and deleting. Reads go straight to TenderLoader. Save and delete first call the
 * securityManager inherited from GenericApiController with the current user and department, and
 * only then reach the saver or deleter.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.web.GenericApiController;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/tenders")
@ResponseBody
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"tenderLoader", "tenderSaver", "tenderDeleter"})))
public class TenderApiController extends GenericApiController {

    private final @NonNull TenderLoader tenderLoader;
    private final @NonNull Saver<Tender, Tender> tenderSaver;
    private final @NonNull Deleter<Tender> tenderDeleter;

    // This mapping matches only requests carrying active=true.
    @GetMapping(params = "active=true")
    public List<Tender> getAllActive() {
        return tenderLoader.getAllActive();
    }

    @GetMapping("{id}")
    public Tender getById(@PathVariable("id") int tenderId) {
        return tenderLoader.getById(tenderId);
    }

    @PostMapping
    public ActionResponse save(@RequestBody @ValidFormObject TenderData model, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        Tender tender = new Tender(model);
        securityManager.throwIfCannot(PopsSecurityActions.POPS_TENDER_SAVE, currentAuth, currentDepartment, tender);
        // The response carries the Tender returned by the saver, not the wrapper built from the
        // request.
        tender = tenderSaver.save(tender);
        return FinishedSaveResponse.saved(tender);
    }

    @DeleteMapping("{id}")
    public ActionResponse deleteById(@PathVariable("id") Tender tender, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(PopsSecurityActions.POPS_TENDER_DELETE, currentAuth, currentDepartment, tender);
        tenderDeleter.delete(tender);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"));
    }

}
