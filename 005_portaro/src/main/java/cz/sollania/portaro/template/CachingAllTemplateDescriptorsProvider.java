/*
 * Keeps the delegate's full template list in a Spring cache under the single key 'all'. Calls
 * after the first skip the delegate until the cache is cleared.
 */
package cz.sollania.portaro.template;

import cz.sollania.portaro.commons.object.AllValuesProvider;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.annotation.Cacheable;

/**
 * Seznam šablon drží v cache "templateDescriptors" (maže se při změně šablon nebo vlastních souborů).
 */
@RequiredArgsConstructor
public class CachingAllTemplateDescriptorsProvider implements AllValuesProvider<TemplateDescriptor> {

    public static final String CACHE_NAME = "templateDescriptors";

    @NonNull private final AllValuesProvider<TemplateDescriptor> delegate;

    /**
     * With sync, concurrent misses load the list only once.
     */
    @Override
    @Cacheable(value = CACHE_NAME, key = "'all'", sync = true)
    public List<TemplateDescriptor> getAll() {
        return delegate.getAll();
    }
}
