/*
 * Pairs one HTTP-01 challenge with the authorization it belongs to, giving the response text to
 * publish, the address the ACME server fetches it from, and a fresh check of whether the
 * authorization has become valid.
 */
package cz.sollania.portaro.acme;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.shredzone.acme4j.Authorization;
import org.shredzone.acme4j.Status;
import org.shredzone.acme4j.challenge.Http01Challenge;
import org.shredzone.acme4j.exception.AcmeException;

import static java.lang.String.format;

@RequiredArgsConstructor
public class AcmeChallenge {

    @NonNull
    private final Http01Challenge challenge;

    @NonNull
    private final Authorization authorization;

    public String getKey() {
        return challenge.getAuthorization();
    }

    public String getUrl() {
        return format("http://%s/.well-known/acme-challenge/%s", authorization.getIdentifier().getValue(), challenge.getToken());
    }

    public boolean isNowValid() {
        try {
            // The authorization is refreshed from the server first, because getStatus alone
            // reports only the last fetched state.
            authorization.update();
            return authorization.getStatus() == Status.VALID;
        } catch (AcmeException e) {
            throw new RuntimeException(e);
        }
    }

}
