/*
 * Hands each list element, in list order, to the injected saver, then returns the same list
 * instance it was given, unchanged. If a save throws, the remaining elements are not saved.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class AllSavingNoopListConverter<E> implements Converter<List<E>, List<E>> {

    @lombok.NonNull
    private final Saver<E, E> externalRecordRepository;

    @Override
    public List<E> convert(@lombok.NonNull List<E> records) {
        records.forEach(externalRecordRepository::save);
        return records;
    }

}
