/*
 * Converts a Tender into a TenderEntity by copying fields one to one, with two adjustments: an
 * absent delete date becomes a null column, and the creator is reduced to its id, so a tender must
 * have a creator.
 */
package cz.sollania.portaro.pops;

import org.springframework.core.convert.converter.Converter;

public class TenderToRowConverter implements Converter<Tender, TenderEntity> {

    @Override
    public TenderEntity convert(Tender source) {
        return new TenderEntity(
            source.getId(),
            source.getName(),
            source.getCreateDate(),
            source.getOpenDate(),
            source.getStartDate(),
            source.getEndDate(),
            source.getEvaluationDate(),
            source.getDeleteDate().orElse(null),
            source.getDefaultDaysToSupply(),
            source.getCreator().getId()
        );
    }

}
