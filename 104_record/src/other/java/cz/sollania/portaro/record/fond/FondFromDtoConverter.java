/*
 * Turns a FondEntity into a Fond, rejecting rows whose style ids are not positive before copying
 * the remaining fields.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.database.DtoToLabeledObjectConverter;

import org.springframework.util.Assert;

public class FondFromDtoConverter extends DtoToLabeledObjectConverter<FondEntity, Fond, Integer> {

	public FondFromDtoConverter() {
		this.withTrimLabel();
	}

	@Override
	protected Fond create(Integer id, String name, FondEntity source) {
		// Assert.state throws IllegalStateException on a non-positive id such as 0; styleId is
		// only checked here and is never copied into Fond.
		Assert.state(source.getStyleId() > 0, "Style (def_fond.fk_styl) cannot be 0");
		Assert.state(source.getWebStyleId() > 0, "Style (def_fond.fk_styl_www) cannot be 0");
		return new Fond(id, name, source.getOrder(), source.isForAuthority(), source.isEnabled(), source.isEditable(),
				source.isPeriodical(), source.getWebStyleId(), source.getZ39Typ(), source.getDocumentCategories(),
				source.getDocumentTypes(), source.isWithExemplars(), source.getRecordType(), source.getBibliographicLevel(),
                source.isForSourceDocument());
	}

}
