package cz.sollania.portaro.auth.oauth2;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * OAuth2 / OpenID Connect providers; the id is the registration id used in login URLs
 * (e.g. /login/oauth/code/bankid). Providers supporting registration may create a local user.
 */
@RequiredArgsConstructor
@Getter
public enum OAuth2Provider implements Identified<String> {

    GOOGLE("google", false),
    FACEBOOK("facebook", false),
    MOJEID("mojeid", true),
    BANKID("bankid", true);

    public static final Codebook<OAuth2Provider, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    private final @NonNull String id;
    private final @NonNull Boolean supportsRegistration;

    @Override
    public String toString() {
        return id;
    }
}
