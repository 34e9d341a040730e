/*
 * Serves the discount approval of one reader over HTTP: GET reports the current state and POST
 * records a decision. Both first check DISCOUNT_APPROVAL_SHOW_AND_EDIT for the acting user, the
 * department and the reader concerned, so a refused check changes and reveals nothing. The work
 * itself is delegated to DiscountApprovalResolver.
 */
package cz.sollania.portaro.user.discount;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Shows and decides the discount request of a reader.
 */
@RequestMapping("/api/discount-approval")
@ResponseBody
@RequiredArgsConstructor
public class DiscountApprovalApiController extends GenericApiController {

    @NonNull private final DiscountApprovalResolver discountApprovalResolver;
    @NonNull private final SecurityManager securityManager;

    /**
     * @param discount name of the requested discount (e.g. "student")
     */
    public record DiscountApprovalRequest(@NonNull User user, @NonNull String discount, boolean approved) {}

    @GetMapping
    public @Nullable DiscountApprovalState state(@RequestParam("user") User user, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(DiscountSecurityActions.DISCOUNT_APPROVAL_SHOW_AND_EDIT, currentAuth, currentDepartment, user);
        // A reader without a stored approval state yields an empty optional, which is answered as
        // null.
        return discountApprovalResolver.getState(user).orElse(null);
    }

    @PostMapping
    public ActionResponse resolve(@RequestBody DiscountApprovalRequest request, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        // Checked against request.user(), the reader named in the body, not the acting user.
        securityManager.throwIfCannot(DiscountSecurityActions.DISCOUNT_APPROVAL_SHOW_AND_EDIT, currentAuth, currentDepartment, request.user());
        // Exceptions from the resolver, such as those from its department asserters, propagate,
        // and the success response is not built.
        discountApprovalResolver.resolve(request.user(), request.discount(), request.approved(), currentDepartment, currentAuth);
        // Message code commons.Ulozeno is returned after every successful decision, approving and
        // rejecting alike.
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.Ulozeno"));
    }
}
