/*
 * Combines several download-link resolvers into one by joining, in list order, the links that each
 * of them returns for the same record and context.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.view.downloadlink.DownloadLinkContextualResolver;

import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class CompositeDownloadLinkContextualResolver<CTX> implements DownloadLinkContextualResolver<CTX> {

    @NonNull List<DownloadLinkContextualResolver<CTX>> contextualResolvers;

    @Override
    public List<Link> resolveLinks(Record record, CTX context) {
        // An empty resolver list yields an empty list. Links that several resolvers return are all
        // kept. The result is unmodifiable.
        return contextualResolvers.stream()
                .flatMap(resolver -> resolver.resolveLinks(record, context).stream())
                .toList();
    }
}
