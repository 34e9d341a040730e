/*
 * Keeps an ordered list of department-gated resolvers and forwards each request to the earliest
 * one whose flag is true for the department. All register calls should come before resolve is
 * used. If nothing is registered, or nothing is enabled for the department, resolve throws
 * FeatureNotEnabledException.
 */
package cz.sollania.portaro.auth.multifactor;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;

import java.util.ArrayList;
import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class CompositeAuthenticationUpgradeDialogResolver implements AuthenticationUpgradeDialogResolver {

    /**
     * Registration order is priority order: an earlier enabled entry hides later ones for the same
     * department.
     */
    @NonNull
    private final List<ConditionalResolver> resolvers = new ArrayList<>();

    /**
     * Returns this so that calls can be chained. Duplicates are kept.
     */
    public CompositeAuthenticationUpgradeDialogResolver register(@NonNull ContextualProvider<Department, @NonNull Boolean> enabledProvider, @NonNull AuthenticationUpgradeDialogResolver resolver) {
        resolvers.add(new ConditionalResolver(enabledProvider, resolver));
        return this;
    }

    /**
     * Delegates to the first registered resolver enabled on the given department.
     */
    @Override
    public ActionResponse resolve(UserAuthentication currentAuth, Department currentDepartment) {
        // ItemNotFoundException from isEnabledOn escapes. The chosen entry checks its flag again
        // inside its own resolve.
        return resolvers.stream()
                .filter(conditionalResolver -> conditionalResolver.isEnabledOn(currentDepartment))
                .findFirst()
                .orElseThrow(() -> new FeatureNotEnabledException("MFA", Texts.ofNative("Žádná vícefaktorová autentizace není v systému zapnutá")))
                .resolve(currentAuth, currentDepartment);
    }

}
