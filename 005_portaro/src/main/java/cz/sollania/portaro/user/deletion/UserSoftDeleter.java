/*
 * Marks a user deleted without removing the uzivatele row. The relations step runs before the
 * event, so an exception from the saver leaves the row without a deletion event id. The event must
 * be saved before the update because its generated id is the value written. Only deletion_event_id
 * changes; other columns, the username included, stay as they are.
 */
package cz.sollania.portaro.user.deletion;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.UpdateQuery;
import cz.sollania.portaro.user.relation.UserRelation;
import cz.sollania.portaro.user.relation.UserRelationLoader;
import cz.sollania.portaro.user.relation.UserRelationsSaveCommand;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Removes all relations of the user and marks him deleted: a "user-deletion" event is recorded and
 * its id set to uzivatele.deletion_event_id.
 */
@RequiredArgsConstructor
public class UserSoftDeleter implements Deleter<UserSoftDeletionCommand> {

    public static final String EVENT_CODE = "user-deletion";
    public static final String TABLE = "uzivatele";
    public static final String ID_UZIV = "id_uziv";
    public static final String DELETION_EVENT_ID = "deletion_event_id";

    @NonNull private final UserRelationLoader userRelationLoader;
    @NonNull private final Saver<UserRelationsSaveCommand, ?> userRelationsSaver;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final Eventer eventer;

    @Override
    public void delete(@NonNull UserSoftDeletionCommand command) {
        List<UserRelation> relations = userRelationLoader.getAllByUser(command.user());
        // An empty relation list skips the saver entirely rather than saving an empty command.
        if (!relations.isEmpty()) {
            userRelationsSaver.save(new UserRelationsSaveCommand(relations, List.of(), command.ctx()));
        }

        // Stored under code user-deletion with the acting authentication and department; the last
        // argument is passed as null.
        Event deletionEvent = eventer.save(EVENT_CODE, command.currentAuth(), command.ctx(), null);
        UpdateQuery uq = queryFactory.newUpdateQuery();
        uq.update(TABLE);
        uq.set().add(DELETION_EVENT_ID, deletionEvent.getId());
        // Keyed by the user id alone; a missing row updates nothing and raises no error.
        uq.where().eq(ID_UZIV, command.user().getId());
        jdbcTemplate.update(uq.getSql(), uq.getParamMap());
    }
}
