/*
 * Loads message sendings by their ids and turns each row into the entity for its medium: email,
 * internal, post or SMS. getAllByIds selects the shared message_sending columns together with the
 * columns of the four medium tables. Those tables are left-joined, so a sending keeps its row
 * whatever its medium, and this class is itself the row mapper the query runs with. mapRow reads
 * the medium id and hands the row to one factory method, which reads the shared columns and those
 * of its own table. Every column is labelled through alias, so the select and the reads must pass
 * the same table and column names.
 */
package cz.sollania.portaro.messages;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.messages.entity.MessageSendingEmailEntity;
import cz.sollania.portaro.messages.entity.MessageSendingEntity;
import cz.sollania.portaro.messages.entity.MessageSendingInternalEntity;
import cz.sollania.portaro.messages.entity.MessageSendingPostEntity;
import cz.sollania.portaro.messages.entity.MessageSendingSmsEntity;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;

@AllArgsConstructor
public class SpringDbMessageSendingLoader implements AllByIdsLoadable<MessageSendingEntity, UUID>, RowMapper<MessageSendingEntity> {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;

    @Override
    public List<MessageSendingEntity> getAllByIds(final List<UUID> ids) {
        // An empty id list returns an empty result without building or running a query.
        if (ids.isEmpty()) {
            return List.of();
        }
        final SelectQuery sq = queryFactory.newSelectQuery();
        // Each column gets its own label from alias, because columns from different tables share
        // names such as subject, body and error_message and must be read apart.
        sq.select(
            AS(TC("message_sending", "id"), alias("message_sending", "id")),
            AS(TC("message_sending", "message_id"), alias("message_sending", "message_id")),
            AS(TC("message_sending", "recipient_user_id"), alias("message_sending", "recipient_user_id")),
            AS(TC("message_sending", "message_medium_id"), alias("message_sending", "message_medium_id")),
            AS(TC("message_sending", "sending_event_id"), alias("message_sending", "sending_event_id")),
            AS(TC("message_sending", "receiption_event_id"), alias("message_sending", "receiption_event_id")),
            AS(TC("message_sending", "confirmation_event_id"), alias("message_sending", "confirmation_event_id")),
            AS(TC("message_sending_email", "recipient_email_address"), alias("message_sending_email", "recipient_email_address")),
            AS(TC("message_sending_email", "subject"), alias("message_sending_email", "subject")),
            AS(TC("message_sending_email", "body"), alias("message_sending_email", "body")),
            AS(TC("message_sending_email", "attachment_directory_id"), alias("message_sending_email", "attachment_directory_id")),
            AS(TC("message_sending_email", "error_message"), alias("message_sending_email", "error_message")),
            AS(TC("message_sending_email", "sender_email_address"), alias("message_sending_email", "sender_email_address")),
            AS(TC("message_sending_internal", "subject"), alias("message_sending_internal", "subject")),
            AS(TC("message_sending_internal", "body"), alias("message_sending_internal", "body")),
            AS(TC("message_sending_post", "address"), alias("message_sending_post", "address")),
            AS(TC("message_sending_post", "fk_fulltext_content"), alias("message_sending_post", "fk_fulltext_content")),
            AS(TC("message_sending_post", "printing_event_id"), alias("message_sending_post", "printing_event_id")),
            AS(TC("message_sending_sms", "recipient_phone_number"), alias("message_sending_sms", "recipient_phone_number")),
            AS(TC("message_sending_sms", "content"), alias("message_sending_sms", "content")),
            AS(TC("message_sending_sms", "error_message"), alias("message_sending_sms", "error_message"))
        );
        sq.from("message_sending");
        // Left joins keep a sending that has no row in a medium table; that table's columns then
        // come back null. mapRow reads only the table of the sending's own medium.
        sq.joins().addLeft("message_sending_email", COLSEQ(TC("message_sending", "id"), TC("message_sending_email", "message_sending_id")))
                  .addLeft("message_sending_internal", COLSEQ(TC("message_sending", "id"), TC("message_sending_internal", "message_sending_id")))
                  .addLeft("message_sending_post", COLSEQ(TC("message_sending", "id"), TC("message_sending_post", "message_sending_id")))
                  .addLeft("message_sending_sms", COLSEQ(TC("message_sending", "id"), TC("message_sending_sms", "message_sending_id")));
        // Ids that match no sending are simply missing from the result. With no ORDER BY, rows
        // come in whatever order the database returns them, not the order of the ids.
        sq.where().in(TC("message_sending", "id"), ids);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
    }

    /**
     * The label is A followed by the hash code of table_col, with a minus sign turned into an
     * underscore so that a negative hash still gives letters, digits and underscores; a hash of
     * -123 gives A_123. String.hashCode depends only on the text, so the same table and column
     * always give the same label in the select and in the reads.
     */
    private String alias(final String table, final String col) {
        final String alias = table + "_" + col;
        return ("A" + alias.hashCode()).replaceAll("-", "_");
    }

