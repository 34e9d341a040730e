/*
 * Loads directories from the fulltext_skupiny table through Spring JDBC and turns each row into a
 * BasicParentableDirectory, resolving its access type through the injected loader. Lookups by id
 * go through getAllByIds, where this class serves as its own row mapper, and then through convert.
 * Parent chains climb upward with one getById per level, and flat descendant lists recurse
 * downward with one query per directory. Tree loading instead runs a single self-joined query five
 * levels deep, folds the flat rows into nodes with DirectoryHierarchyExtractor, and then converts
 * those nodes into DirectoryNode objects.
 */
package cz.sollania.portaro.file.directory;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;
import static cz.sollania.portaro.commons.util.NumberUtil.nullIfZero;
import static cz.sollania.portaro.database.DbUtils.getIntegerNotNull;

/**
 * Implements RowMapper itself, so every single-level query passes this as the mapper and shares
 * the column handling in mapRow.
 */
@Slf4j
@RequiredArgsConstructor
public class SpringDbDirectoryLoader implements DirectoryLoader, DirectoryChainLoader, AllByIdsLoadable<ParentableDirectory, Integer>, RowMapper<ParentableDirectoryEntity> {

    /**
     * Table aliases for the five self-joined levels; each also prefixes the column aliases that
     * mapLevel reads back, so the prefix used in the select and the alias passed to mapLevel must
     * stay identical.
     */
    private static final String L1 = "L1";
    private static final String L2 = "L2";
    private static final String L3 = "L3";
    private static final String L4 = "L4";
    private static final String L5 = "L5";

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    /**
     * Called once per converted directory, so loading n directories makes n access-type lookups.
     */
    @NonNull
    private final ByIdLoadable<FileAccessType, Integer> fileAccessTypeLoader;

    /**
     * Returns the object unchanged when it already carries parent information; otherwise it costs
     * one query to reload the directory by its id.
     */
    public ParentableDirectory toParentable(Directory directory) {
        if (directory instanceof ParentableDirectory) {
            return (ParentableDirectory)directory;
        } else {
            return getById(directory.getId());
        }
    }

    @Override
    public ParentableDirectory getById(@NonNull Integer id) {
        return DataUtils.getByIdUsingAllByIds(this, ParentableDirectory.class, id);
    }

    /**
     * An empty list returns at once, so no IN clause is built with zero values. The database
     * returns rows in its own order, so the result is re-sorted to follow the order of ids; for
     * ids [7, 3] directory 7 comes first, then 3.
     */
    public List<ParentableDirectory> getAllByIds(@NonNull List<Integer> ids) {
        if (ids.isEmpty()) {
            return List.of();
        }

        var sq = queryFactory.newSelectQuery();
        sq.from("fulltext_skupiny");
        sq.where().in("id_fulltext_skupiny", ids);

        List<ParentableDirectoryEntity> entities = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
        return convert(entities).stream().sorted(ComparatorForExplicitIdSorting.forIdentified(ids)).toList();
    }

    @Override
    public List<ParentableDirectory> getAllChildrenByParent(@NonNull Integer parentDirectoryId) {
        var sq = queryFactory.newSelectQuery();
        sq.from("fulltext_skupiny");
        sq.where().eq("fk_nadr", parentDirectoryId);
        sq.orderBy().addAsc("poradi_skupiny", "id_fulltext_skupiny");
        List<ParentableDirectoryEntity> entities = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);

