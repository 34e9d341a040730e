/*
 * Clears dynamic data from the update database when invoked. It waits for pending executor work,
 * then opens a dedicated update data source. It looks up the ids of a fixed list of protected
 * accounts. It then builds a list of SQL statements that empty tables, delete rows of unprotected
 * users, or repoint user references to the superuser's id, and hands that list to
 * DatabaseScriptCaller. The command string and department context are not read.
 */
package cz.sollania.portaro.config.database;

import cz.sollania.portaro.commons.concurrent.ExecutorServiceHelper;
import cz.sollania.portaro.commons.contextual.ContextualConsumer;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.database.DatabaseScriptCaller;
import cz.sollania.portaro.databaseproperties.DataSourceFactory;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import java.time.Duration;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import static lombok.AccessLevel.PRIVATE;

@FieldDefaults(makeFinal = true, level = PRIVATE)
@RequiredArgsConstructor
@Slf4j
public class ClearDynamicDataCaller implements ContextualConsumer<String, Department> {

  @NonNull
  ExecutorServiceHelper executorServiceHelper;

  @NonNull
  Provider<User> suUserProvider;

  @NonNull
  DatabaseProperties dbUpdateDatabaseProperties;

  @NonNull
  Provider<ZoneId> databaseColumnsTimeZoneProvider;

  /**
   * Both arguments are checked for null by Lombok but otherwise unused; the work depends only on
   * the injected fields.
   */
  @Override
  public void acceptOn(@NonNull String command, @NonNull Department ctx) {
    // Gives work on the shared executor up to 15 seconds to complete before any rows are deleted.
    executorServiceHelper.awaitCompletion(Duration.ofSeconds(15));
    // Try-with-resources closes the data source once the script has run; the empty lambda adds no
    // extra configuration beyond the properties and the time zone from the provider.
    try (var dataSource = DataSourceFactory.createDbUpdateDataSource(dbUpdateDatabaseProperties, databaseColumnsTimeZoneProvider.get(), cfg -> {}))
    {
      // system and crawler accounts whose user data is kept
      List<String> protectedUsernames = List.of(
          "SU",
          "OPAC",
          "verbisanonymous",
          "system-sba-server",
          "verbisapplication",
          "verbisappserver",
          "verbissip2server",
          "cpk",
          "mojeid",
          "uptimerobot",
          "ahrefsbot",
          "applelebot",
          "bingbot",
          "googlebot",
          "mj12bot",
          "petalbot",
          "semrushbot",
          "seznambot",
          "yandexbot"
      );
      // The named-parameter template expands the list into one placeholder per name, so the 19
      // usernames become 19 bound values; names with no matching row simply contribute no id.
      var template = new NamedParameterJdbcTemplate(dataSource);
      List<Long> protectedUserIds = template.queryForList(
          "select id_uziv from uzivatele where username in (:usernames)",
          Map.of("usernames", protectedUsernames),
          Long.class
      );
      // The ids are joined into plain SQL text, for example ids 1, 5 and 12 become "1,5,12",
      // giving "not in (1,5,12)" in each user-filtered statement below.
      String protectedUserIdsString = protectedUserIds.stream().map(String::valueOf)
          .collect(Collectors.joining(","));
      // The database type picks table names: for "firebird" the keyword statements target kat1_3
      // and kat1_2, otherwise record_keyword_relation and record_keyword. The superuser id is used
      // for relog_user and to repoint event and kataut_4 user columns, so those rows survive after
      // users are removed. The kataut_4 fk_aut column is nulled before kataut_4 rows are deleted.
      // The kat1_4 row with id_zaz 0 is kept, and the record it references is excluded from the
      // record delete. Uzivatele comes last, after the tables filtered by user id.
      List<String> sqls = List.of(
          "delete from task_queue",
          "execute procedure relog_user(%s)".formatted(suUserProvider.get().getId()),
          "delete from log_debbug_vypuc",
          "delete from log_vypuc",
          "delete from vypuc_reze_pujcovny",
          "delete from vypuc_timeslot",
          "delete from vypuc_titper",
          "delete from vypuc",
          "delete from vypuc2",
          "delete from opac_log_akce",
          "delete from opac_rating",
          "delete from log_cten",
          "delete from uziv_adresy where fk_uziv not in (%s)".formatted(protectedUserIdsString),
          "delete from adresy",
          "delete from record_operation",
          "delete from vykony_dok",
          "delete from record_link",
          "delete from kat1_7",
          "delete from %s".formatted(dbUpdateDatabaseProperties.getType().equals("firebird")?"kat1_3":"record_keyword_relation"),
          "delete from %s".formatted(dbUpdateDatabaseProperties.getType().equals("firebird")?"kat1_2":"record_keyword"),
          "delete from kat1_1",
          "delete from opac_log_sessions",
          "delete from karantena",
          "delete from kat1_5",
          "delete from kat1_7",
          "delete from kat1_4 where id_zaz != 0",
          "delete from uziv_kontakty where fk_uziv not in (%s)".formatted(protectedUserIdsString),
          "delete from uziv_prefs where fk_uziv not in (%s)".formatted(protectedUserIdsString),
          "delete from uziv_vazby where fk_uziv not in (%s)".formatted(protectedUserIdsString),
          "delete from uziv_service_prop where user_id not in (%s)".formatted(protectedUserIdsString),
          "delete from vaz_cten_pujc where fk_uziv_cten not in (%s)".formatted(protectedUserIdsString),
          "delete from vaz_uziv_pujc where fk_uziv not in (%s)".formatted(protectedUserIdsString),
          "delete from log_exemp",
          "delete from platby",
          "update event set initiator_user_id = %s where initiator_user_id not in (%s)".formatted(suUserProvider.get().getId(), protectedUserIdsString),
          "update kataut_4 set fk_uziv = %s where fk_uziv not in (%s)".formatted(suUserProvider.get().getId(), protectedUserIdsString),
          "update kataut_4 set fk_uziv_korp = %s where fk_uziv_korp not in (%s)".formatted(suUserProvider.get().getId(), protectedUserIdsString),

          "delete from ctenari where fk_uziv not in (%s)".formatted(protectedUserIdsString),



          "delete from log_vypuc",
          "delete from dodavatele",
          "delete from knihovny",
          "delete from instituce",
          "delete from def_uziv where fk_uziv not in (%s)".formatted(protectedUserIdsString),
          "delete from osoby where fk_uziv not in (%s)".formatted(protectedUserIdsString),



          "delete from user_record_collection",
          "delete from record_collection",

          "delete from record_holding_source",
          "delete from record_holding",

          "delete from obalkyknih",

          "delete from vykony_aut",
          "delete from task_queue",
          "delete from kataut_1",
          "delete from kataut_3",
          "delete from kataut_2",
          "update kataut_4 set fk_aut = null where fk_aut is not null",
          "delete from kataut_4",

          "delete from record_key",
          "delete from record where id != (select record_id from KAT1_4 where id_zaz = 0)",
          "delete from uzivatele where id_uziv not in (%s)".formatted(protectedUserIdsString));
      // The caller gets the same still-open data source, so the statements run before the try
      // block closes it.
      var caller = new DatabaseScriptCaller(dataSource, sqls);
      caller.call();

    }
  }
}
