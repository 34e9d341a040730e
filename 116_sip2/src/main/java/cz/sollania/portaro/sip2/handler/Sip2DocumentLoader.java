/*
 * Loads the bibliographic record behind an exemplar through its record id and turns a missing
 * record into a Sip2HandleException for the terminal.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.record.Record;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.dao.EmptyResultDataAccessException;

import static cz.sollania.portaro.commons.localization.Texts.ofNative;

@AllArgsConstructor
public class Sip2DocumentLoader {

    @NonNull
    private final ByIdLoadable<Record, UUID> detailedDocumentLoader;

    public Record getDocument(@NonNull Exemplar exemplar) {
        try {
            // Both not-found exception types get the same native screen text, and the original
            // exception is kept as cause.
            return detailedDocumentLoader.getById(exemplar.getRecordId());
        } catch (EmptyResultDataAccessException | ItemNotFoundException e) {
            throw new Sip2HandleException(ofNative("Dokument exemplare neexistuje"), e);
        }
    }
}
