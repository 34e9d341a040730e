/*
 * Tests the OAI-PMH request chain from its outer handlers inward. A licence-gated lazy handler
 * either refuses the request or builds the verb handlers once and delegates to them. A Jackson
 * writer wraps an exception-translating handler so that a failing verb still yields an OAI-PMH
 * document carrying an error element. The last test checks that request verb names and the Verb
 * enum map onto each other exactly.
 */
package cz.sollania.portaro.oai.provider.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.ip.IpAddress;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.oai.model.ErrorCode;
import cz.sollania.portaro.oai.model.Verb;
import cz.sollania.portaro.oai.provider.OaiException;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.http.HttpStatus;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OaiRequestHandlingRulesTest {

    /**
     * Builds a command for the given verb with set "default", a fixed base URL, a mocked IP
     * address and authentication, and department 800; the nulls leave the optional request
     * arguments, such as metadata prefix, date range and resumption token, unset.
     */
    private static OaiCommand command(Verb verb) {
        return new OaiCommand(verb, "default", null, null, null, null, "http://localhost/api/oai",
                Mockito.mock(IpAddress.class), new Department(800, "Oai knihovna"), Mockito.mock(UserAuthentication.class));
    }

    @Test
    void moduleOffByLicenceAnswersRefusalAndNeverBuildsTheVerbHandlers() {
        // The first lambda is the licence check for the department; the supplier throws
        // AssertionError, so the test fails if the verb handlers are ever built while the check
        // says no.
        HttpOaiRequestHandler handler = new OptionallyEnabledLazyHttpOaiRequestHandler(
                department -> false,
                () -> { throw new AssertionError("verb handlers must not be built while the module is off"); });

        HttpOaiResponse response = handler.handleRequest(command(Verb.IDENTIFY));

        // The refusal is an HTTP 501 response, not an OAI error element.
        assertEquals(HttpStatus.NOT_IMPLEMENTED, response.getHttpStatus());
        assertTrue(response.getBody().contains("Module OAI-PMH Provider is not enabled on this server"), response.getBody());
    }

    @Test
    void enabledModuleBuildsItsHandlerOnceOnFirstRequest() {
        // Counts how many times the supplier builds the verb handler.
        AtomicInteger built = new AtomicInteger();
        HttpOaiRequestHandler handler = new OptionallyEnabledLazyHttpOaiRequestHandler(
                department -> true,
                () -> { built.incrementAndGet(); return command -> HttpOaiResponse.success("<ok/>"); });

        handler.handleRequest(command(Verb.IDENTIFY));
        HttpOaiResponse second = handler.handleRequest(command(Verb.LIST_SETS));

        // Two requests with different verbs share one build, so the built handler is cached and
        // not rebuilt per verb.
        assertEquals(1, built.get());
        assertEquals(HttpStatus.OK, second.getHttpStatus());
    }

    @Test
    void verbFailureIsWrittenAsOaiErrorElementWithItsCode() {
        // The innermost verb handler always throws a badArgument OaiException, so the outer
        // handlers must turn it into a response.
        HttpOaiRequestHandler handler = new JacksonHttpOaiRequestHandler(new ExceptionHandlingOaiHandler(command -> {
            throw new OaiException(ErrorCode.BAD_ARGUMENT, "Required metadataPrefix is missing in the request");
        }));

        HttpOaiResponse response = handler.handleRequest(command(Verb.LIST_RECORDS));

        // An OAI-level error is still answered with HTTP 200; the failure travels inside the XML
        // body.
        assertEquals(HttpStatus.OK, response.getHttpStatus());
        String xml = response.getBody();
        assertTrue(xml.startsWith("<OAI-PMH xmlns=\"http://www.openarchives.org/OAI/2.0/\""), xml);
        // The response date is written in UTC to whole seconds with a trailing Z, for example
        // 2026-03-01T10:00:00Z.
        assertTrue(xml.matches("(?s).*<responseDate>\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ</responseDate>.*"), xml);
        // The error code is written as the OAI attribute value badArgument, and the exception
        // message becomes the element text.
        assertTrue(xml.contains("code=\"badArgument\">Required metadataPrefix is missing in the request</error>"), xml);
        // The echoed request carries the verb in its OAI spelling ListRecords.
        assertTrue(xml.contains("verb=\"ListRecords\""), xml);
    }

    @Test
    void unexpectedFailureIsWrittenAsUnknownError() {
        HttpOaiRequestHandler handler = new JacksonHttpOaiRequestHandler(new ExceptionHandlingOaiHandler(command -> {
            throw new IllegalStateException("broken");
        }));

        // An exception that is not an OaiException becomes an unknownError element whose text is
        // the exception message.
        assertTrue(handler.handleRequest(command(Verb.IDENTIFY)).getBody().contains("code=\"unknownError\">broken</error>"));
    }

    @Test
    void everyRequestVerbMapsToItsVerbAndOtherWordsAreRefused() {
        // Each request verb must round-trip by its id through both Verb and the OaiVerbRequest
        // codebook.
        for (OaiVerbRequest verbRequest : OaiVerbRequest.values()) {
            Verb verb = Verb.fromRequestParam(verbRequest.getId());
            assertEquals(verbRequest.getId(), verb.toRequestParam());
            assertEquals(verbRequest, OaiVerbRequest.CODEBOOK.getById(verbRequest.getId()));
        }
        assertThrows(RuntimeException.class, () -> OaiVerbRequest.CODEBOOK.getById("ListEverything"));
        // Verb matching is case-sensitive: "identify" is refused, while the id "Identify" would be
        // accepted.
        assertThrows(IllegalStateException.class, () -> Verb.fromRequestParam("identify"));
    }
}
