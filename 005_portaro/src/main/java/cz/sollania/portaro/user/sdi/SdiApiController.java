/*
 * REST endpoints under /api for listing, creating, switching, deleting and sending SDI requests
 * and for listing and resending their sendings. Every handler except edit first asks
 * SecurityManager to throw if the current authentication cannot perform an action in the current
 * department, sometimes against a user or a request, and then delegates to one of the injected
 * loaders, the service, the creator, the updater or the deleter. Where the check needs the request
 * itself, the request is loaded by id before checking. Create, edit and delete answer with a
 * FinishedActionResponse carrying a message-coded text; send and resend return nothing.
 */
package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import static cz.sollania.portaro.user.sec.SecurityActions.ALL_SDI_REQUESTS_SHOW;
import static cz.sollania.portaro.user.sec.SecurityActions.SDI_SAVE;
import static cz.sollania.portaro.user.sec.SecurityActions.SDI_USE;
import static cz.sollania.portaro.user.sec.SecurityActions.USER_SDI_REQUESTS_SHOW;

@RequestMapping("/api")
@ResponseBody
@RequiredArgsConstructor
public class SdiApiController extends GenericApiController {

    @NonNull private final SdiService sdiService;
    @NonNull private final SdiRequestLoader sdiRequestLoader;
    @NonNull private final Deleter<SdiRequest> sdiRequestDeleter;
    @NonNull private final SdiSendingLoader sdiSendingLoader;
    @NonNull private final SecurityManager securityManager;
    @NonNull private final SdiRequestCreator sdiRequestCreator;
    @NonNull private final SdiRequestUpdater sdiRequestUpdater;

    /**
     * Switches the request on or off.
     */
    public record SdiRequestEditationRequest(@NonNull Integer id, boolean active) {}

    /**
     * Without a user the caller needs ALL_SDI_REQUESTS_SHOW and gets every request; with one,
     * USER_SDI_REQUESTS_SHOW is checked against that user and only that user's requests are
     * returned.
     */
    @GetMapping("/sdi-requests")
    public List<SdiRequest> query(@RequestParam(value = "user", required = false) @Nullable User user, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        if (user == null) {
            securityManager.throwIfCannot(ALL_SDI_REQUESTS_SHOW, currentAuth, currentDepartment);
            return sdiRequestLoader.getAll();
        }
        securityManager.throwIfCannot(USER_SDI_REQUESTS_SHOW, currentAuth, currentDepartment, user);
        return sdiRequestLoader.getAllByUser(user);
    }

    @PostMapping("/sdi-requests/create")
    public ActionResponse create(@RequestBody @ValidFormObject SdiRequestCreationRequest request, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        // Only SDI_USE is checked here; the body is validated as a form object whose record names
        // a defaulter to run before required validation, and the creator also gets the department
        // and authentication.
        securityManager.throwIfCannot(SDI_USE, currentAuth, currentDepartment);
        sdiRequestCreator.create(request, currentDepartment, currentAuth);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.Ulozeno"));
    }

    @PostMapping("/sdi-requests/edit")
    public ActionResponse edit(@RequestBody SdiRequestEditationRequest request, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        // This handler makes no securityManager call itself; the department and authentication go
        // to the updater together with the id and the new active flag.
        sdiRequestUpdater.setActive(request.id(), request.active(), currentDepartment, currentAuth);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.Ulozeno"));
    }

    @DeleteMapping("/sdi-requests/{id}")
    public ActionResponse delete(@PathVariable("id") int sdiRequestId, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        // Loaded before the check, since SDI_SAVE is judged against the request itself.
        SdiRequest sdiRequest = sdiRequestLoader.getById(sdiRequestId);
        securityManager.throwIfCannot(SDI_SAVE, currentAuth, currentDepartment, sdiRequest);
        sdiRequestDeleter.delete(sdiRequest);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"));
    }

    @GetMapping("/sdi-sendings")
    public List<SdiSending> getAllSendingsByRequest(@RequestParam("request") int sdiRequestId, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        SdiRequest sdiRequest = sdiRequestLoader.getById(sdiRequestId);
        // Permission follows the request's owner: being allowed to see that user's requests is
        // enough to see their sendings.
        securityManager.throwIfCannot(USER_SDI_REQUESTS_SHOW, currentAuth, currentDepartment, sdiRequest.getUser());
        return sdiSendingLoader.getAllByRequest(sdiRequest);
    }

    @GetMapping("/sdi/send")
    public void send(@RequestParam(value = "request", required = false) @Nullable Integer sdiRequestId,
                     @RequestParam(value = "force", defaultValue = "false") boolean force,
                     @CurrentDepartment Department currentDepartment,
                     UserAuthentication currentAuth) {
        // Sending in any form needs ALL_SDI_REQUESTS_SHOW, checked before any request is loaded.
        securityManager.throwIfCannot(ALL_SDI_REQUESTS_SHOW, currentAuth, currentDepartment);
        if (sdiRequestId == null) {
            // force has meaning only for one request, so force without a request id fails instead
            // of sending everything.
            if (force) {
                throw new IllegalStateException("Parameter 'force=true' is usable only in combination with request");
            }
            sdiService.sendAllSendable(currentAuth);
            return;
        }
        SdiRequest sdiRequest = sdiRequestLoader.getById(sdiRequestId);
        // force picks forceSend over sendIfSendable; for example request=5 without force goes to
        // sendIfSendable.
        if (force) {
            sdiService.forceSend(sdiRequest, currentAuth);
        } else {
            sdiService.sendIfSendable(sdiRequest, currentAuth);
        }
    }

    @GetMapping("/sdi/resend")
    public void resend(@RequestParam("sending") int sdiSendingId, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(ALL_SDI_REQUESTS_SHOW, currentAuth, currentDepartment);
        // Needs the same permission as sending; the sending is loaded by id and resent with the
        // caller's authentication.
        sdiService.resend(sdiSendingLoader.getById(sdiSendingId), currentAuth);
    }
}
