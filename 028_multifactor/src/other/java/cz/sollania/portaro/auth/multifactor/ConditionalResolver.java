/*
 * Pairs one upgrade dialog resolver with a per-department enabled flag. isEnabledOn lets a
 * composite choose among such pairs. resolve refuses to delegate while the flag is off.
 */
package cz.sollania.portaro.auth.multifactor;

import cz.sollania.portaro.FeatureNotEnabledException;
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

    /**
     * Returns the provider's answer directly, so any ItemNotFoundException it raises passes
     * through to the caller.
     */
    public @NonNull Boolean isEnabledOn(Department department) throws ItemNotFoundException {
        return enabledProvider.getOn(department);
    }

    @Override
    public @NonNull ActionResponse resolve(UserAuthentication currentAuth, Department currentDepartment) {
        // This guard also covers direct calls that skip isEnabledOn. A disabled department gets an
        // MFA FeatureNotEnabledException, not a dialog.
        FeatureNotEnabledException.throwIfNot(enabledProvider.getOn(currentDepartment), "MFA", Texts.ofNative("Vícefaktorová autentizace není v systému zapnutá"));
        return resolver.resolve(currentAuth, currentDepartment);
    }
}
