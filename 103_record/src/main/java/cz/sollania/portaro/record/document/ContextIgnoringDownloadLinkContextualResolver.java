/*
 * Adapts a resolver that needs only the record to the contextual interface, so it can be used
 * wherever a contextual resolver is expected, such as inside the composite resolver.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.view.downloadlink.DownloadLinkContextualResolver;
import cz.sollania.portaro.record.view.downloadlink.DownloadLinkResolver;

import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class ContextIgnoringDownloadLinkContextualResolver<CTX> implements DownloadLinkContextualResolver<CTX> {

    @NonNull DownloadLinkResolver resolver;

    @Override
    public List<Link> resolveLinks(Record record, CTX context) {
        // The context argument is dropped, and the links depend on the record alone.
        return resolver.resolveLinks(record);
    }
}
