/*
 * Writes one e-mail sending address as an insert built by the query factory and run with named
 * parameters through the JDBC template. The table and column names are public constants.
 */
package cz.sollania.portaro.messages;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.messages.dto.MessageSendingEmailAddress;
import cz.sollania.portaro.sql.generator.InsertQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Inserts one sender or recipient address of an e-mail sending as a row of message_sending_email_address.
 */
@RequiredArgsConstructor
public class SpringDbMessageSendingEmailAddressSaver implements Saver<MessageSendingEmailAddress, MessageSendingEmailAddress> {

    public static final String MESSAGE_SENDING_EMAIL_ADDRESS = "message_sending_email_address";
    public static final String ID = "id";
    public static final String MESSAGE_SENDING_ID = "message_sending_id";
    public static final String EMAIL_ADDRESS = "email_address";
    public static final String TYPE = "type";

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;

    @Override
    public @NonNull MessageSendingEmailAddress save(@NonNull MessageSendingEmailAddress address) {
        InsertQuery insertQuery = queryFactory.newInsertQuery();
        insertQuery.insert(MESSAGE_SENDING_EMAIL_ADDRESS);
        // The id comes from the caller; nothing here generates it.
        insertQuery.values()
                .add(ID, address.id())
                .add(MESSAGE_SENDING_ID, address.messageSendingId())
                .add(EMAIL_ADDRESS, address.emailAddress())
                .add(TYPE, address.type().name());
        // Each call performs one separate insert, so saving all of a sending's addresses takes one
        // call per address.
        jdbcTemplate.update(insertQuery.getSql(), insertQuery.getParamMap());
        // Returns the argument itself; the insert adds nothing back to it.
        return address;
    }
}
