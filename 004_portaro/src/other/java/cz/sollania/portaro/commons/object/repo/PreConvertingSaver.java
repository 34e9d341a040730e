package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;

import java.io.Serializable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Obaluje jiny {@link Saver} a zautomaticky prevod pres {@link Converter} na cil, ktery se preda tomu navazujicimu.
 * 
 * @param <MODEL> Na jakem modelu zacina
 * @param <ENTITY> Na jake entite konci
 */
@RequiredArgsConstructor
public class PreConvertingSaver<MODEL, ENTITY extends Identified<ENTITY_ID>, ENTITY_ID extends Serializable> implements Saver<MODEL> {

    @NonNull
    private final Converter<MODEL, ENTITY> converter;

    /**
     * Na jaky saver se soucasny obaluje.
     */
    @NonNull
    private final Saver<ENTITY> target;

    @Override
    public void save(MODEL model) {
        // Conversion happens before saving, so a conversion failure means target.save is never
        // called.
        ENTITY entity = converter.convert(model);
        target.save(entity);
    }

}
