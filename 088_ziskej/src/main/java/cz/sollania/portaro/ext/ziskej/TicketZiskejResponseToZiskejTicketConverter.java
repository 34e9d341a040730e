/*
 * Turns one ticket response from the Ziskej API into a ZiskejTicket, passing values positionally
 * to its constructor. Static helpers map the ticket type and status enums, the manually selected
 * library, the list of auto-suggested libraries, the reader and the document, while mapExemplar is
 * shared with the DK subticket converter. Two pairs of response fields depend on each other: a
 * manual library requires its sent flag, and any reader data requires readerLid. Breaking either
 * rule throws NullPointerException during conversion.
 */
package cz.sollania.portaro.ext.ziskej;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.ext.ziskej.json.TicketStatusZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.TicketZiskejResponse;
import cz.sollania.portaro.ext.ziskej.model.TicketType;
import cz.sollania.portaro.ext.ziskej.model.ZiskejDocument;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicket;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketSelectedLibrary;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketStatus;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketSuggestedLibrary;
import cz.sollania.portaro.ext.ziskej.model.ZiskejUser;

import jakarta.annotation.Nullable;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

import static cz.sollania.portaro.commons.util.StringUtil.notBlankTrimmedString;
import static cz.sollania.portaro.ext.ziskej.ZiskejConverterUtils.mapExemplar;
import static java.util.Objects.requireNonNull;

/**
 * Converts from external Ziskej API response data model to the internal data model of the hosting application.
 *
 * @see TicketZiskejResponse
 * @see ZiskejTicket
 */
public class TicketZiskejResponseToZiskejTicketConverter implements Converter<TicketZiskejResponse, ZiskejTicket> {

    @NonNull
    @Override
    public ZiskejTicket convert(@NonNull TicketZiskejResponse ticketResponse) {

        requireNonNull(ticketResponse, "ticketResponse is marked non-null but is null");

        // Argument order must match the ZiskejTicket constructor. The single subticketId is
        // normalised with notBlankTrimmedString, while the subticketIds list is passed on as
        // received.
        return new ZiskejTicket(
                ticketResponse.ticketId(),
                mapTicketType(ticketResponse),
                ticketResponse.ticketUrl(),
                ticketResponse.ticketDocDataSource(),
                mapManualLibrarySelection(ticketResponse),
                mapAutoSuggestedLibrarySelections(ticketResponse),
                ticketResponse.hid(),
                mapReader(ticketResponse),
                mapDocument(ticketResponse),
                mapExemplar(ticketResponse),
                mapStatus(ticketResponse),
                ticketResponse.statusLabel(),
                ticketResponse.open(),
                notBlankTrimmedString(ticketResponse.subticketId()),
                ticketResponse.subticketIds(),
                ticketResponse.dateRequested(),
                ticketResponse.readerFromDate(),
                ticketResponse.readerToDate(),
                ticketResponse.readerNote(),
                ticketResponse.readerPlace(),
                ticketResponse.createdDatetime(),
                ticketResponse.updatedDatetime()
        );
    }

    @NonNull
    private static TicketType mapTicketType(@NonNull TicketZiskejResponse ticketResponse) {

        requireNonNull(ticketResponse, "ticketResponse is marked non-null but is null");

        // This switch expression has no default, so adding a constant to the response ticket type
        // enum stops it compiling until the new constant is mapped. A null ticket type throws
        // NullPointerException.
        return switch (ticketResponse.ticketType()) {
            case MVS -> TicketType.MVS;
            case EDD -> TicketType.EDD;
        };
    }

    @Nullable
    private static ZiskejTicketSelectedLibrary mapManualLibrarySelection(@NonNull TicketZiskejResponse ticketResponse) {

        requireNonNull(ticketResponse, "ticketResponse is marked non-null but is null");

        if (ticketResponse.lbManualLibrary() == null) {
            return null;
        }

        // Upper-casing the sigla matches what the DK subticket converter does with siglaZk.
        var uppercasedSigla = ticketResponse.lbManualLibrary().toUpperCase();
        // The sent flag is required only once a library is present. A response that names a
        // library without lb_manual_library_sent fails conversion with NullPointerException
        // carrying this message.
        var sentType = requireNonNull(
                ticketResponse.lbManualLibrarySent(),
                "lb_manual_library_sent field must be present when lb_manual_library is present"
        );
        return new ZiskejTicketSelectedLibrary(uppercasedSigla, sentType);
    }

    @Nullable
    private static List<ZiskejTicketSuggestedLibrary> mapAutoSuggestedLibrarySelections(
            @NonNull TicketZiskejResponse ticketResponse) {

        requireNonNull(ticketResponse, "ticketResponse is marked non-null but is null");

        // A null docOrder yields null instead of being passed to ListUtil.convert, so users of the
        // model must handle a null suggestion list.
        if (ticketResponse.docOrder() == null) {
            return null;
        }

        // Each docOrder entry becomes one suggested library built from that entry's docId and
        // lbManualLibrarySent.
        return ListUtil.convert(
                ticketResponse.docOrder(),
                it -> new ZiskejTicketSuggestedLibrary(it.docId(), it.lbManualLibrarySent())
        );
    }

    @NonNull
    private static ZiskejTicketStatus mapStatus(@NonNull TicketZiskejResponse ticketResponse) {

        requireNonNull(ticketResponse, "ticketResponse is marked non-null but is null");

        // The status mapping lives in TicketStatusZiskejResponse.mapToModel; the human-readable
        // statusLabel is copied separately in convert.
        return TicketStatusZiskejResponse.mapToModel(ticketResponse.status());
    }

    @NonNull
    private static ZiskejDocument mapDocument(@NonNull TicketZiskejResponse ticketResponse) {

        requireNonNull(ticketResponse, "ticketResponse is marked non-null but is null");

        return new ZiskejDocument(
                ticketResponse.docId(),
                ticketResponse.docDkId(),
                ticketResponse.bibliographicReference()
        );
    }

    @Nullable
    private static ZiskejUser mapReader(@NonNull TicketZiskejResponse ticketResponse) {

        requireNonNull(ticketResponse, "ticketResponse is marked non-null but is null");

        // All five reader identifiers go to one check together. When it fails, the ticket gets no
        // ZiskejUser and the reader field stays null.
        if (!StringUtil.hasAnyLength(
                ticketResponse.readerLid(),
                ticketResponse.readerId(),
                ticketResponse.eppn(),
                ticketResponse.readerAksId(),
                ticketResponse.readerLibraryId()
        )) {
            return null;
        }
        // Past the check, readerLid is mandatory while the other four values may come out null. If
        // the check admits a response whose readerLid gives null from notBlankTrimmedString, for
        // example one carrying only eppn, conversion throws NullPointerException with this
        // message.
        return new ZiskejUser(
                notBlankTrimmedString(ticketResponse.readerId()),
                requireNonNull(
                        notBlankTrimmedString(ticketResponse.readerLid()),
                        "Field readerLid (reader's id from library system) cannot be null when some of other fields " +
                        "are filled."
                ),
                notBlankTrimmedString(ticketResponse.eppn()),
                notBlankTrimmedString(ticketResponse.readerAksId()),
                notBlankTrimmedString(ticketResponse.readerLibraryId())
        );
    }
}
