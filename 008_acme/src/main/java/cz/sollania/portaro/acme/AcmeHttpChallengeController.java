/*
 * Serves the HTTP-01 challenge response for the current department. On each request the stored key
 * is looked up for that department and checked to have the form "first.second", with the first
 * part equal to the requested path segment. The whole key is then returned as plain text.
 */
package cz.sollania.portaro.acme;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericApiController;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import static org.springframework.http.MediaType.TEXT_PLAIN_VALUE;

@RequestMapping
@ResponseBody
@RequiredArgsConstructor
public class AcmeHttpChallengeController extends GenericApiController {

    public static final String ACME_CHALLENGE_URL_PREFIX = "/.well-known/acme-challenge/";

    @NonNull
    private final ContextualProvider<Department, String> acmeKeyProvider;

    @RequestMapping(
            value = ACME_CHALLENGE_URL_PREFIX + "{keyPart1}",
            produces = TEXT_PLAIN_VALUE
    )
    public String getAcmeChallengeKey(
            @PathVariable("keyPart1") String keyPart1,
            @CurrentDepartment Department currentDepartment) {
        // A department with no stored key ends the request with a NullPointerException carrying
        // this message.
        String settedKey = Objects.requireNonNull(this.acmeKeyProvider.getOn(currentDepartment), "Acme challenge key is not set");
        // split drops trailing empty parts, so "abc." gives one part and fails the next check, as
        // does "a.b.c" with three parts.
        String[] split = settedKey.split("[.]");
        Assert.state(split.length == 2, "Acme challenge key must have 2 dot-separated parts, but is " + settedKey);
        String checkedKeyPart1 = split[0];
        // Example: with "abc.xyz" stored, a request for the prefix plus "abc" returns "abc.xyz",
        // while a request for "def" throws IllegalStateException.
        Assert.state(keyPart1.equals(checkedKeyPart1), "Acme challenge endpoint part key does not match with given path variable");
        return settedKey;
    }
    
}
