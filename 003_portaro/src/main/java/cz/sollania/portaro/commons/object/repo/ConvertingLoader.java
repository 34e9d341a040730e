package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Simple adapter that maps loaded data to the desired model object using
 * specified converter.
 * Useful especially for domain objects that translate data objects.
 * Per-item conversion can be done via {@link ListToModifiedListConverter}.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ConvertingLoader<NEXT, PREVIOUS, ID> implements IdAndOptIdAndIdsLoadable<NEXT, ID> {

    /**
     * The object providing original data to convert.
     */
    @NonNull
    private final IdAndOptIdAndIdsLoadable<PREVIOUS, ID> original;

    /**
     * The converter performing conversion.
     */
    @NonNull
    private final Converter<List<? extends PREVIOUS>, List<NEXT>> itemsConverter;

    /**
     * @param dtoLoader the original object
     * @param itemsConverter the converter of whole lists
     */
    public static <NEXT, PREVIOUS, ID> ConvertingLoader<NEXT, PREVIOUS, ID> of(
            @NonNull IdAndOptIdAndIdsLoadable<PREVIOUS, ID> dtoLoader,
            @NonNull Converter<List<? extends PREVIOUS>, List<NEXT>> itemsConverter) {
        // The constructor is private, so these factories are the only way to create instances.
        return new ConvertingLoader<>(dtoLoader, itemsConverter);
    }

    /**
     * @param dtoLoader the original object
     * @param itemToNextConverter the converter to be passed to new {@link ListToModifiedListConverter}
     */
    public static <NEXT, PREVIOUS, ID> ConvertingLoader<NEXT, PREVIOUS, ID> ofConvertingEachBy(
            @NonNull IdAndOptIdAndIdsLoadable<PREVIOUS, ID> dtoLoader,
            @NonNull Converter<PREVIOUS, NEXT> itemToNextConverter) {
        // Wraps the per-item converter so each loaded element is converted on its own.
        return of(dtoLoader, new ListToModifiedListConverter<>(itemToNextConverter));
    }

    /**
     * Converts single item using {@link #itemsConverter}.
     */
    protected NEXT convertSingle(PREVIOUS previous) {
        // The whole-list converter is reused for a single item by wrapping it in a one-element
        // list; a null list or a null first element fails here with NullPointerException instead
        // of returning null.
        List<NEXT> converted = Objects.requireNonNull(itemsConverter.convert(List.of(previous)));
        return Objects.requireNonNull(converted.getFirst());
    }

    @Override
    public NEXT getById(@NonNull ID id) {
        // A missing item is handled by the original loader's getById, so no conversion happens for
        // it.
        return convertSingle(original.getById(id));
    }

    @Override
    public Optional<NEXT> findById(@NonNull ID id) {
        // An empty result stays empty and the converter is not called.
        return original.findById(id)
                .map(this::convertSingle);
    }

    @Override
    public List<NEXT> getAllByIds(@NonNull List<ID> ids) {
        List<PREVIOUS> result = original.getAllByIds(ids);
        // The converter sees the loaded list as a whole, so result order and length follow the
        // converter rather than the requested IDs.
        return itemsConverter.convert(result);
    }

    @Override
    public String toString() {
        return "ConvertingLoader{" + original + " -> " + itemsConverter + "}";
    }

}
