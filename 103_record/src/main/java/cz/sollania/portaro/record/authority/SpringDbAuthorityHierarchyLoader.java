/*
 * Reads the relations of an authority record from the database. Hierarchy trees come from the
 * stored function sproc_aut_strom_uuid: its rows become nodes, which are then grouped into trees
 * by their level. Subauthorities and see-also links come from aut_vazby, and see references come
 * from kataut_4, all joined to record. Each of these three list queries keeps only records that
 * have an activation event and no deletion event. All three map rows through one shared helper
 * into id-and-name descriptors.
 */
package cz.sollania.portaro.record.authority;

import cz.sollania.portaro.commons.db.QueryUtils;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.HierarchyTree;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.record.BasicRecordDescriptor;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordDescriptor;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static cz.sollania.portaro.database.DbUtils.uuidNotNull;

@RequiredArgsConstructor
public class SpringDbAuthorityHierarchyLoader implements RecordHierarchyLoader {

  @NonNull
  private final NamedParameterJdbcOperations jdbcTemplate;

  @NonNull
  private final QueryFactory queryFactory;

  @Override
  public List<HierarchyTree<UUID, RecordHierarchyTreeNode>> getHierarchyTrees(@NonNull UUID recordId) {
    SelectQuery sq = queryFactory.newSelectQuery();
    // The function receives the record's UUID. Its rows are used in the order it returns them, and
    // the tree grouping below depends on that order.
    sq.fromFunction("sproc_aut_strom_uuid", recordId);
    List<RecordHierarchyTreeNode> nodes = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), new RowMapper<RecordHierarchyTreeNode>() {
      // Any typ_vazby code outside 0 to 4 gives a null node type instead of failing.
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
        UUID recordId = uuidNotNull(rs, "record_id");
        String name = rs.getString("nazev");
        // getInt reads SQL NULL as 0, so a missing typ_vazby becomes CURRENT and a missing uroven
        // becomes level 0.
        int relationType = rs.getInt("typ_vazby");
        int level = rs.getInt("uroven");

        return new RecordHierarchyTreeNode(recordId, Texts.ofNative(name), getNodeTypeByRelationType(relationType), level);
      }
    });
    List<HierarchyTree<UUID, RecordHierarchyTreeNode>> trees = new ArrayList<>();

    // a node of level 1 starts a new tree, following nodes belong to the last started tree
    for (RecordHierarchyTreeNode node : nodes) {
      if (node.getLevel() == 1) {
        trees.add(new HierarchyTree<>());
      }

      // The first row must have level 1, because an empty list has no last tree to add to. For
      // example, levels 1, 2, 2, 1, 2 give two trees, the first with three nodes and the second
      // with two.
      HierarchyTree<UUID, RecordHierarchyTreeNode> tree = trees.getLast();
      tree.addNode(node);
    }

    // An empty function result gives an empty list of trees.
    return trees;
  }

  @Override
  public List<RecordDescriptor> getSubauthorities(@NonNull Record authority) {
    // Selects records linked through aut_vazby rows whose fk_autnad is this authority's kinded id
    // and whose typ_nadr is 0. The linked fk_autpod is matched to kataut_4.id_aut to reach the
    // record row.
    SelectQuery sq = queryFactory.newSelectQuery();
    sq.select(QueryUtils.TC("record", "id"), QueryUtils.TC("record", "name"));
    sq.from("aut_vazby");
    sq.joins().add("kataut_4", QueryUtils.COLSEQ(TC("aut_vazby", "fk_autpod"), TC("kataut_4", "id_aut")));
    sq.joins().add("record",
            QueryUtils.COLSEQ(TC("record", "id"),
            TC("kataut_4", "record_id")));

    sq.where().and().eq(TC("aut_vazby", "fk_autnad"), authority.getKindedId()).
            and().eq(TC("aut_vazby", "typ_nadr"), 0).
            and().isNull(TC("record", "deletion_event_id")).
            and().isNotNull(TC("record", "activation_event_id"));

    // Results are ordered by the aut_vazby column poradi, ascending.
    sq.orderBy().addAsc("poradi");

    return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> mapRecordDescriptor(rs));
  }

  @Override
  public List<RecordDescriptor> getSeeAlsos(@NonNull Record authority) {
    // This query is identical to getSubauthorities except that typ_nadr is 1. The two lists differ
    // only in that link type.
    SelectQuery sq = queryFactory.newSelectQuery();
    sq.select(QueryUtils.TC("record", "id"), QueryUtils.TC("record", "name"));
    sq.from("aut_vazby");
    sq.joins().add("kataut_4", QueryUtils.COLSEQ(TC("aut_vazby", "fk_autpod"), TC("kataut_4", "id_aut")));
    sq.joins().add("record",
            QueryUtils.COLSEQ(TC("record", "id"),
            TC("kataut_4", "record_id")));

    sq.where().and().eq(TC("aut_vazby", "fk_autnad"), authority.getKindedId()).
            and().eq(TC("aut_vazby", "typ_nadr"), 1).
            and().isNull(TC("record", "deletion_event_id")).
            and().isNotNull(TC("record", "activation_event_id"));

    sq.orderBy().addAsc("poradi");

    return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, i) -> mapRecordDescriptor(rs));
  }

  @Override
  public List<RecordDescriptor> getSees(@NonNull Record authority) {
    // No aut_vazby join is used here. The query takes kataut_4 rows whose fk_aut is this
    // authority's kinded id and whose id_aut differs from it, which excludes the authority's own
    // row, and sets no ordering.
    SelectQuery sq = queryFactory.newSelectQuery();
    sq.select(QueryUtils.TC("record", "id"), QueryUtils.TC("record", "name"));
    sq.from("kataut_4");
    sq.joins().add("record",
            QueryUtils.COLSEQ(TC("record", "id"),
            TC("kataut_4", "record_id")));

    sq.where().and().notEq(TC("kataut_4", "id_aut"), authority.getKindedId()).
            and().eq(TC("kataut_4", "fk_aut"), authority.getKindedId()).
            and().isNull(TC("record", "deletion_event_id")).
            and().isNotNull(TC("record", "activation_event_id"));

    return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, i) -> mapRecordDescriptor(rs));
  }

  /**
   * All three list queries select record.id and record.name, so the "id" and "name" columns exist
   * here. The name may be null.
   */
  private RecordDescriptor mapRecordDescriptor(ResultSet rs) throws SQLException {
    UUID id = uuidNotNull(rs, "id");
    @NullableNotBlank String name = rs.getString("name");

    return new BasicRecordDescriptor(id, name);
  }
}
