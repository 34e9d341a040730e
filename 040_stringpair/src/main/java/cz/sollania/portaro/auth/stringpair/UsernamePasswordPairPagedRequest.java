package cz.sollania.portaro.auth.stringpair;

import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Jmeno a heslo z formulare prihlasovaci stranky, s adresou, kam se po prihlaseni presmerovat.
 */
@Setter
public class UsernamePasswordPairPagedRequest {

    @Getter @NonNull private String username = "";
    @Getter @NonNull private String password = "";
    private @Nullable String redirect;

    public Optional<String> getRedirect() {
        return Optional.ofNullable(redirect).filter(target -> !target.isBlank());
    }
}
