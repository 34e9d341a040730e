package cz.sollania.portaro.datacopy;

import com.zaxxer.hikari.HikariDataSource;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.batch.ChunkLoader;
import cz.sollania.portaro.batch.ChunkSaver;
import cz.sollania.portaro.batch.CompositeTask;
import cz.sollania.portaro.batch.DatacopyTask;
import cz.sollania.portaro.batch.ItemProcessor;
import cz.sollania.portaro.batch.LoggedTask;
import cz.sollania.portaro.batch.SimpleNamedTask;
import cz.sollania.portaro.batch.db.AllColumnsJdbcChunkSaver;
import cz.sollania.portaro.batch.db.CloseDatasourceTask;
import cz.sollania.portaro.batch.db.ColumnLowercasingColumnMapRowMapper;
import cz.sollania.portaro.batch.db.ColumnModifyingItemProcessor;
import cz.sollania.portaro.batch.db.KeysetPagingJdbcChunkLoader;
import cz.sollania.portaro.batch.db.RangePagingJdbcChunkLoader;
import cz.sollania.portaro.batch.db.SingleSqlEmptyTableCheckTask;
import cz.sollania.portaro.batch.db.TruncateTableTask;
import cz.sollania.portaro.commons.logging.Slf4jLoggingLogConsumer;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.databaseproperties.DataSourceFactory;
import cz.sollania.portaro.databaseproperties.UrlBasedDatabaseProperties;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.io.Closeable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.sql.DataSource;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

@Slf4j
@RequiredArgsConstructor
public class DatacopyJobFactory implements Function<DatacopyStartCommand, Runnable> {

  public static final String TAB = "  ";

  @NonNull
  private final QueryFactory queryFactory;

  @NonNull
  private final List<String> checkEmptyTables;

  @NonNull
  private final List<TableCopySetting> allTables;

  @Override
  public Runnable apply(DatacopyStartCommand command) {
    HikariDataSource sourceDatasource = getSourceDatasource(command);
    HikariDataSource targetDatasource = getTargetDatasource(command);

    CompositeTask all = new CompositeTask("Datacopy %s -> %s".formatted(command.getSourceDbUrl(), command.getTargetDbUrl()));

    checkEmptyTables.stream()
        .map(table -> checkEmptyTable(sourceDatasource, table, 0))
        .forEach(all::addStep);

    allTables.stream()
        .filter(tableAllower(command))
        .map(table -> migrateTableTask(sourceDatasource, targetDatasource, table, 1))
        .forEach(all::addStep);

    all = all
        .withStep(closeDataSourceStep(sourceDatasource, 0))
        .withStep(closeDataSourceStep(targetDatasource, 0));

    return new LoggedTask(all).withEmphasizedLog(true);
  }

  private HikariDataSource getTargetDatasource(DatacopyStartCommand command) {
    UrlBasedDatabaseProperties targetDbProperties = UrlBasedDatabaseProperties.ofAutodetectedType(
        command.getTargetDbUrl(), command.getTargetDbUsername(), command.getTargetDbPassword());

    return DataSourceFactory.createDbUpdateDataSource(targetDbProperties, CoreConstants.CZECH_TIME_ZONE_ID, cfg -> {
      //disable DB constraints (triggers) on a postgresql target during ingest
      if (targetDbProperties.getType().equals("postgresql")) {
        cfg.setConnectionInitSql("set session_replication_role = 'replica'");
      }
    });
  }

  private HikariDataSource getSourceDatasource(DatacopyStartCommand command) {
    UrlBasedDatabaseProperties sourceDbProperties = UrlBasedDatabaseProperties.ofAutodetectedType(
        command.getSourceDbUrl(), command.getSourceDbUsername(), command.getSourceDbPassword());

    return DataSourceFactory.createDbUpdateDataSource(sourceDbProperties, CoreConstants.CZECH_TIME_ZONE_ID, cfg -> {
      //a postgresql source scans each page of a table read by offset from its start (a synchronized scan starts where the last stopped)
      if (sourceDbProperties.getType().equals("postgresql")) {
        cfg.setConnectionInitSql("set synchronize_seqscans = off");
      }
    });
  }

