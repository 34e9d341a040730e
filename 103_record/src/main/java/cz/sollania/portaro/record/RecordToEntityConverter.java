/*
 * Spring converter that flattens a Record into a RecordEntity. It stores the master id from the
 * record's id pair, and it stores the fond and the cover by their ids.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ObjectUtil;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

public class RecordToEntityConverter implements Converter<Record, RecordEntity> {

    @Override
    public RecordEntity convert(Record source) {
        // Only existing records can be converted: a record without a creation event id fails here
        // with an IllegalArgumentException from Spring's Assert.
        Assert.notNull(source.getCreationEventId(), "Tried to save new record. That is not supported yet!");
        return new RecordEntity(
                source.getId(),
                source.idFondPair().id().masterId(),
                source.idFondPair().fond().getId(),
                source.getCreationEventId(),
                source.getActivationEventId(),
                source.getDeletionEventId(),
                source.getDirectoryId(),
                ObjectUtil.elvis(source.getCover(), Identified::getId),
                source.getName(),
                source.getVersion()
        );
    }

}
