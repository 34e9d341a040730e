/*
 * Exposes REST endpoints for SDI requests and their sendings: listing requests for one user or for
 * all, creating a request from a stored search, switching a request's active flag, deleting,
 * listing a request's sendings and starting sending or resending through SdiService. Create and
 * edit first build the SdiRequest and then run the SDI_SAVE check against that built object before
 * sdiRequestSaver stores it. The other endpoints load the request or sending by its id through the
 * loaders and pass it on.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.search.lucene.LuceneSearchResult;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.sdi.SdiRequest;
import cz.sollania.portaro.user.sdi.SdiRequestLoader;
import cz.sollania.portaro.user.sdi.SdiSending;
import cz.sollania.portaro.user.sdi.SdiSendingLoader;
import cz.sollania.portaro.user.sdi.SdiService;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api")
@ResponseBody
@RequiredArgsConstructor
public class SdiApiController extends GenericApiController {

    private final @NonNull SdiService sdiService;
    private final @NonNull SdiRequestLoader sdiRequestLoader;
    private final @NonNull Deleter<SdiRequest> sdiRequestDeleter;
    private final @NonNull Saver<SdiRequest> sdiRequestSaver;
    private final @NonNull SdiSendingLoader sdiSendingLoader;
    private final @NonNull cz.sollania.portaro.security.SecurityManager securityManager;

    /**
     * Without a user parameter the caller needs ALL_SDI_REQUESTS_SHOW and gets every request; with
     * one, the check uses that user as the target and only their requests are returned.
     */
    @GetMapping("/sdi-requests")
    public List<SdiRequest> query(@RequestParam(value = "user", required = false) User user, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        if (user == null) {
            securityManager.throwIfCannot(SecurityActions.ALL_SDI_REQUESTS_SHOW, currentAuth, currentDepartment, null);
            return sdiRequestLoader.getAll();
        } else {
            securityManager.throwIfCannot(SecurityActions.USER_SDI_REQUESTS_SHOW, currentAuth, currentDepartment, user);
            return sdiRequestLoader.getAllByUser(user);
        }
    }

    @PostMapping("/sdi-requests/create")
    public ActionResponse create(@RequestBody @ValidFormObject SdiRequestCreationRequest request, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        // The search's result must be a LuceneSearchResult; any other result type fails this cast
        // with ClassCastException.
        LuceneSearchResult result = (LuceneSearchResult) request.getSearch().getResult();

        // The raw query the search actually ran is what the SDI request stores as its query, so
        // later sendings repeat that exact query.
        String usedRawQuery = result.getUsedRawQuery();

        // The current department becomes the request's department, and the other fields come from
        // the form body, which the defaulter may already have filled in.
        SdiRequest sdiRequest = SdiRequest.createNew(request.getName(), request.getUser(), currentDepartment, usedRawQuery, request.getPeriodicity(), request.getTerminationDate(), request.isActive(), request.isDeletable());

        // The check gets the fully built request, so the rights decision can see its user and
        // department before anything is saved.
        securityManager.throwIfCannot(SecurityActions.SDI_SAVE, currentAuth, currentDepartment, sdiRequest);
        sdiRequestSaver.save(sdiRequest);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.Ulozeno"));
    }

    /**
     * Updates only active attribute
     */
    @PostMapping("/sdi-requests/edit")
    public ActionResponse edit(@RequestBody @ValidFormObject SdiRequestEditRequest request, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        SdiRequest sdiRequest = sdiRequestLoader.getById(request.getId());
        // Every field is copied from the stored request except active, which comes from the body;
        // so name, periodicity and the other fields sent in the edit body are not applied.
        sdiRequest = new SdiRequest(sdiRequest.getId(), sdiRequest.getName(),
            sdiRequest.getUser(), sdiRequest.getDepartment(), sdiRequest.getQuery(), sdiRequest.getPeriodicity(), sdiRequest.getCreateDate(), sdiRequest.getTerminationDate(), request.isActive(), sdiRequest.isDeletable());

        // Checked on the rebuilt object, which holds the new active value.
        securityManager.throwIfCannot(SecurityActions.SDI_SAVE, currentAuth, currentDepartment, sdiRequest);
        sdiRequestSaver.save(sdiRequest);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.Ulozeno"));
    }

    @DeleteMapping("/sdi-requests/{id}")
    public ActionResponse delete(@PathVariable("id") int sdiRequestId) {
        SdiRequest sdiRequest = sdiRequestLoader.getById(sdiRequestId);
        sdiRequestDeleter.delete(sdiRequest);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"));
    }

    @GetMapping("/sdi-sendings")
    public List<SdiSending> getAllSendingsByRequest(@RequestParam("request") int sdiRequestId) {
        SdiRequest sdiRequest = sdiRequestLoader.getById(sdiRequestId);
        return sdiSendingLoader.getAllByRequest(sdiRequest);
    }

    @GetMapping("/sdi/send")
    public void send(@RequestParam(value = "request", required = false) @Nullable Integer sdiRequestId,
                     @RequestParam(value = "force", defaultValue = "false") boolean force) {
        if (sdiRequestId != null) {
            SdiRequest sdiRequest = sdiRequestLoader.getById(sdiRequestId);
            // With an id, force chooses forceSend over sendIfSendable for that one request.
            if (force) {
                sdiService.forceSend(sdiRequest); // will send even if not sendable yet
            } else {
                sdiService.sendIfSendable(sdiRequest);
            }
        } else {
            // force without an id throws before anything is sent; without either, every sendable
            // request is sent.
            if (force) {
                throw new IllegalStateException("Parameter 'force=true' is usable only in combination with request");
            }
            sdiService.sendAllSendable();
        }
    }

    @GetMapping("/sdi/resend")
    public void resend(@RequestParam("sending") int sdiSendingId) {
        // The sending is loaded by its own id, not by the id of its request.
        SdiSending sdiSending = sdiSendingLoader.getById(sdiSendingId);
        sdiService.resend(sdiSending);
    }

}
