package cz.sollania.portaro.ext.ziskej;

import cz.sollania.portaro.ext.ziskej.json.GetTicketsZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.TicketZiskejResponse;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicket;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

import static java.util.Objects.requireNonNull;

/** Converts from external Ziskej API response data model to the internal data model of the hosting application.
 *
 * @see GetTicketsZiskejResponse
 * @see TicketZiskejResponseToZiskejTicketConverter
 * @see ZiskejTicket
 */
@RequiredArgsConstructor
public class GetTicketsZiskejResponseToResultConverter implements
        Converter<GetTicketsZiskejResponse, List<ZiskejTicket>> {

    /**
     * Converts the whole list in one call, so the item converter and its ordering are decided
     * where this object is built.
     */
    @NonNull
    private final Converter<List<? extends TicketZiskejResponse>, List<ZiskejTicket>>
            ticketResponsesToZiskejTicketsConverter;

    @NonNull
    @Override
    public List<ZiskejTicket> convert(@NonNull GetTicketsZiskejResponse response) {

        requireNonNull(response, "response is marked non-null but is null");
        // Converter.convert may return null, so the result is checked to keep the non-null return
        // contract.
        return requireNonNull(ticketResponsesToZiskejTicketsConverter.convert(response.tickets()));
    }

}
