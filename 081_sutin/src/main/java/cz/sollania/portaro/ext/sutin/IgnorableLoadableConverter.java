/*
 * Spring converter that loads an object by id and turns it into null when the loaded object
 * reports it is not imported, so conversion yields nothing for ignored objects.
 */
package cz.sollania.portaro.ext.sutin;

import cz.sollania.portaro.commons.object.repo.ByIdAndByIdOptLoadable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;

@Slf4j
@RequiredArgsConstructor
public class IgnorableLoadableConverter<ID, TARGET extends ImportIgnorable>
        implements Converter<ID, TARGET>
{

    @NonNull
    private final ByIdAndByIdOptLoadable<TARGET, ID> loadable;

    @Override
    public TARGET convert(@NonNull ID source) {
        // Lookup uses getById, not findById, so only the imported check below can turn the result
        // into null.
        TARGET converted = loadable.getById(source);
        if (converted.isImported()) {
            return converted;
        } else {
            log.info("Ignoring converted null value {} by loader {}", source, loadable);
            return null;
        }
    }
}
