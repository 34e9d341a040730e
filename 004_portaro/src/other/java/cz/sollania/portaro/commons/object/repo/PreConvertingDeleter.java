package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;

import java.io.Serializable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Obaluje jiny {@link Deleter} a zautomaticky prevod pres {@link Converter} na cil, ktery se preda tomu navazujicimu.
 *
 * @param <MODEL> Na jakem modelu zacina
 * @param <ENTITY> Na jake entite konci
 */
@RequiredArgsConstructor
public class PreConvertingDeleter<MODEL, ENTITY extends Identified<ENTITY_ID>, ENTITY_ID extends Serializable> implements Deleter<MODEL> {

    @NonNull
    private final Converter<MODEL, ENTITY> converter;

    /**
     * Na jaky deleter se soucasny obaluje.
     */
    @NonNull
    private final Deleter<ENTITY> target;

    @Override
    public void delete(MODEL model) {
        // Conversion happens before deleting, so a conversion failure means target.delete is never
        // called.
        ENTITY entity = converter.convert(model);
        target.delete(entity);
    }

}
