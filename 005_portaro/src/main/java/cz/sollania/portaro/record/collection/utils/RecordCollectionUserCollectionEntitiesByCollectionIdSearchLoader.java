/*
 * Reads record collections by id in one SQL query, each paired with the id of the user linked to
 * it. The rows are mapped by hand into a collection entity plus an owner id.
 */
package cz.sollania.portaro.record.collection.utils;

import cz.sollania.portaro.record.collection.recordcollection.RecordCollectionEntity;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Loads rows of record_collection together with the id of the owning user (user_record_collection)
 * in one query.
 */
@RequiredArgsConstructor
public class RecordCollectionUserCollectionEntitiesByCollectionIdSearchLoader {

    /**
     * The left join keeps collections that have no user row, with a null user_id. A collection
     * with several user rows comes back once per row.
     */
    private static final String SQL = "select rc.id, rc.parent_id, rc.record_collection_category_id, rc.creation_event_id, rc.last_update_event_id,"
            + " rc.name, rc.department_id, rc.order_number, urc.user_id"
            + " from record_collection rc left join user_record_collection urc on urc.record_collection_id = rc.id"
            + " where rc.id in (:ids)";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    /**
     * An empty id list returns an empty result at once, so the query never runs with an empty in
     * () list.
     */
    public List<CollectionWithOwner> getAllByIds(@NonNull List<UUID> ids) {
        if (ids.isEmpty()) {
            return List.of();
        }
        // JDBC getInt returns 0 for an SQL null, so a null department_id or order_number arrives
        // as 0. The user_id is read with getObject so that null stays null.
        return jdbcTemplate.query(SQL, Map.of("ids", ids), (rs, rowNum) -> new CollectionWithOwner(
                new RecordCollectionEntity(
                        rs.getObject("id", UUID.class),
                        rs.getObject("parent_id", UUID.class),
                        rs.getObject("record_collection_category_id", UUID.class),
                        rs.getObject("creation_event_id", UUID.class),
                        rs.getObject("last_update_event_id", UUID.class),
                        rs.getString("name"),
                        rs.getInt("department_id"),
                        rs.getInt("order_number")
                ),
                (Integer) rs.getObject("user_id")
        ));
    }

    /**
     * The owner user id is null when the left join found no user row.
     */
    public record CollectionWithOwner(@NonNull RecordCollectionEntity collection, Integer ownerUserId) {
    }
}
