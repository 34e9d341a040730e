/*
 * Builds the SQL that selects the ids of messages matching the search params, and reads each page
 * of them back. fillQuery adds the filters and sets two flags when a filter names the sendings or
 * the creation event, then adds each of those joins once at its end. selectCount counts distinct
 * ids for the total. For keyset paging, restrictRange keeps only the rows after the previous
 * page's last message and asks for one extra row. The result extractor uses that extra row to
 * decide whether to return paging for a next page.
 */
package cz.sollania.portaro.messages;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.KeysetPaging;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Paging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;

/**
 * Loads ids of messages matching the search params; filters on sendings or the creation event add
 * joins only when one is needed. Pages by range, or by keyset as the messages view (type
 * message-search) asks: a next page starts after the last message of the page before it.
 */
public class SpringDbMessageIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, UUID, Paging> {

   /**
    * Key under which a page's last message id is kept in the keyset values; restrictRange reads it
    * and the result extractor writes it, so both must use this same key.
    */
   private static final String LAST_ID = "id";

   public SpringDbMessageIdSearchLoader(final NamedParameterJdbcOperations jdbcTemplate, final QueryFactory queryFactory) {
      super(jdbcTemplate, queryFactory, "message", "id", new SelectedColumnRowMapper<>(UUID.class, "id"));
   }

   @Override
   protected boolean fillQuery(final boolean count, final SelectQuery sq, final MapBackedParams params, @Nullable SortingItem customSorting) {
      // Later conditions may name message_sending and event before those tables are joined,
      // because the joins are added only at the end, from the flags.
      sq.from("message");
      if (params.has(MessageConstants.SearchParams.SENDER_USER)) {
         sq.where().and().eq(TC("message", "sender_user_id"), params.get(MessageConstants.SearchParams.SENDER_USER).getId());
      }

      boolean joinWithMessageSendings = false;
      // A message matches when the user is its target or the recipient of any of its sendings; the
      // brackets keep this OR apart from the other ANDed filters.
      if (params.has(MessageConstants.SearchParams.TARGET_USER)) {
         joinWithMessageSendings = true;
         sq.where().and()
                   .brackets()
                      .eq(TC("message", "target_user_id"), params.get(MessageConstants.SearchParams.TARGET_USER).getId())
                      .or()
                      .eq(TC("message_sending", "recipient_user_id"), params.get(MessageConstants.SearchParams.TARGET_USER).getId());
      }
      if (params.has(MessageConstants.SearchParams.MESSAGE_MEDIUM)) {
          // A filter that is present but holds nothing makes fillQuery return false at once,
          // before any join is added; the topic, status and severity filters follow the same rule.
          if (!params.hasLength(MessageConstants.SearchParams.MESSAGE_MEDIUM)) {
              return false;
          }
          joinWithMessageSendings = true;
          sq.where()
            .and()
            .in(TC("message_sending", "message_medium_id"), ListUtil.getListOfIds(params.get(MessageConstants.SearchParams.MESSAGE_MEDIUM)));
      }
      if (params.has(MessageConstants.SearchParams.TOPIC)) {
          if (!params.hasLength(MessageConstants.SearchParams.TOPIC)) {
              return false;
          }
         sq.where()
           .and()
           .in(TC("message", "message_topic_id"), ListUtil.getListOfIds(params.get(MessageConstants.SearchParams.TOPIC)));
      }
      if (params.has(MessageConstants.SearchParams.MESSAGE_STATUS)) {
          if (!params.hasLength(MessageConstants.SearchParams.MESSAGE_STATUS)) {
              return false;
          }
          joinWithMessageSendings = true;
          final List<MessageSendingsSendStatus> messageSendingsSendStatuses = params.get(MessageConstants.SearchParams.MESSAGE_STATUS);
          // SENT and UNSENT together cover every sending, so no condition is added. With only
          // SENT, a sending must have a sending event; with only UNSENT, it must have none.
          if (!messageSendingsSendStatuses.containsAll(List.of(MessageSendingsSendStatus.SENT, MessageSendingsSendStatus.UNSENT))) {
              if (messageSendingsSendStatuses.contains(MessageSendingsSendStatus.SENT)) {
                  sq.where().and().isNotNull(TC("message_sending", "sending_event_id")); 
              }
              if (messageSendingsSendStatuses.contains(MessageSendingsSendStatus.UNSENT)) {
                  sq.where().and().isNull(TC("message_sending", "sending_event_id"));
              }
          }
      }
      
      if (params.has(MessageConstants.SearchParams.SEVERITY)) {
          if (!params.hasLength(MessageConstants.SearchParams.SEVERITY)) {
              return false;
          }
          sq.where()
            .and()
            .in(TC("message", "message_severity_id"), ListUtil.getListOfIds(params.get(MessageConstants.SearchParams.SEVERITY)));
      }
      
      boolean joinWithEvents = false;
      if (params.has(MessageConstants.SearchParams.CREATE_DATE)) {
         joinWithEvents = true;
         // Both ends are included: for an instant T this keeps create_date from T through T plus
         // 24 hours, so a message created at exactly T plus 24 hours also matches.
         sq.where().and().gtEq(TC("event", "create_date"), params.get(MessageConstants.SearchParams.CREATE_DATE)).and().ltEq(TC("event", "create_date"), params.<Instant>get(MessageConstants.SearchParams.CREATE_DATE).plus(1, ChronoUnit.DAYS));
      }
      // Only the listing query is ordered: newest creation first, with id breaking ties, and
      // restrictRange's keyset comparison relies on this order. Grouping by the same two columns
      // folds the duplicate rows that the sendings join can produce. The event join is forced
      // because the order needs create_date.
      if (!count) {
            joinWithEvents = true;
            sq.orderBy().addDesc(TC("event", "create_date")).addDesc(TC("message", "id"));
            sq.groupBy(TC("message", "id"), TC("event", "create_date"));
      }
      if (joinWithEvents) {
         sq.joins().add("event", COLSEQ(TC("message", "creation_event_id"), TC("event", "id")));
      }
      // This is an inner join: a message with several matching sendings is listed once (grouped
      // above), and a message with no sending is dropped whenever any sending filter is used.
      if (joinWithMessageSendings) {
          sq.joins().add("message_sending", COLSEQ(TC("message_sending", "message_id"), TC("message", "id")));
      }
      
      return true;
   }

