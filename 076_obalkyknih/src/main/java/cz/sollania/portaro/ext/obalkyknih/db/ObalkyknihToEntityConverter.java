/*
 * Maps an `Obalkyknih` to a new `ObalkyknihEntity` field by field, in constructor order, storing
 * the state as its short code from `getId()`, for example SKIPPED becomes 4.
 */
package cz.sollania.portaro.ext.obalkyknih.db;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Konvertor na entitu
 */
public class ObalkyknihToEntityConverter implements Converter<Obalkyknih, ObalkyknihEntity> {

	@Override
	public ObalkyknihEntity convert(@NonNull Obalkyknih source) {
		return new ObalkyknihEntity(
			source.recordId(),
			source.lastSearchDate(),
			source.state().getId(),
			source.reference(),
			source.coverUrl(),
			source.coverId(),
			source.backlinkUrl(),
			source.tocPdfUrl(),
			source.toc(),
			source.bookId()
		);
	}
}
