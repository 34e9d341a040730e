/*
 * Exposes two MojeID REST endpoints under /api/mojeid for the current department. Deleting a link
 * first runs a permission check for USER_MOJEID_LINK_DELETE with the caller's authentication, the
 * department and the target user. Only then does it hand the same three values to the link deleter
 * and answer with a coded message. The sector-identifier endpoint returns the string list the
 * injected provider yields for the department.
 */
package cz.sollania.portaro.auth.mojeid;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.SecurityManager;

import jakarta.validation.Valid;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/mojeid")
@ResponseBody
@RequiredArgsConstructor @Slf4j
public class MojeIDApiController {

    @NonNull
    private final SecurityManager securityManager;

    @NonNull
    private final MojeIDUserLinkDeleter mojeIDUserLinkDeleter;

    /**
     * Department-scoped source of the list that /sector-identifier returns; MojeIDAuthConfig
     * supplies its MojeIDSectorIdentifierProvider bean here.
     */
    @NonNull
    private final ContextualProvider<Department, List<String>> mojeIDSectorIdentifierProvider;

    @PostMapping("/delete-link")
    public ActionResponse mojeIDLinkDeletion(
            @Valid @RequestBody MojeIDLinkDeletionRequest request,
            @CurrentDepartment Department ctx,
            UserAuthentication currentAuth
    ) {
        // Must stay before the deletion: a denied check throws, so no link is removed and no
        // success response is built. The rule evaluated is the one MojeIDAuthConfig registers for
        // this action at startup.
        securityManager.throwIfCannot(MojeIDAuthSecurityActions.USER_MOJEID_LINK_DELETE, currentAuth, ctx, request.user());

        mojeIDUserLinkDeleter.deleteLink(request.user(), ctx, currentAuth);

        return new FinishedActionResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"));
    }

    @GetMapping("/sector-identifier")
    public List<String> sectorIdentifier(
            @CurrentDepartment Department ctx
    ) {
        return mojeIDSectorIdentifierProvider.getOn(ctx);
    }

}
