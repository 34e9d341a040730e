package cz.sollania.portaro.licence;

import lombok.NonNull;
import lombok.Value;

/**
 * A licensed module (feature) of the program, e.g. "exports" or "sms".
 */
@Value
public class Module {

    @NonNull String name;
}
