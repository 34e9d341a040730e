/*
 * Expands a fond into the fonds that can be assigned in its place: the fond itself plus its
 * children, as returned by the inheritance loader.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.object.AllValuesProvider;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AssignableFondsExpander implements Function<Fond, List<Fond>> {

    @NonNull
    private final FondInheritanceLoader fondInheritanceLoader;
    @NonNull
    private final AllValuesProvider<Fond> allFondsProvider;

    @Override
    public List<Fond> apply(Fond fond) {

        // A source-document fond also pulls in every document fond from the provider, each
        // expanded with its children. The given fond's group comes first, and no de-duplication is
        // done.
        if (fond.isForSourceDocument()) {
            Stream<Fond> allDocumentFondStream = allFondsProvider.getAll().stream().filter(Fond::isOfDocument);
            return Stream.concat(Stream.of(fond), allDocumentFondStream).map(fondInheritanceLoader::getThisAndChildren).flatMap(Collection::stream).toList();
        } else {
            return fondInheritanceLoader.getThisAndChildren(fond);
        }
    }
}