    @Override
    public MessageSendingEntity mapRow(ResultSet rs, int rowNum) throws SQLException {
        // The medium id is compared with the id of each known medium. A null or unknown medium
        // matches none of them and throws IllegalStateException, which ends the query call.
        final String medium = rs.getString(alias("message_sending", "message_medium_id"));
        if (MessageMedium.EMAIL.getId().equals(medium)) {
            return createMessageSendingEmailEntity(rs);
        } else if (MessageMedium.INTERNAL.getId().equals(medium)) {
            return createMessageSendingInternalEntity(rs);
        } else if (MessageMedium.POST.getId().equals(medium)) {
            return createMessageSendingPostEntity(rs);
        } else if (MessageMedium.SMS.getId().equals(medium)) {
            return createMessageSendingSmsEntity(rs);
        } else {
            throw new IllegalStateException("Unknown message_sendings medium: %s".formatted(medium));
        }
    }

    /**
     * Builds an SMS sending. getInt on recipient_user_id returns 0 when that column is SQL NULL,
     * as JDBC does; the same holds in the other three factories.
     */
    private MessageSendingSmsEntity createMessageSendingSmsEntity(final ResultSet rs) throws SQLException {
        return new MessageSendingSmsEntity(
            UUID.fromString(rs.getString(alias("message_sending", "id"))),
            UUID.fromString(rs.getString(alias("message_sending", "message_id"))),
            rs.getInt(alias("message_sending", "recipient_user_id")),
            rs.getString(alias("message_sending", "message_medium_id")),
            DbUtils.uuidOrNull(rs, alias("message_sending", "sending_event_id")),
            DbUtils.uuidOrNull(rs, alias("message_sending", "receiption_event_id")),
            DbUtils.uuidOrNull(rs, alias("message_sending", "confirmation_event_id")),
            rs.getString(alias("message_sending_sms", "recipient_phone_number")),
            rs.getString(alias("message_sending_sms", "content")),
            rs.getString(alias("message_sending_sms", "error_message"))
        );
    }

    /**
     * Builds a post sending from the shared columns and the address, content reference and
     * printing event of message_sending_post.
     */
    private MessageSendingPostEntity createMessageSendingPostEntity(final ResultSet rs) throws SQLException {
        // fk_fulltext_content stays null for a letter without its file; printing_event_id, like
        // the event columns, is read through uuidOrNull.
        return new MessageSendingPostEntity(
            UUID.fromString(rs.getString(alias("message_sending", "id"))),
            UUID.fromString(rs.getString(alias("message_sending", "message_id"))),
            rs.getInt(alias("message_sending", "recipient_user_id")),
            rs.getString(alias("message_sending", "message_medium_id")),
            DbUtils.uuidOrNull(rs, alias("message_sending", "sending_event_id")),
            DbUtils.uuidOrNull(rs, alias("message_sending", "receiption_event_id")),
            DbUtils.uuidOrNull(rs, alias("message_sending", "confirmation_event_id")),
            rs.getString(alias("message_sending_post", "address")),
            DbUtils.getInteger(rs, alias("message_sending_post", "fk_fulltext_content")),
            DbUtils.uuidOrNull(rs, alias("message_sending_post", "printing_event_id"))
        );
    }

    /**
     * Builds an internal sending from the shared columns and the subject and body of
     * message_sending_internal.
     */
    private MessageSendingInternalEntity createMessageSendingInternalEntity(final ResultSet rs) throws SQLException {
        return new MessageSendingInternalEntity(
            UUID.fromString(rs.getString(alias("message_sending", "id"))),
            UUID.fromString(rs.getString(alias("message_sending", "message_id"))),
            rs.getInt(alias("message_sending", "recipient_user_id")),
            rs.getString(alias("message_sending", "message_medium_id")),
            DbUtils.uuidOrNull(rs, alias("message_sending", "sending_event_id")),
            DbUtils.uuidOrNull(rs, alias("message_sending", "receiption_event_id")),
            DbUtils.uuidOrNull(rs, alias("message_sending", "confirmation_event_id")),
            rs.getString(alias("message_sending_internal", "subject")),
            rs.getString(alias("message_sending_internal", "body"))
        );
    }

    /**
     * Builds an email sending. Its subject, body and error message are read under
     * message_sending_email labels, so they never pick up the internal or SMS columns of the same
     * names.
     */
    private MessageSendingEmailEntity createMessageSendingEmailEntity(final ResultSet rs) throws SQLException {
        // attachment_directory_id stays null for a sending with no attachment directory.
        return new MessageSendingEmailEntity(
            UUID.fromString(rs.getString(alias("message_sending", "id"))),
            UUID.fromString(rs.getString(alias("message_sending", "message_id"))),
            rs.getInt(alias("message_sending", "recipient_user_id")),
            rs.getString(alias("message_sending", "message_medium_id")),
            DbUtils.uuidOrNull(rs, alias("message_sending", "sending_event_id")),
            DbUtils.uuidOrNull(rs, alias("message_sending", "receiption_event_id")),
            DbUtils.uuidOrNull(rs, alias("message_sending", "confirmation_event_id")),
            rs.getString(alias("message_sending_email", "recipient_email_address")),
            rs.getString(alias("message_sending_email", "subject")),
            rs.getString(alias("message_sending_email", "body")),
            DbUtils.getInteger(rs, alias("message_sending_email", "attachment_directory_id")),
            rs.getString(alias("message_sending_email", "error_message")),
            rs.getString(alias("message_sending_email", "sender_email_address"))
        );
    }
}
