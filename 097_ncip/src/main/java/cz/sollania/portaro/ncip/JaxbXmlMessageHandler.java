/*
 * Parses NCIP XML text into an NCIPMessage with JAXB, hands it in an NcipRequest to the wrapped
 * handler, and marshals the reply back to XML. One JAXBContext bound to NCIPMessage is built in
 * the constructor and shared, while a fresh unmarshaller and marshaller are made on each call. Any
 * exception along the way, including a parse error, is logged and replaced by an error document
 * that the problem creator builds as plain text, so the caller always gets an XML string.
 */
package cz.sollania.portaro.ncip;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ncip.handler.NcipHandler;
import cz.sollania.portaro.ncip.schema.NCIPMessage;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class JaxbXmlMessageHandler implements XmlMessageHandler {

    @NonNull
    private final NcipHandler messageHandler;

    @NonNull
    private final JAXBContext jc;

    @NonNull
    private final ProblemCreator problemCreator;

    /**
     * Passed to the marshaller as JAXB_FORMATTED_OUTPUT, so true gives indented response XML.
     */
    private final boolean formattedOutputXml;

    public JaxbXmlMessageHandler(@NonNull ProblemCreator problemCreator, boolean formattedOutputXml, @NonNull NcipHandler messageHandler) {
        this.problemCreator = problemCreator;
        this.messageHandler = messageHandler;
        this.formattedOutputXml = formattedOutputXml;
        // If building the context fails, the constructor throws a RuntimeException and no handler
        // is created.
        this.jc = createJAXBContext(NCIPMessage.class);
    }

    private static JAXBContext createJAXBContext(Class<?>... classesToBeBound) {
        try {
            return JAXBContext.newInstance(classesToBeBound);
        } catch (JAXBException ex) {
            log.error("Cannot create xml marshaller", ex);
            throw new RuntimeException("Cannot create xml marshaller", ex);
        }
    }

    @Override
    public String handleMessage(String requestXml, UserAuthentication currentAuth, Department department, Locale locale) {
        log.info(requestXml);
        String responseXml;
        try {
            var requestMessage = unmarshalRequest(requestXml);
            var responseMessage = messageHandler.handle(new NcipRequest<>(currentAuth, department, locale, requestMessage));
            responseXml = marshalResponse(responseMessage);
        } catch (Exception ex) {
            log.error("Error while handle message\n{}", requestXml, ex);
            responseXml = problemCreator.generateErrorXmlString(ex, department, locale);
        }
        log.info(responseXml);
        return responseXml;
    }

    private NCIPMessage unmarshalRequest(String requestXml) throws JAXBException {
        var unmarshaller = createUnmarshaller(jc);
        // A document whose root does not unmarshal to an NCIPMessage fails here, either in
        // unmarshal or in the cast, and handleMessage reports it as an error response.
        return (NCIPMessage) unmarshaller.unmarshal(new StringReader(requestXml));
    }

    private String marshalResponse(NCIPMessage responseMessage) throws JAXBException {
        var writer = new StringWriter();
        var marshaller = createMarshaller(jc, formattedOutputXml);
        marshaller.marshal(responseMessage, writer);
        return writer.toString();
    }

    /**
     * A new marshaller is made per call because JAXB marshallers, unlike the context, are not
     * thread-safe; output is declared as UTF-8.
     */
    private static Marshaller createMarshaller(JAXBContext jc, boolean formattedOutputXml) {
        try {
            var marshaller = jc.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formattedOutputXml);
            return marshaller;
        } catch (JAXBException ex) {
            log.error("Cannot create xml marshaller", ex);
            throw new RuntimeException("Cannot create xml marshaller", ex);
        }
    }

    private static Unmarshaller createUnmarshaller(JAXBContext jc) {
        try {
            return jc.createUnmarshaller();
        } catch (JAXBException ex) {
            log.error("Cannot create xml unmarshaller for NCIP message", ex);
            throw new RuntimeException("Cannot create xml unmarshaller", ex);
        }
    }

}
