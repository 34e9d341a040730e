/*
 * Looks up a SIP2 item by identifier through the injected loader and turns a not-found outcome
 * into a Sip2HandleException with a coded message, so callers see one exception type for an
 * unknown item.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.sip2.server.impl.Sip2Item;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.dao.EmptyResultDataAccessException;

@RequiredArgsConstructor
public class Sip2ItemLoader {

    @NonNull
    private final ByIdLoadable<Sip2Item, String> sip2ItemIdentifierExemplarLoader;

    public Sip2Item getItem(String itemIdentifier) throws Sip2HandleException {
        try {
            return sip2ItemIdentifierExemplarLoader.getById(itemIdentifier);
        } catch (EmptyResultDataAccessException | ItemNotFoundException e) {
            throw new Sip2HandleException(Texts.ofMessageCoded("SIP2.KnihaNeexistuje"), e);
        }
    }
}
