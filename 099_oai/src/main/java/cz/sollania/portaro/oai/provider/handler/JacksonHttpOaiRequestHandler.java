/*
 * Serves an HTTP OAI request by passing the command to an OAI handler, serializing the returned
 * response with a generic XML mapper, and wrapping the text as a success reply. A failure in
 * either step is logged and rethrown as a runtime exception. The total time is logged whether or
 * not the request succeeds.
 */
package cz.sollania.portaro.oai.provider.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.config.ObjectMapperFactory;
import cz.sollania.portaro.oai.model.OaiPmhResponse;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Handler předá příkaz OAI handleru a jeho odpověď serializuje do XML jako body HTTP odpovědi
 */
@RequiredArgsConstructor
@Slf4j
public class JacksonHttpOaiRequestHandler implements HttpOaiRequestHandler {

    /**
     * Initialized here, so the Lombok-generated constructor takes only oaiHandler.
     */
    @NonNull
    private final ObjectMapper objectMapper = ObjectMapperFactory.createGenericXmlMapper();

    @NonNull
    private final OaiHandler oaiHandler;

    @Override
    public HttpOaiResponse handleRequest(OaiCommand request) {
        TimeMeter tm = TimeMeter.start();
        try {
            // Any response model, including an OAI error response, is sent with status 200.
            OaiPmhResponse oaiPmhResponse = handleAndLogRequest(request);
            String responseXml = serialize(oaiPmhResponse, request);
            return HttpOaiResponse.success(responseXml);
        } finally {
            log.info("OAI request {} filled in {}", request, tm.elapsedTimeString());
        }
    }

    private OaiPmhResponse handleAndLogRequest(OaiCommand command) {
        try {
            return oaiHandler.handleCommand(command);
        } catch (Exception ex) {
            log.error("Error while handle OAI command {}", command, ex);
            throw ObjectUtil.toRuntimeEx(ex);
        }
    }

    private String serialize(OaiPmhResponse oaiPmhResponse, OaiCommand request) {
        try {
            return objectMapper.writeValueAsString(oaiPmhResponse);
        } catch (Exception ex) {
            log.error("Error while serializing OAI response {} to JSON", request, ex);
            throw ObjectUtil.toRuntimeEx(ex);
        }
    }
}
