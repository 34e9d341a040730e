/*
 * Turns tree list entries into editor options that carry the collection's id, name and depth,
 * keeping the list order so the depth-first layout survives.
 */
package cz.sollania.portaro.record.collection.treelist;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class TreeListToRecordCollectionAcceptableEditorOptionsConverter implements Converter<List<RecordCollectionsToTreeListConverter.TreeListItem>, List<RecordCollectionAcceptableEditorOption>> {

    @Override
    public List<RecordCollectionAcceptableEditorOption> convert(@NonNull List<RecordCollectionsToTreeListConverter.TreeListItem> treeList) {
        // An empty tree list gives an empty option list.
        return treeList.stream()
                .map(item -> new RecordCollectionAcceptableEditorOption(item.recordCollection().getId(), item.recordCollection().getName(), item.depth()))
                .toList();
    }
}
