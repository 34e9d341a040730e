/*
 * Contract for looking up an authority's neighbours: the hierarchy trees around a record id, plus
 * descriptor lists of its subauthorities, its see-also records and its see records.
 */
package cz.sollania.portaro.record.authority;

import cz.sollania.portaro.commons.object.HierarchyTree;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordDescriptor;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public interface RecordHierarchyLoader {

    List<HierarchyTree<UUID, RecordHierarchyTreeNode>> getHierarchyTrees(@NonNull UUID recordId);

    List<RecordDescriptor> getSubauthorities(@NonNull Record record);

    List<RecordDescriptor> getSeeAlsos(@NonNull Record a);

    List<RecordDescriptor> getSees(@NonNull Record a);
}
