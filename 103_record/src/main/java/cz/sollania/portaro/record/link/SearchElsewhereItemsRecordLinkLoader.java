/*
 * Offers one link per configured external search whose template can be filled for the record, in
 * configuration order, each labelled with the item's name as native text.
 */
package cz.sollania.portaro.record.link;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.commons.web.StaticLink;
import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SearchElsewhereItemsRecordLinkLoader implements RecordLinkLoader {

    @NonNull
    private final List<SearchElsewhereItem> searchElsewhereItems;

    @Override
    public List<? extends Link> getByRecord(@NonNull final Record record) {
        // The URL is built twice per shown item, once in the filter and once in the map.
        return searchElsewhereItems.stream()
                .filter(searchElsewhereItem -> searchElsewhereItem.isShowable(record))
                .map(searchElsewhereItem -> new StaticLink(searchElsewhereItem.getUrl(record), Texts.ofNative(searchElsewhereItem.getName())))
                .toList();
    }

}
