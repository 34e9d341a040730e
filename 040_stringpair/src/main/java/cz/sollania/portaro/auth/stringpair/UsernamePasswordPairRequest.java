package cz.sollania.portaro.auth.stringpair;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * Jmeno a heslo v tele JSON pozadavku na prihlaseni; chybejici hodnota je prazdny retezec.
 */
@Getter
@Setter
public class UsernamePasswordPairRequest {

    @NonNull private String username = "";
    @NonNull private String password = "";
}
