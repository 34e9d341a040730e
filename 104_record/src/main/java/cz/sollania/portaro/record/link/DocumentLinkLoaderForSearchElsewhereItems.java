/*
 * Builds a static link for a document from each configured search-elsewhere item. Only items whose
 * URL template can be filled from that document become links.
 */
package cz.sollania.portaro.record.link;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.commons.web.StaticLink;
import cz.sollania.portaro.record.document.RichDocument;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class DocumentLinkLoaderForSearchElsewhereItems implements DocumentLinkLoader {

    @NonNull
    private final List<SearchElsewhereItem> searchElsewhereItems;

    @Override
    public List<? extends Link> getByDocument(final RichDocument document) {
        // The configured order is kept. isShowable and getUrl each fill the template, so the URL
        // of every shown item is worked out twice.
        return searchElsewhereItems.stream()
                .filter(searchElsewhereItem -> searchElsewhereItem.isShowable(document))
                .map(searchElsewhereItem -> new StaticLink(searchElsewhereItem.getUrl(document), Texts.ofNative(searchElsewhereItem.getName())))
                .toList();
    }

}
