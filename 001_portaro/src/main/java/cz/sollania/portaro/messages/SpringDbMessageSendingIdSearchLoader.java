/*
 * Builds the SQL that selects the ids of message sendings, filtered by message, medium, send
 * status and the topic of the sending's message, with every filter ANDed. Only the topic filter
 * reads a column of message, so the join to that table is added only when a topic is given.
 */
package cz.sollania.portaro.messages;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.UUID;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;

public class SpringDbMessageSendingIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, UUID, RangePaging> {

   public SpringDbMessageSendingIdSearchLoader(final NamedParameterJdbcOperations jdbcTemplate, final QueryFactory queryFactory) {
      // Passes the table message_sending, its id column and a mapper that reads that column as a
      // UUID to the base loader.
      super(jdbcTemplate, queryFactory, "message_sending", "id", new SelectedColumnRowMapper<>(UUID.class, "id"));
   }

   @Override
   protected boolean fillQuery(final boolean count, final SelectQuery sq, final MapBackedParams params, @Nullable SortingItem customSorting) {
      sq.from("message_sending");
      if (params.has(MessageConstants.SearchParams.MESSAGE)) {
         sq.where().and().eq(TC("message_sending", "message_id"), params.get(MessageConstants.SearchParams.MESSAGE).getId());
      }
      
      if (params.has(MessageConstants.SearchParams.MESSAGE_MEDIUM)) {
         // A filter that is present but empty returns false before the query is finished; the
         // medium, status and topic filters all do so.
         if (!params.hasLength(MessageConstants.SearchParams.MESSAGE_MEDIUM)) {
             return false;
         }
         sq.where()
           .and()
           .in(TC("message_sending", "message_medium_id"), ListUtil.getListOfIds(params.get(MessageConstants.SearchParams.MESSAGE_MEDIUM)));
      }
      
      if (params.has(MessageConstants.SearchParams.MESSAGE_STATUS)) {
          if (!params.hasLength(MessageConstants.SearchParams.MESSAGE_STATUS)) {
              return false;
          }
          final List<MessageSendingsSendStatus> messageSendingsSendStatuses = params.get(MessageConstants.SearchParams.MESSAGE_STATUS);
          // SENT and UNSENT together cover any sending, so no condition is added. Only SENT needs
          // a sending_event_id; only UNSENT needs none.
          if (!messageSendingsSendStatuses.containsAll(List.of(MessageSendingsSendStatus.SENT, MessageSendingsSendStatus.UNSENT))) {
              if (messageSendingsSendStatuses.contains(MessageSendingsSendStatus.SENT)) {
                  sq.where().and().isNotNull(TC("message_sending", "sending_event_id")); 
              }
              if (messageSendingsSendStatuses.contains(MessageSendingsSendStatus.UNSENT)) {
                  sq.where().and().isNull(TC("message_sending", "sending_event_id"));
              }
          }
      }
      
      if (params.has(MessageConstants.SearchParams.TOPIC)) {
         if (!params.hasLength(MessageConstants.SearchParams.TOPIC)) {
             return false;
         }
         // This join is made only here, as topic is the only filter on a column of message.
         sq.joins().add("message", COLSEQ(TC("message_sending", "message_id"), TC("message", "id")));
         sq.where()
           .and()
           .in(TC("message", "message_topic_id"), ListUtil.getListOfIds(params.get(MessageConstants.SearchParams.TOPIC)));
      }
      
      return true;
   }

}