        return convert(entities);
    }

    /**
     * Builds an unmodifiable list and does one access-type lookup for each entity.
     */
    private List<ParentableDirectory> convert(List<ParentableDirectoryEntity> entities) {
        return entities.stream().map(entity -> new BasicParentableDirectory(entity.getId(), entity.getName(), entity.getOrder(), entity.getParentId(), fileAccessTypeLoader.getById(entity.getAccessTypeId()))).collect(Collectors.toUnmodifiableList());
    }

    @Override
    public ParentableDirectoryEntity mapRow(ResultSet rs, int rowNum) throws SQLException {
        Integer id = rs.getInt("id_fulltext_skupiny");
        String name = rs.getString("nazev");
        Integer parentId = nullIfZero(rs.getInt("fk_nadr"));
        int order = rs.getInt("poradi_skupiny");
        Integer accessTypeId = getIntegerNotNull(rs, "fk_pristup");
        return new ParentableDirectoryEntity(id, name, parentId, order, accessTypeId);
    }

    @Override
    public List<ParentableDirectory> getThisAndParentsChain(Directory directory) {
        List<ParentableDirectory> chain = new ArrayList<>();
        ParentableDirectory current = toParentable(directory);
        chain.add(current);

        while (current.getParentDirectoryId().isPresent()) {
            current = getById(current.getParentDirectoryId().get());
            chain.add(current);
        }

        return chain;
    }

    @Override
    public List<ParentableDirectory> getAllDescendantsByParentAsList(@NonNull Integer parentDirectoryId) {
        List<ParentableDirectory> descendants = new ArrayList<>();
        for (ParentableDirectory child : getAllChildrenByParent(parentDirectoryId)) {
            descendants.add(child);
            descendants.addAll(getAllDescendantsByParentAsList(child.getId()));
        }
        return descendants;
    }

    @Override
    public DirectoryNode getDescendantsByParentAsTree(@NonNull ParentableDirectory parent) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(
            AS(TC(L1, "id_fulltext_skupiny"), "L1id_fulltext_skupiny"),
            AS(TC(L1, "nazev"), "L1nazev"),
            AS(TC(L1, "poradi_skupiny"), "L1poradi_skupiny"),
            AS(TC(L1, "fk_nadr"), "L1fk_nadr"),
            AS(TC(L1, "fk_pristup"), "L1fk_pristup"),

            AS(TC(L2, "id_fulltext_skupiny"), "L2id_fulltext_skupiny"),
            AS(TC(L2, "nazev"), "L2nazev"),
            AS(TC(L2, "poradi_skupiny"), "L2poradi_skupiny"),
            AS(TC(L2, "fk_nadr"), "L2fk_nadr"),
            AS(TC(L2, "fk_pristup"), "L2fk_pristup"),

            AS(TC(L3, "id_fulltext_skupiny"), "L3id_fulltext_skupiny"),
            AS(TC(L3, "nazev"), "L3nazev"),
            AS(TC(L3, "poradi_skupiny"), "L3poradi_skupiny"),
            AS(TC(L3, "fk_nadr"), "L3fk_nadr"),
            AS(TC(L3, "fk_pristup"), "L3fk_pristup"),

            AS(TC(L4, "id_fulltext_skupiny"), "L4id_fulltext_skupiny"),
            AS(TC(L4, "nazev"), "L4nazev"),
            AS(TC(L4, "poradi_skupiny"), "L4poradi_skupiny"),
            AS(TC(L4, "fk_nadr"), "L4fk_nadr"),
            AS(TC(L4, "fk_pristup"), "L4fk_pristup"),

            AS(TC(L5, "id_fulltext_skupiny"), "L5id_fulltext_skupiny"),
            AS(TC(L5, "nazev"), "L5nazev"),
            AS(TC(L5, "poradi_skupiny"), "L5poradi_skupiny"),
            AS(TC(L5, "fk_nadr"), "L5fk_nadr"),
            AS(TC(L5, "fk_pristup"), "L5fk_pristup")
        );
        // Left joins keep a directory in the result even when it has no children; the missing
        // deeper levels come back with NULL ids, which mapLevel reads as 0 and treats as the end
        // of that path.
        sq.from(AS("fulltext_skupiny", L1))
            .joins()
            .addLeft(AS("fulltext_skupiny", L2), COLSEQ(
                TC(L2, "fk_nadr"),
                TC(L1, "id_fulltext_skupiny")
            ))
            .addLeft(AS("fulltext_skupiny", L3), COLSEQ(
                TC(L3, "fk_nadr"),
                TC(L2, "id_fulltext_skupiny")
            ))
            .addLeft(AS("fulltext_skupiny", L4), COLSEQ(
                TC(L4, "fk_nadr"),
                TC(L3, "id_fulltext_skupiny")
            ))
            .addLeft(AS("fulltext_skupiny", L5), COLSEQ(
                TC(L5, "fk_nadr"),
                TC(L4, "id_fulltext_skupiny")
            ));
        // Only the first level is filtered by parent; each deeper level is reached solely through
        // the join on fk_nadr.
        sq.where().eq(TC(L1, "fk_nadr"), parent.getId());
        // Ordering level by level, by order and then id, makes rows arrive in stored sibling
        // order, so the extractor adds children in that order when it first sees them.
        sq.orderBy().addAsc(
            TC(L1, "poradi_skupiny"),
            TC(L1, "id_fulltext_skupiny"),
            TC(L2, "poradi_skupiny"),
            TC(L2, "id_fulltext_skupiny"),
            TC(L3, "poradi_skupiny"),
            TC(L3, "id_fulltext_skupiny"),
            TC(L4, "poradi_skupiny"),
            TC(L4, "id_fulltext_skupiny"),
            TC(L5, "poradi_skupiny"),
            TC(L5, "id_fulltext_skupiny")
        );

        // The root comes from the passed object rather than from the query, so it becomes node0
        // even though the query returns only its descendants.
        ParentableDirectoryEntity rootEntity = mapDirectoryToEntity(parent);
        DirectoryNodeEntity rootNodeEntity = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), new DirectoryHierarchyExtractor(rootEntity));

        // Every node, the root included, is converted through mapEntityToDirectoryNode, which
        // makes one access-type lookup per node.
        return AddableChildrenable.convertTree(rootNodeEntity, nodeEntity -> mapEntityToDirectoryNode((DirectoryNodeEntity)nodeEntity));
    }

    private ParentableDirectoryEntity mapDirectoryToEntity(ParentableDirectory directory) {
        // A missing parent becomes null, and the access type is kept only by its id, matching the
        // form that mapRow produces.
        return new ParentableDirectoryEntity(directory.getId(), directory.getName(), directory.getParentDirectoryId().orElse(null), directory.getOrder(), directory.getAccessType().getId());
    }

    private DirectoryNode mapEntityToDirectoryNode(DirectoryNodeEntity nodeEntity) {
        ParentableDirectoryEntity directory = nodeEntity.directory();
        FileAccessType fileAccessType = fileAccessTypeLoader.getById(directory.getAccessTypeId());

        return new DirectoryNode(new BasicParentableDirectory(directory.getId(), directory.getName(), directory.getOrder(), directory.getParentId(), fileAccessType));
    }

    /**
     * Builds a directory tree (up to five levels below the root) from the flat rows of the joined query.
     */
    @RequiredArgsConstructor
    private static class DirectoryHierarchyExtractor implements ResultSetExtractor<DirectoryNodeEntity> {

        @NonNull
        private final ParentableDirectoryEntity root;

        @Override
        public DirectoryNodeEntity extractData(ResultSet rs) throws SQLException, DataAccessException {
            DirectoryNodeEntity node0 = new DirectoryNodeEntity(root);

            while(rs.next()) {
                ParentableDirectoryEntity l1;
                DirectoryNodeEntity node1;
                if ((l1 = mapLevel(L1, rs)) != null) {
                    node1 = node0.getChildById(l1.getId());
                    if (node1 == null) {
                        node1 = new DirectoryNodeEntity(l1);
                        node0.addChild(node1);
                    }

                    ParentableDirectoryEntity l2;
                    DirectoryNodeEntity node2;
                    if ((l2 = mapLevel(L2, rs)) != null) {
                        node2 = node1.getChildById(l2.getId());
                        if (node2 == null) {
                            node2 = new DirectoryNodeEntity(l2);
                            node1.addChild(node2);
                        }

                        ParentableDirectoryEntity l3;
                        DirectoryNodeEntity node3;
                        if ((l3 = mapLevel(L3, rs)) != null) {
                            node3 = node2.getChildById(l3.getId());
                            if (node3 == null) {
                                node3 = new DirectoryNodeEntity(l3);
                                node2.addChild(node3);
                            }

                            ParentableDirectoryEntity l4;
                            DirectoryNodeEntity node4;
                            if ((l4 = mapLevel(L4, rs)) != null) {
                                node4 = node3.getChildById(l4.getId());
                                if (node4 == null) {
                                    node4 = new DirectoryNodeEntity(l4);
                                    node3.addChild(node4);
                                }

                                ParentableDirectoryEntity l5;
                                DirectoryNodeEntity node5;
                                if ((l5 = mapLevel(L5, rs)) != null) {
                                    node5 = node4.getChildById(l5.getId());
                                    if (node5 == null) {
                                        node5 = new DirectoryNodeEntity(l5);
                                        node4.addChild(node5);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return node0;
        }

        /**
         * An id of 0 stands for a NULL produced by a left join and means this level is absent, so
         * descent stops there. Unlike mapRow, fk_pristup is read with getInt, so a NULL value here
         * would arrive as 0.
         */
        ParentableDirectoryEntity mapLevel(String levelAlias, ResultSet rs) throws SQLException {
            int id = rs.getInt(levelAlias + "id_fulltext_skupiny");
            if (id == 0) {
                return null;
            } else {
                String name = rs.getString(levelAlias + "nazev");
                Integer parentId = nullIfZero(rs.getInt(levelAlias + "fk_nadr"));
                int order = rs.getInt(levelAlias + "poradi_skupiny");
                int fileAccessTypeId = rs.getInt(levelAlias + "fk_pristup");
                return new ParentableDirectoryEntity(id, name, parentId, order, fileAccessTypeId);
            }
        }
    }

    /**
     * First loads the parent with its own query, then builds the tree below it with the five-level
     * join.
     */
    public DirectoryNode getTreeByParent(Integer parentDirectoryId) {
        return getDescendantsByParentAsTree(getById(parentDirectoryId));
    }

}
