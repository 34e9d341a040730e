/*
 * Asks the appserver for a reader's delayed-return penalty. It posts the reader id as XML to the
 * penalty path and maps the CASTKA and POCET children of the reply's root element into a
 * DelayedReturnPenalty.
 */
package cz.sollania.portaro.loan.penalty;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.user.BasicUser;

import java.math.BigDecimal;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jdom2.Element;

/**
 * Zpozdne spocita appserver (volani {@code /zpozdne}); odpoved
 * {@code <zpozdne><CASTKA>12.50</CASTKA><POCET>2</POCET></zpozdne>}.
 */
@RequiredArgsConstructor
public class AppserverDelayedReturnPenaltyService implements DelayedReturnPenaltyService {

    public static final String PATH = "/zpozdne";

    @NonNull private final ObjectMapper xmlMapper;
    @NonNull private final MappingAppserverService mappingAppserver;

    @Override
    public @NonNull DelayedReturnPenalty getDelayedReturnPenalty(@NonNull BasicUser user) {
        // xmlMapper serialises the request record below. For example, reader id 42 gives a zpozdne
        // root element with the child ID_CTEN set to 42.
        XmlAppserverRequest request = XmlAppserverRequest.byPost(PATH, new DelayedReturnPenaltyAppserverRequest(user.getId()), xmlMapper);
        return mappingAppserver.call(request, xml -> {
            Element root = xml.getRootElement();
            String amount = root.getChildTextTrim("CASTKA");
            String count = root.getChildTextTrim("POCET");
            // A missing or blank element counts as zero. A decimal comma is turned into a dot, so
            // "12,50" and "12.50" both give 12.50. Non-numeric text makes BigDecimal or parseInt
            // throw.
            return new DelayedReturnPenalty(
                    amount == null || amount.isEmpty() ? BigDecimal.ZERO : new BigDecimal(amount.replace(',', '.')),
                    count == null || count.isEmpty() ? 0 : Integer.parseInt(count));
        });
    }

    /**
     * These root and child element names define the wire format of the request body.
     */
    @JacksonXmlRootElement(localName = "zpozdne")
    public record DelayedReturnPenaltyAppserverRequest(@JacksonXmlProperty(localName = "ID_CTEN") @NonNull Integer userId) {}
}
