/*
 * Immutable value describing a form login by its id and two flags. Each with-method returns a new
 * copy with one flag replaced and the other fields kept, so an instance can be shared and derived
 * from without changing it.
 */
package cz.sollania.portaro.auth.view;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Login by a form with two fields (e.g. username and password), or with the first field only.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FormAuthenticationSystemView implements AuthenticationSystemView {

    @NonNull String id;
    boolean forAdministrationOnly;
    boolean firstFieldOnly;

    /**
     * Public entry point with both flags false; the private all-args constructor is reached only
     * through the with-methods.
     */
    public FormAuthenticationSystemView(@NonNull String id) {
        this(id, false, false);
    }

    public FormAuthenticationSystemView withForAdministrationOnlyProvider(boolean forAdministrationOnly) {
        return new FormAuthenticationSystemView(id, forAdministrationOnly, firstFieldOnly);
    }

    public FormAuthenticationSystemView withFirstFieldOnly(boolean firstFieldOnly) {
        return new FormAuthenticationSystemView(id, forAdministrationOnly, firstFieldOnly);
    }
}
