/*
 * Immutable enabled flag and port whose value equality lets Sip2Server detect when settings
 * change.
 */
package cz.sollania.portaro.sip2;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public final class Sip2ServerSettings {
    
    private final boolean enabled;
    @NonNull
    private final Integer port;

}
