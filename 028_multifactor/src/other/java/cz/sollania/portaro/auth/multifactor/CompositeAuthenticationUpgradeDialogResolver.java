/*
 * Chooses, for a department, which multifactor authentication upgrade dialog resolver to use, and
 * delegates the call to it. Resolvers are added with register, each paired with a per-department
 * enabled flag. Each pair is wrapped in a ConditionalResolver. Registration order is priority
 * order.
 */
package cz.sollania.portaro.auth.multifactor;

import cz.sollania.portaro.FeatureNotEnabledException;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CompositeAuthenticationUpgradeDialogResolver implements AuthenticationUpgradeDialogResolver {

    /**
     * Filled only through register; when several resolvers are enabled on one department, the
     * earliest registered one wins.
     */
    @NonNull
    private final List<ConditionalResolver> resolvers = new ArrayList<>();

    public CompositeAuthenticationUpgradeDialogResolver register(@NonNull ContextualProvider<Department, @NonNull Boolean> enabledProvider,
                                                                 @NonNull AuthenticationUpgradeDialogResolver resolver) {
        this.resolvers.add(new ConditionalResolver(enabledProvider, resolver));
        return this;
    }

    @Override
    public ActionResponse resolve(UserAuthentication currentAuth, Department currentDepartment) {
        // Flags are checked lazily in order, so checking stops at the first match. For example,
        // with A off and B and C on, B resolves. If none is enabled, an MFA
        // FeatureNotEnabledException is thrown. The chosen wrapper checks its flag again inside
        // resolve.
        return resolvers
                .stream()
                .filter(c -> c.isEnabledOn(currentDepartment))
                .findFirst()
                .orElseThrow(() -> new FeatureNotEnabledException("MFA", Texts.ofNative("Žádná vícefaktorová autentizace není v systému zapnutá")))
                .resolve(currentAuth, currentDepartment);
    }
}