  private Runnable migrateTableTask(
      HikariDataSource sourceDatasource,
      HikariDataSource targetDatasource,
      TableCopySetting table,
      int logNestLevel
  ) {
    Runnable task = new CompositeTask("Datacopy of %s -> %s".formatted(table.getSourceTableName(), table.getTargetTableName()))
        .addStep(truncateTableStep(targetDatasource, table, logNestLevel))
        .addStep(datacopyTableStep(sourceDatasource, targetDatasource, table, logNestLevel));

    return new LoggedTask(task).withEmphasizedLog(true);
  }

  private Runnable checkEmptyTable(DataSource datasource, String tableName, int logNestLevel) {
    return new LoggedTask(new SimpleNamedTask("Check empty %s".formatted(tableName),
        new SingleSqlEmptyTableCheckTask(datasource, tableName)))
        .withLogPrefix(getLogPrefix(logNestLevel));
  }

  private Runnable closeDataSourceStep(Closeable datasource, int logNestLevel) {
    return new LoggedTask(new SimpleNamedTask("Close datasource",
        new CloseDatasourceTask(datasource)))
        .withLogPrefix(getLogPrefix(logNestLevel));
  }

  private Runnable truncateTableStep(DataSource datasource, TableCopySetting table, int logNestLevel) {
    return new LoggedTask(new SimpleNamedTask("Truncate table %s".formatted(table.getTargetTableName()),
        new TruncateTableTask(datasource, table.getTargetTableName())))
        .withLogPrefix(getLogPrefix(logNestLevel));
  }

  private Runnable datacopyTableStep(DataSource sourceDataSource, DataSource targetDatasource, TableCopySetting table, int logNestLevel) {
    return new LoggedTask(new SimpleNamedTask("Copy table %s -> %s".formatted(table.getSourceTableName(), table.getTargetTableName()),
        new DatacopyTask(
            chunkLoader(sourceDataSource, table, logNestLevel + 2),
            itemProcessor(table),
            chunkSaver(targetDatasource, table, logNestLevel + 2),
            Slf4jLoggingLogConsumer.ofClass(DatacopyTask.class).withMessagePrefix(getLogPrefix(logNestLevel + 1))
        )))
        .withLogPrefix(getLogPrefix(logNestLevel));
  }

  private ChunkLoader<Map<String, Object>, Object, ?> chunkLoader(DataSource dataSource, TableCopySetting table, int logNestLevel) {
    var jdbcTemplate = new JdbcTemplate(dataSource);
    jdbcTemplate.setFetchSize(table.getReadFetchSize());
    jdbcTemplate.setMaxRows(table.getReadPageSize());
    NamedParameterJdbcOperations namedParameterJdbcOperations = new NamedParameterJdbcTemplate(jdbcTemplate);

    if (table.getPrimaryKeyColumns() == null || table.getPrimaryKeyColumns().isEmpty()) {
      return new RangePagingJdbcChunkLoader(
          queryFactory,
          namedParameterJdbcOperations,
          table.getSourceTableName(),
          new ColumnLowercasingColumnMapRowMapper(),
          table.getReadPageSize(),
          Slf4jLoggingLogConsumer.ofClass(RangePagingJdbcChunkLoader.class).withMessagePrefix(getLogPrefix(logNestLevel))
      );
    } else {
      return new KeysetPagingJdbcChunkLoader(
          queryFactory,
          namedParameterJdbcOperations,
          table.getSourceTableName(),
          table.getPrimaryKeyColumns(),
          new ColumnLowercasingColumnMapRowMapper(),
          table.getReadPageSize(),
          Slf4jLoggingLogConsumer.ofClass(KeysetPagingJdbcChunkLoader.class).withMessagePrefix(getLogPrefix(logNestLevel))
      );
    }
  }

