/*
 * Immutable value for one client session: its id, optional HTTP session id, timestamps, IP, bot
 * and internal-access flags, user agent, department and request events. Updates go through
 * generated with-methods that return copies; the one exception is endDate, which has a setter.
 * Equality and hash code use only id.
 */
package cz.sollania.portaro.logging;

import cz.sollania.portaro.commons.ip.IpAddress;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.client.ClientRequest;

import jakarta.validation.constraints.NotEmpty;

import java.time.Instant;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;
import lombok.Value;
import lombok.With;
import lombok.experimental.NonFinal;

import org.springframework.lang.Nullable;

@Value
@With
@AllArgsConstructor
@ToString
@EqualsAndHashCode(of = {"id"})
public class ClientSession implements Identified<String> {
    @NonNull
    String id;
    @Nullable
    String httpSessionId;
    @NonNull
    Instant creationDate;
    // @NonFinal with @Setter makes endDate the only mutable field, and it has no @NonNull, so it
    // may be null.
    @NonFinal
    @Setter
    Instant endDate;
    @NonNull
    IpAddress ipAdress;
    @NonNull
    Boolean bot;
    @NonNull
    String userAgent;
    @NonNull
    Boolean internalAccess;
    // Must hold at least one request event under bean validation, and null is rejected by the
    // constructor.
    @NonNull
    @NotEmpty
    List<ClientRequest> requestEvents;
    @NonNull
    Department currentDepartment;

    // Returns a copy through withRequestEvents, with the new event appended to a list built by
    // ListUtil.
    public ClientSession withAddedEvent(@NonNull ClientRequest event) {
        return withRequestEvents(ListUtil.createNewListAppending(requestEvents, event));
    }
}
