/*
 * Loads rich documents by a single id or by a list of ids, and returns a detailed form of a given
 * document.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public interface DocumentLoader extends IdAndIdsLoadable<RichDocument, UUID> {

    Document getDetailed(Document document);

    @Override
    List<RichDocument> getAllByIds(@NonNull List<UUID> ids);
}
