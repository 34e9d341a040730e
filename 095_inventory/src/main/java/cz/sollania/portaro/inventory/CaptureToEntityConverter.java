/*
 * Flattens a Capture into a CaptureEntity by replacing each referenced object with its id, the
 * reverse of CaptureFromDtoConverter.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.commons.object.Identified;

import org.springframework.core.convert.converter.Converter;

@SuppressWarnings({"unchecked", "rawtypes"})
public class CaptureToEntityConverter implements Converter<Capture, CaptureEntity> {

    @Override
    public CaptureEntity convert(final Capture capture) {
        return new CaptureEntity(
                capture.getId(),
                capture.getInventory().getId(),
                capture.getIdentifier(),
                (Integer) capture.getExemplar().map(Identified::getId).orElse(null),
                capture.getQuantity(),
                capture.getCaptureWay().getId()
        );
    }
}