  private ItemProcessor<Map<String, Object>, Map<String, Object>> itemProcessor(TableCopySetting table) {
    ColumnModifyingItemProcessor processor = new ColumnModifyingItemProcessor();

    if (!table.getSkipColumns().isEmpty()) {
      processor = processor.withSkipColumns(table.getSkipColumns());
    }
    for (Map.Entry<String, Supplier<?>> nullReplacer : table.getNullReplacers().entrySet()) {
      processor = processor.withNullReplacer(nullReplacer.getKey(), nullReplacer.getValue());
    }
    for (String column : table.getNullCharRemoveColumns()) {
      processor = processor.withStringColumnConverter(column, string -> string.replaceAll("\u0000", ""));
    }
    for (String column : table.getRtrimColumns()) {
      processor = processor.withStringColumnConverter(column, StringUtil::rtrim);
    }
    for (String column : table.getUuidColumns()) {
      processor = processor.withStringColumnConverter(column, UUID::fromString);
    }
    for (Map.Entry<String, Function<String, ?>> columnConverter : table.getCustomStringColumnConverters().entrySet()) {
      processor = processor.withStringColumnConverter(columnConverter.getKey(), columnConverter.getValue());
    }
    for (String column : table.getIntegerToBooleanConvertColumns()) {
      processor = processor.withIntegerColumnConverter(column, (Integer integerValue) -> {
        if (integerValue == 0) {
          return false;
        }
        if (integerValue == 1) {
          return true;
        }
        throw new IllegalArgumentException("Cannot convert integer value %s of column %s to boolean (only 0 or 1 value allowed)".formatted(integerValue, column));
      });
    }
    for (Map.Entry<String, Function<Integer, ?>> columnConverter : table.getCustomIntegerColumnConverters().entrySet()) {
      processor = processor.withIntegerColumnConverter(columnConverter.getKey(), columnConverter.getValue());
    }

    return processor;
  }

  private ChunkSaver<Map<String, Object>> chunkSaver(DataSource targetDatasource, TableCopySetting table, int logNestLevel) {
    return new AllColumnsJdbcChunkSaver(
        new NamedParameterJdbcTemplate(targetDatasource),
        table.getTargetTableName(),
        table.getWriteChunkSize(),
        Slf4jLoggingLogConsumer.ofClass(AllColumnsJdbcChunkSaver.class).withMessagePrefix(getLogPrefix(logNestLevel))
    );
  }

  private Predicate<TableCopySetting> tableAllower(DatacopyStartCommand command) {
    Predicate<TableCopySetting> allowedTablesAllower = table -> {
      if (command.getAllowedTableFilter() == null || command.getAllowedTableFilter().isEmpty()) {
        return true;
      }
      return command.getAllowedTableFilter().stream().anyMatch(new StringPatternPredicate(table.getSourceTableName()));
    };

    Predicate<TableCopySetting> skippedTablesAllower = table -> !table.isSkip();

    Predicate<TableCopySetting> forbiddenTablesAllower = table -> command.getForbiddenTableFilter() == null || command.getForbiddenTableFilter().stream().noneMatch(
        new StringPatternPredicate(table.getSourceTableName()));

    List<String> orderedTableNames = ListUtil.convert(allTables, TableCopySetting::getSourceTableName);

    Predicate<TableCopySetting> startFromTablesAllower = table -> {
      if (command.getStartFromTable() == null) {
        return true;
      }
      int currTableIndex = orderedTableNames.indexOf(table.getSourceTableName());
      int startFromTableIndex = orderedTableNames.indexOf(command.getStartFromTable());
      return currTableIndex >= startFromTableIndex;
    };

    return allowedTablesAllower.and(skippedTablesAllower).and(forbiddenTablesAllower).and(startFromTablesAllower);
  }

  private static String getLogPrefix(int logNestLevel) {
    return TAB.repeat(logNestLevel);
  }
}
