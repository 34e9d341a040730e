/*
 * Resolves a SIP2 item identifier to an exemplar through the injected converter and turns a
 * not-found outcome into a Sip2HandleException with a coded screen message.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.exemplar.Exemplar;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;
import org.springframework.dao.EmptyResultDataAccessException;

import static cz.sollania.portaro.commons.localization.Texts.ofMessageCoded;
import static java.util.Objects.requireNonNull;

@AllArgsConstructor
public class Sip2ExemplarLoader {

    @NonNull
    private final Converter<String, Exemplar> sip2ItemIdentifierToExemplarConverter;

    public Exemplar getExemplar(String itemIdentifier) {
        try {
            // A null from the converter raises NullPointerException, which the catch below does
            // not turn into Sip2HandleException.
            return requireNonNull(sip2ItemIdentifierToExemplarConverter.convert(itemIdentifier));
        } catch (EmptyResultDataAccessException | ItemNotFoundException e) {
            throw new Sip2HandleException(ofMessageCoded("SIP2.KnihaNeexistuje"), e);
        }
    }
}
