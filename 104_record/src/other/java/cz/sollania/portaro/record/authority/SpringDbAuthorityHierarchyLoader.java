/*
 * Reads authority relations from the database through JdbcTemplate, with SQL built by
 * QueryFactory. Hierarchy trees come from the set-returning function sproc_aut_strom_uuid, whose
 * flat rows are split into trees by their level. Subauthorities and see-alsos are aut_vazby rows
 * joined to kataut_4 by fk_autpod and filtered by fk_autnad and typ_nadr. Sees are kataut_4 rows
 * that point at the record through fk_aut. All three lists drop DRAFT and DELETED records and are
 * mapped to descriptors by one shared helper.
 */
package cz.sollania.portaro.record.authority;

import cz.sollania.portaro.commons.database.QueryUtils;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.HierarchyTree;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.record.BasicRecordDescriptor;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordDescriptor;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class SpringDbAuthorityHierarchyLoader implements RecordHierarchyLoader {



    @NonNull
    NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    QueryFactory queryFactory;

    @SuppressWarnings("SqlSourceToSinkFlow")
    @Override
    public List<HierarchyTree<UUID, RecordHierarchyTreeNode>> getHierarchyTrees(@NonNull UUID recordId) {
        SelectQuery sq = queryFactory.newSelectQuery();
        // Selects from the function called with the record UUID. The mapper below reads record_id,
        // nazev, typ_vazby and uroven from each row.
        sq.fromFunction("sproc_aut_strom_uuid", recordId);
        List<RecordHierarchyTreeNode> nodes = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), new RowMapper<>() {
            // Relation codes 0 to 4 map to CURRENT, PARENT, CHILD, SEE and SEE_ALSO; any other
            // code leaves the node type null.
            private RecordHierarchyTreeNode.RecordHierarchyTreeNodeType getNodeTypeByRelationType(int relType) {
                return switch (relType) {
                    case 0 -> RecordHierarchyTreeNode.RecordHierarchyTreeNodeType.CURRENT;
                    case 1 -> RecordHierarchyTreeNode.RecordHierarchyTreeNodeType.PARENT;
                    case 2 -> RecordHierarchyTreeNode.RecordHierarchyTreeNodeType.CHILD;
                    case 3 -> RecordHierarchyTreeNode.RecordHierarchyTreeNodeType.SEE;
                    case 4 -> RecordHierarchyTreeNode.RecordHierarchyTreeNodeType.SEE_ALSO;
                    default -> null;
                };
            }
            @Override
            public RecordHierarchyTreeNode mapRow(ResultSet rs, int rowNum) throws SQLException {
                UUID recordId = DbUtils.uuidNotNull(rs, "record_id");
                String name = rs.getString("nazev");
                int relationType = rs.getInt("typ_vazby");
                int level = rs.getInt("uroven");
                return new RecordHierarchyTreeNode(recordId, Texts.ofNative(name), getNodeTypeByRelationType(relationType), level);
            }
        });
        // Relies on row order: each level-1 node opens a new tree, and every following node joins
        // the latest tree. For example, levels 1,2,3,1,2 give two trees of three and two nodes.
        // The rows must start at level 1, since a node that arrives before any tree exists has no
        // list entry to join.
        List<HierarchyTree<UUID, RecordHierarchyTreeNode>> trees = new ArrayList<>();
        for (RecordHierarchyTreeNode node : nodes) {
            if (node.getLevel() == 1) {
                trees.add(new HierarchyTree<>());
            }
            trees.get(trees.size() - 1).addNode(node);
        }
        return trees;
    }

    @SuppressWarnings("SqlSourceToSinkFlow")
    @Override
    public List<RecordDescriptor> getSubauthorities(@NonNull Record a) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(QueryUtils.WHOLE("kataut_4"));
        sq.from("aut_vazby");
        sq.joins().add("kataut_4", QueryUtils.COLSEQ(
                QueryUtils.TC("aut_vazby", "fk_autpod"),
                QueryUtils.TC("kataut_4", "id_aut")
        ));
        // Links are chosen by the record's integer kinded id as fk_autnad together with typ_nadr
        // 0; getSeeAlsos differs only in using typ_nadr 1.
        sq.where().eq(QueryUtils.TC("aut_vazby", "fk_autnad"), a.getKindedId()).and()
                .eq(QueryUtils.TC("aut_vazby", "typ_nadr"), 0).and()
                .notIn(QueryUtils.TC("kataut_4", "status4"), List.of(RecordStatus.DRAFT.getId(), RecordStatus.DELETED.getId()));
        // Sorted by poradi ascending, so the descriptors follow that column's sequence.
        sq.orderBy().addAsc("poradi");
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> mapRecordDescriptor(rs));
    }

    @SuppressWarnings("SqlSourceToSinkFlow")
    @Override
    public List<RecordDescriptor> getSeeAlsos(@NonNull Record a) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(QueryUtils.WHOLE("kataut_4"));
        sq.from("aut_vazby");
        sq.joins().add("kataut_4", QueryUtils.COLSEQ(
                QueryUtils.TC("aut_vazby", "fk_autpod"),
                QueryUtils.TC("kataut_4", "id_aut")
        ));
        // typ_nadr 1 is the only difference from getSubauthorities; drafts and deleted records are
        // still excluded, and the sort is the same.
        sq.where().eq(QueryUtils.TC("aut_vazby", "fk_autnad"), a.getKindedId()).and()
                .eq(QueryUtils.TC("aut_vazby", "typ_nadr"), 1).and()
                .notIn(QueryUtils.TC("kataut_4", "status4"), List.of(RecordStatus.DRAFT.getId(), RecordStatus.DELETED.getId()));
        sq.orderBy().addAsc("poradi");
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> mapRecordDescriptor(rs));
    }

    @SuppressWarnings("SqlSourceToSinkFlow")
    @Override
    public List<RecordDescriptor> getSees(@NonNull Record a) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(QueryUtils.WHOLE("kataut_4"));
        sq.from("kataut_4");
        // Selects other records whose fk_aut equals this record's kinded id. The notEq on id_aut
        // drops the record itself when it points at its own id. No ordering is added here.
        sq.where().notEq(QueryUtils.TC("kataut_4", "id_aut"), a.getKindedId()).and()
                .eq(QueryUtils.TC("kataut_4", "fk_aut"), a.getKindedId()).and()
                .notIn(QueryUtils.TC("kataut_4", "status4"), List.of(RecordStatus.DRAFT.getId(), RecordStatus.DELETED.getId()));
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> mapRecordDescriptor(rs));
    }

    /**
     * Shared by the three list queries. Each query selects all kataut_4 columns, and only
     * record_id and nazev are used to build the descriptor.
     */
    private RecordDescriptor mapRecordDescriptor(ResultSet rs) throws SQLException {
        UUID recordId = DbUtils.uuidNotNull(rs, "record_id");
        String name = rs.getString("nazev");
        return new BasicRecordDescriptor(recordId, name);
    }

}
