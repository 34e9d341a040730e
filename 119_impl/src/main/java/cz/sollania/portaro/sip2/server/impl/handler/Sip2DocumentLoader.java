/*
 * Loads a record by UUID through the injected loader. The two not-found failures,
 * EmptyResultDataAccessException and ItemNotFoundException, become a Sip2HandleException with a
 * native screen text and the original as cause. Any other exception propagates unchanged.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.record.Record;

import jakarta.validation.constraints.NotNull;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.dao.EmptyResultDataAccessException;

@RequiredArgsConstructor
public class Sip2DocumentLoader {

	@NonNull
	private final ByIdLoadable<Record, UUID> detailedDocumentLoader;

	public Record getDocument(@NotNull UUID recordId) throws Sip2HandleException {
		try {
			return detailedDocumentLoader.getById(recordId);
		} catch (EmptyResultDataAccessException | ItemNotFoundException e) {
			throw new Sip2HandleException(
					Texts.ofNative("Dokument exemplare neexistuje"),
					e
			);
		}
	}

}
