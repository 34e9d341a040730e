/*
 * Turns one DK subticket response from the Ziskej API into a ZiskejDkSubticket by passing its
 * values positionally to the model constructor. Most fields are copied as they are. The ticket id
 * is not a response field but is cut out of the subticket URL, the ZK sigla is upper-cased, and
 * fees become CZK prices. Status, refuse reason, document and exemplar are mapped by helpers, and
 * mapExemplar is shared with the ticket converter through ZiskejConverterUtils.
 */
package cz.sollania.portaro.ext.ziskej;

import cz.sollania.portaro.ext.ziskej.json.DkSubticketZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.RefuseReasonZiskejRequestResponse;
import cz.sollania.portaro.ext.ziskej.json.SubticketStatusZiskejResponse;
import cz.sollania.portaro.ext.ziskej.model.ZiskejDkSubticket;
import cz.sollania.portaro.ext.ziskej.model.ZiskejDocument;
import cz.sollania.portaro.ext.ziskej.model.ZiskejRefuseReason;
import cz.sollania.portaro.ext.ziskej.model.ZiskejSubticketStatus;
import cz.sollania.portaro.finance.Price;

import jakarta.annotation.Nullable;

import java.math.BigDecimal;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

import static cz.sollania.portaro.ext.ziskej.ZiskejConverterUtils.mapExemplar;
import static cz.sollania.portaro.finance.Currency.czk;
import static java.util.Objects.requireNonNull;

/**
 * Converts from external Ziskej API response data model to the internal data model of the hosting application.
 *
 * @see DkSubticketZiskejResponse
 * @see ZiskejDkSubticket
 */
public class DkSubticketZiskejResponseToZiskejDkSubticketConverter implements
        Converter<DkSubticketZiskejResponse, ZiskejDkSubticket> {

    @NonNull
    @Override
    public ZiskejDkSubticket convert(@NonNull DkSubticketZiskejResponse subticketResponse) {

        requireNonNull(subticketResponse, "subticketResponse is marked non-null but is null");

        // Arguments are positional, so their order must match the ZiskejDkSubticket constructor
        // exactly; swapping two values of the same type, such as two of the dates, would still
        // compile but mislabel the data. A null siglaZk throws NullPointerException at
        // toUpperCase. feeDk is always turned into a price, while a null conditionAFeeValue gives
        // a null price instead.
        return new ZiskejDkSubticket(
                subticketResponse.subticketId(),
                parseTicketIdFromSubticketUrl(subticketResponse.subticketUrl()),
                subticketResponse.subticketUrl(),
                subticketResponse.hid(),
                subticketResponse.siglaZk().toUpperCase(),
                mapDocument(subticketResponse),
                mapExemplar(subticketResponse),
                mapStatus(subticketResponse),
                mapRefuseReason(subticketResponse),
                subticketResponse.snailMail(),
                new Price(new BigDecimal(subticketResponse.feeDk()), czk()),
                subticketResponse.condReason(),
                subticketResponse.conditionAFeeValue() == null
                ? null
                : new Price(new BigDecimal(subticketResponse.conditionAFeeValue()), czk()),
                subticketResponse.conditionASendDateValue(),
                subticketResponse.conditionAEditionValue(),
                subticketResponse.conditionAReturnDValue(),
                subticketResponse.acceptedDate(),
                subticketResponse.condAcceptedDate(),
                subticketResponse.sentDate(),
                subticketResponse.backDate(),
                subticketResponse.sentBackDate(),
                subticketResponse.closedDate(),
                subticketResponse.countMessages(),
                subticketResponse.countMessagesUnread(),
                subticketResponse.createdDatetime(),
                subticketResponse.updatedDatetime()
        );
    }

    @NonNull
    private static ZiskejSubticketStatus mapStatus(@NonNull DkSubticketZiskejResponse ticketResponse) {

        requireNonNull(ticketResponse, "ticketResponse is marked non-null but is null");

        // The conversion itself lives in SubticketStatusZiskejResponse.mapToModel; this method
        // only checks its argument first.
        return SubticketStatusZiskejResponse.mapToModel(ticketResponse.status());
    }

    @Nullable
    private static ZiskejRefuseReason mapRefuseReason(@NonNull DkSubticketZiskejResponse ticketResponse) {

        requireNonNull(ticketResponse, "ticketResponse is marked non-null but is null");

        // A null refuse reason is never handed to the mapper, so responses without one convert to
        // a null field.
        if (ticketResponse.refuseReason() == null) {
            return null;
        } else {
            return RefuseReasonZiskejRequestResponse.mapToModel(ticketResponse.refuseReason());
        }
    }

    @NonNull
    private static ZiskejDocument mapDocument(@NonNull DkSubticketZiskejResponse ticketResponse) {

        requireNonNull(ticketResponse, "ticketResponse is marked non-null but is null");

        return new ZiskejDocument(
                ticketResponse.docId(),
                ticketResponse.docDkId(),
                ticketResponse.bibliographicReference()
        );
    }

    public static String parseTicketIdFromSubticketUrl(@NonNull String subticketUrl) {

        requireNonNull(subticketUrl, "subticketUrl is marked non-null but is null");

        var split = subticketUrl.split("/");

        Assert.state(split.length == 6, "Invalid subticket url %s".formatted(subticketUrl));
        Assert.state(split[0].equals("http:") || split[0].equals("https:"),
                "Invalid subticket url %s".formatted(subticketUrl));
        Assert.state(split[1].isEmpty(), "Invalid subticket url %s".formatted(subticketUrl));
        Assert.state(split[3].equals("tickets"), "Invalid subticket url %s".formatted(subticketUrl));

        return split[4];
    }
}
