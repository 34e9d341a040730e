/*
 * Unwraps the subtickets list from a DK subtickets listing response and hands it to an injected
 * list converter, returning that converter's result.
 */
package cz.sollania.portaro.ext.ziskej;

import cz.sollania.portaro.ext.ziskej.json.DkSubticketZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetDkSubticketsZiskejResponse;
import cz.sollania.portaro.ext.ziskej.model.ZiskejDkSubticket;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

import static java.util.Objects.requireNonNull;

@RequiredArgsConstructor
public class GetDkSubticketsZiskejResponseToResultConverter implements
        Converter<GetDkSubticketsZiskejResponse, List<ZiskejDkSubticket>> {

    /**
     * Supplied through the Lombok-generated constructor. The returned list is wrapped in
     * requireNonNull, so a null from this converter surfaces as NullPointerException instead of a
     * null result.
     */
    @NonNull
    private final Converter<List<? extends DkSubticketZiskejResponse>, List<ZiskejDkSubticket>>
            ticketResponsesToZiskejTicketsConverter;

    @NonNull
    @Override
    public List<ZiskejDkSubticket> convert(@NonNull GetDkSubticketsZiskejResponse response) {

        requireNonNull(response, "response is marked non-null but is null");
        return requireNonNull(ticketResponsesToZiskejTicketsConverter.convert(response.subtickets()));
    }

}
