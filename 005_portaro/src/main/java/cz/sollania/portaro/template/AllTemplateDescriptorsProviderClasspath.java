/*
 * Lists the templates packed in the application by resolving a classpath location pattern and
 * dropping the one skipped filename. Each remaining filename is parsed into a descriptor placed in
 * the fixed directory, and each call resolves the pattern anew.
 */
package cz.sollania.portaro.template;

import cz.sollania.portaro.commons.object.AllValuesProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Šablony přibalené v aplikaci: soubory odpovídající vzoru (např. "classpath:velocity/*.vtl") kromě vynechaného
 * souboru; všechny jsou hlášeny v daném adresáři (např. "html").
 */
@RequiredArgsConstructor
public class AllTemplateDescriptorsProviderClasspath implements AllValuesProvider<TemplateDescriptor> {

    @NonNull private final String locationPattern;
    @NonNull private final String skippedFilename;
    @NonNull private final String directory;

    @Override
    public List<TemplateDescriptor> getAll() {
        try {
            Resource[] resources = new PathMatchingResourcePatternResolver().getResources(locationPattern);
            // Resources without a filename are dropped, and the skip compares the whole filename
            // exactly. Every descriptor gets the configured directory wherever the resource lies.
            // A filename with no dot makes parse throw IllegalArgumentException, which fails the
            // whole listing.
            return Arrays.stream(resources)
                    .map(Resource::getFilename)
                    .filter(Objects::nonNull)
                    .filter(filename -> !filename.equals(skippedFilename))
                    .<TemplateDescriptor>map(filename -> BasicTemplateDescriptor.parse(directory, filename))
                    .toList();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot list classpath templates " + locationPattern, e);
        }
    }
}