   /** A message with several sendings is counted once, as it is listed once. */
   @Override
   protected void selectCount(SelectQuery sq, MapBackedParams params) {
      sq.selectCountDistinct(TC("message", "id"));
   }

   /**
    * Keyset page: the messages after the last one given (in the order newest first, then by id),
    * one more than the page size to know whether a next page follows.
    */
   @Override
   protected void restrictRange(SelectQuery sq, MapBackedParams params, Paging paging) {
      if (!(paging instanceof KeysetPaging keyset)) {
         super.restrictRange(sq, params, paging);
         return;
      }
      if (!keyset.first()) {
         // On pages after the first, the row comparison keeps only the messages that sort after
         // the previous page's last one in this descending order. That message's create_date and
         // id are looked up by its id, so messages with the same create_date are still split by
         // id, with no gap or repeat.
         sq.where().and().addStringCondition("(%s, %s) < (select e.create_date, m.id from message m join event e on e.id = m.creation_event_id where m.id = %s)"
                 .formatted(TC("event", "create_date"), TC("message", "id"), sq.nextParamPlaceholder(keyset.lastValues().get(LAST_ID))));
      }
      // The offset stays at the first row because the condition above already skips the earlier
      // pages; with a page size of 20, up to 21 rows are fetched.
      sq.setRange(Range.forFirstPage(keyset.pageSize() + 1));
   }

   @Override
   protected ResultSetExtractor<Chunk<UUID, Paging>> createResultSetExtractor(SelectQuery sq, MapBackedParams params, Paging paging, Sorting sorting) {
      if (!(paging instanceof KeysetPaging keyset)) {
         return super.createResultSetExtractor(sq, params, paging, sorting);
      }
      SelectedColumnRowMapper<UUID> rowMapper = new SelectedColumnRowMapper<>(UUID.class, "id");
      return rs -> {
         List<UUID> ids = new ArrayList<>();
         while (rs.next()) {
            ids.add(rowMapper.mapRow(rs, ids.size()));
         }
         // With a page size of 20, getting 20 rows or fewer means nothing follows, so the chunk is
         // final. Getting 21 means a next page exists: only the first 20 are returned, the 20th id
         // becomes the next starting point, and the page number goes up by one.
         if (ids.size() <= keyset.pageSize()) {
            return Chunk.ofDefinitelyFinal(ids);
         }
         List<UUID> page = List.copyOf(ids.subList(0, keyset.pageSize()));
         return Chunk.of(page, KeysetPaging.forNextPage(keyset.pageSize(), keyset.pageNumber() + 1, new LinkedHashMap<>(Map.of(LAST_ID, page.getLast()))));
      };
   }

}
