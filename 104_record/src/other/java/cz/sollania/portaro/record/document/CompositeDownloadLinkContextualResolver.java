/*
 * Merges download links from several contextual resolvers. Each is called with the same document
 * and context, and their lists are concatenated in resolver order.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.web.Link;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CompositeDownloadLinkContextualResolver<CTX> implements DownloadLinkContextualResolver<CTX> {

    @NonNull private final List<DownloadLinkContextualResolver<CTX>> contextualResolvers;

    @Override
    public List<Link> resolveLinks(Document d, CTX ctx) {
        // Duplicates are kept, and Stream.toList returns an unmodifiable list.
        return contextualResolvers.stream()
            .flatMap(resolver -> resolver.resolveLinks(d, ctx).stream())
            .toList();
    }
}
