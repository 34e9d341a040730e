/*
 * Puts a per-department boolean flag in front of another resolver. isEnabledOn lets callers test
 * the flag, and resolve asserts it before delegating. The composite builds these for its entries,
 * and the config uses one as the outer gate.
 */
package cz.sollania.portaro.auth.multifactor;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ConditionalResolver implements AuthenticationUpgradeDialogResolver {

    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> enabledProvider;

    @NonNull
    private final AuthenticationUpgradeDialogResolver resolver;

    @NonNull
    public Boolean isEnabledOn(Department ctx) throws ItemNotFoundException {
        return enabledProvider.getOn(ctx);
    }

    @NonNull
    @Override
    public ActionResponse resolve(UserAuthentication currentAuth, Department ctx) {
        // The flag value itself is the asserter's condition. The asserter is applied to the
        // department before delegation runs.
        enabledProvider.toEnabledAsserter(value -> value, "MFA", Texts.ofNative("Vícefaktorová autentizace není v systému zapnutá"))
                .accept(ctx);
        return resolver.resolve(currentAuth, ctx);
    }

}
