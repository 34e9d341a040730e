/*
 * Spring converter contract that turns a non-null record into a MARC representation whose type is
 * left as Object.
 */
package cz.sollania.portaro.record.detail.convert;

import cz.sollania.portaro.record.Record;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public interface DetailToMarcRecordConverter extends Converter<Record, Object> {

    @Override
    Object convert(@NonNull Record record);

}
