/*
 * Adapts a context-free DownloadLinkResolver to the contextual interface, so it can sit in a
 * composite next to context-aware resolvers.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.web.Link;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ContextIgnoringDownloadLinkContextualResolver<CTX> implements DownloadLinkContextualResolver<CTX> {

    @NonNull private final DownloadLinkResolver resolver;

    @Override
    public List<Link> resolveLinks(Document d, CTX ignored) {
        // The context argument is dropped.
        return resolver.resolveLinks(d);
    }

}
