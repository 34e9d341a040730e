/*
 * Checks the error answers of the NCIP responder. A request string passes through the XML handler,
 * then an exception-catching proxy, then a licence check, and only then the inner handler. The
 * inner handler here always throws, and a counter records whether it ran. Each test asserts on the
 * returned XML text: a refusal when the module is not licensed, the exception's class name and
 * friendly text when the handler fails, and an unmarshalling problem for input that is no XML.
 */
package cz.sollania.portaro.ncip;

import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.localization.TestingTranslator;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.licence.FeatureEnabledProvider;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.ncip.handler.NcipHandler;
import cz.sollania.portaro.ncip.schema.NCIPMessage;
import cz.sollania.portaro.auth.UserAuthentication;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The NCIP responder's error answers, through the handler chain NcipConfig builds (exception proxy,
 * licence check, inner handler) and the XML handler in front of it.
 */
class NcipProblemAnswersTest {

    private static final Department DEPARTMENT = new Department(1, "Knihovna");
    /**
     * A well-formed LookupItem request for item 1550, used wherever the XML must parse and reach
     * the handler chain.
     */
    private static final String LOOKUP_ITEM = """
            <?xml version="1.0" encoding="UTF-8"?>
            <ns1:NCIPMessage xmlns:ns1="http://www.niso.org/2008/ncip" ns1:version="http://www.niso.org/schemas/ncip/v2_02/ncip_v2_02.xsd">
              <ns1:LookupItem><ns1:ItemId><ns1:ItemIdentifierValue>1550</ns1:ItemIdentifierValue></ns1:ItemId></ns1:LookupItem>
            </ns1:NCIPMessage>""";

    /**
     * The friendly-text function prefixes the exception message with "Friendly: ", so the answers
     * show which text came from it.
     */
    private final ProblemCreator problemCreator = new ProblemCreator(new TestingTranslator<>(), e -> Texts.ofNative("Friendly: " + e.getMessage()));
    /**
     * Counts calls into the inner handler, which shows whether the checks in front of it stopped
     * the request.
     */
    private final AtomicInteger innerCalls = new AtomicInteger();

    /**
     * The given failure is what the inner handler throws if the licence check lets the request
     * through.
     */
    private XmlMessageHandler chain(FeatureManager featureManager, RuntimeException innerFailure) {
        NcipHandler inner = new NcipHandler() {
            @Override
            public NCIPMessage handle(NcipRequest<NCIPMessage> request) {
                innerCalls.incrementAndGet();
                throw innerFailure;
            }

            @Override
            public boolean canHandle(NcipRequest<NCIPMessage> request) {
                // Claims every request, so dispatch never skips it and only the licence check can
                // keep it from running.
                return true;
            }
        };
        // Order matters: the proxy sits outside the licence check, so both the refusal and the
        // inner failure are turned into problem answers rather than escaping.
        return new JaxbXmlMessageHandler(problemCreator, true, new ExceptionHandlingProxyHandler(
                new EnabledCheckingHandler(ContextIgnoringContextualProvider.of(new FeatureEnabledProvider(featureManager, "ncip-server")), inner),
                problemCreator));
    }

    private String send(XmlMessageHandler handler, String xml) {
        return handler.handleMessage(xml, Mockito.mock(UserAuthentication.class), DEPARTMENT, Locale.ENGLISH);
    }

    @Test
    void withoutLicenceTheResponderRefusesWithAProblemAndNoHandlerRuns() {
        // Both suppliers throw, and the test expects the feature to be treated as not enabled,
        // giving a refusal instead of an exception.
        FeatureManager noLicence = new FeatureManager(() -> { throw new IllegalStateException("no version"); }, () -> { throw new IllegalStateException("no licence"); });
        String answer = send(chain(noLicence, new IllegalStateException("unreached")), LOOKUP_ITEM);

        assertTrue(answer.contains("NCIPMessage"), answer);
        // The refusal reports "Service is not supported" with a detail naming the NCIP module.
        assertTrue(answer.contains(">Service is not supported</"), answer);
        assertTrue(answer.contains(">Module NCIP is not enabled on this server</"), answer);
        assertEquals(0, innerCalls.get());
    }

    @Test
    void aFailureOfAnEnabledHandlerAnswersItsClassNameAndFriendlyText() {
        FeatureManager licensed = Mockito.mock(FeatureManager.class);
        Mockito.when(licensed.isEnabled("ncip-server")).thenReturn(true);
        // The failure message contains angle brackets, so the answer must escape them.
        String answer = send(chain(licensed, new IllegalArgumentException("no such item <1550>")), LOOKUP_ITEM);

        assertEquals(1, innerCalls.get());
        assertTrue(answer.contains(">IllegalArgumentException</"), answer);
        // The friendly text appears escaped, with &lt; and &gt; around 1550.
        assertTrue(answer.contains(">Friendly: no such item &lt;1550&gt;</"), answer);
    }

    @Test
    void aRequestThatIsNoXmlAnswersAnEscapedErrorDocument() {
        FeatureManager licensed = Mockito.mock(FeatureManager.class);
        Mockito.when(licensed.isEnabled("ncip-server")).thenReturn(true);
        // The input fails to unmarshal before any handler is reached, so the counter stays at 0.
        String answer = send(chain(licensed, new IllegalStateException("unreached")), "not <xml");

        assertEquals(0, innerCalls.get());
        assertTrue(answer.startsWith("<?xml"), answer);
        // The problem type names UnmarshalException, with the general-processing-error scheme as
        // its attribute.
        assertTrue(answer.contains("<ns1:ProblemType ns1:Scheme=\"http://www.niso.org/ncip/v1_0/schemes/processingerrortype/generalprocessingerror.scm\">UnmarshalException</ns1:ProblemType>"), answer);
        // The problem detail must not fall back to an "Unknown error" text.
        assertFalse(answer.contains("<ns1:ProblemDetail>Unknown error"), answer);
    }
}
