/*
 * Turns an acquisition way entity into the AcquisitionWay value, copying id, name and order
 * unchanged.
 */
package cz.sollania.portaro.exemplar.acquisitionway;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class EntityToAcquisitionWayConverter implements Converter<AcquisitionWayEntity, AcquisitionWay> {

    @Override
    public AcquisitionWay convert(@NonNull AcquisitionWayEntity entity) {
        return new AcquisitionWay(entity.getId(), entity.getName(), entity.getOrder());
    }
}
