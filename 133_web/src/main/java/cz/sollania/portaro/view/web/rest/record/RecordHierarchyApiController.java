/*
 * Returns every hierarchy tree that contains a given record. The path segment is bound directly to
 * a Record, and only its ID is passed to RecordHierarchyLoader.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.commons.object.HierarchyTree;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.authority.RecordHierarchyLoader;
import cz.sollania.portaro.record.authority.RecordHierarchyTreeNode;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@RequestMapping("/api/records")
@ResponseBody
@Slf4j
@RequiredArgsConstructor
public class RecordHierarchyApiController extends GenericApiController {

    /**
     * Builds the trees from a record ID; this controller adds nothing around it.
     */
    @NonNull
    private final RecordHierarchyLoader recordHierarchyLoader;

    /**
     * No HTTP method is specified, so Spring maps every method on this path, not only GET.
     */
    @RequestMapping(value = "{id}/hierarchies")
    public List<HierarchyTree<UUID, RecordHierarchyTreeNode>> getHierarchies(@PathVariable("id") Record record) {
        // The result is a list, one HierarchyTree per hierarchy the record belongs to, keyed by
        // record UUID.
        return recordHierarchyLoader.getHierarchyTrees(record.getId());

    }

}
