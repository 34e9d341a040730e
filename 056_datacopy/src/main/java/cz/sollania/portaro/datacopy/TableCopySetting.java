/*
 * Holds an immutable per-table setting for copying rows from a source table into a target table:
 * read and write sizes, per-column value handling, key columns and a skip flag. Callers start from
 * of(), which fills in defaults, and then chain the with-methods. Every field is final, so each
 * call returns a new instance built by Lombok's @With and leaves the receiver unchanged. The
 * constructor rejects null for each @NonNull field with a NullPointerException.
 */
package cz.sollania.portaro.datacopy;

import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.util.ListUtil;

import jakarta.validation.constraints.NotEmpty;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.With;

import org.springframework.lang.Nullable;
import org.springframework.util.LinkedCaseInsensitiveMap;

@Getter
@With
@ToString
@EqualsAndHashCode
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"sourceTableName", "targetTableName", "readPageSize", "readFetchSize", "writeChunkSize", "skipColumns", "nullCharRemoveColumns", "rtrimColumns", "uuidColumns", "integerToBooleanConvertColumns", "nullReplacers", "customStringColumnConverters", "customIntegerColumnConverters", "primaryKeyColumns", "createUniqueColumn", "skip", "skipReason", "warnMessage"})))
public final class TableCopySetting {


	@NonNull
	private final String sourceTableName;

	@NonNull
	private final String targetTableName;

	@NonNull
	private final Integer readPageSize;
	@NonNull
	private final Integer readFetchSize;
	@NonNull
	private final Integer writeChunkSize;

	@NonNull
	private final List<String> skipColumns;

	@NonNull
	private final List<String> nullCharRemoveColumns;

	@NonNull
	private final List<String> rtrimColumns;

	@NonNull
	private final List<String> uuidColumns;

	@NonNull
	private final List<String> integerToBooleanConvertColumns;

	// Keyed by column name; of() starts this and both converter maps as Spring's
	// LinkedCaseInsensitiveMap, so a lookup for "ID" also finds "id".
	@NonNull
	private final Map<String, Supplier<@NonNull ?>> nullReplacers;

	@NonNull
	private final Map<String, Function<@NonNull String, @NonNull ?>> customStringColumnConverters;
	@NonNull
	private final Map<String, Function<@NonNull Integer, @NonNull ?>> customIntegerColumnConverters;

	@Nullable
	@NotEmpty
	private final List<String> primaryKeyColumns;

	private final boolean createUniqueColumn;

	private final boolean skip;

	@Nullable
	private final String skipReason;

	@Nullable
	private final String warnMessage;

	// Defaults: the target name equals the source name, reads use pages of 200000 rows with a
	// fetch size of 10000, and writes go in chunks of 100000. All column lists start empty, both
	// flags are false and the skip reason and warning are null.
	public static TableCopySetting of(@NonNull String sourceTableName) {
		// target table has the same name as the source one by default
		return new TableCopySetting(
				sourceTableName,
				sourceTableName,
				200000,
				10000,
				100000,
				List.of(),
				List.of(),
				List.of(),
				List.of(),
				List.of(),
				new LinkedCaseInsensitiveMap<>(),
				new LinkedCaseInsensitiveMap<>(),
				new LinkedCaseInsensitiveMap<>(),
				List.of(),
				false,
				false,
				null,
				null);
	}

	// Passes the current list and the new names to ListUtil and returns a new setting holding the
	// resulting list; the same pattern backs the other list-based with-methods.
	public TableCopySetting skipColumns(String... columns) {
		return withSkipColumns(ListUtil.createNewListAppending(skipColumns, columns));
	}

	public TableCopySetting withNullCharRemoverOn(String... columns) {
		return withNullCharRemoveColumns(ListUtil.createNewListAppending(nullCharRemoveColumns, columns));
	}

	public TableCopySetting withRtrimOn(String... columns) {
		return withRtrimColumns(ListUtil.createNewListAppending(rtrimColumns, columns));
	}

	public TableCopySetting withUuid(String... columns) {
		return withUuidColumns(ListUtil.createNewListAppending(uuidColumns, columns));
	}

	// Registers a supplier for the column through ListUtil.createNewMapAppending, so repeated
	// calls for different columns accumulate on new settings.
	public TableCopySetting withNullReplacer(String column, Supplier<@NonNull ?> nullReplacer) {
		return withNullReplacers(ListUtil.createNewMapAppending(nullReplacers, column, nullReplacer));
	}

	// Wraps a fixed value with StaticProvider so that it is stored in the same map as any other
	// null replacer.
	public TableCopySetting withNullReplacement(String column, @NonNull Object nullReplacement) {
		return withNullReplacer(column, StaticProvider.of(nullReplacement));
	}

	public TableCopySetting withBool(String... columns) {
		return withIntegerToBooleanConvertColumns(ListUtil.createNewListAppending(integerToBooleanConvertColumns, columns));
	}

	public TableCopySetting withCustomStringConverter(String column, Function<@NonNull String, ?> converter) {
		return withCustomStringColumnConverters(ListUtil.createNewMapAppending(customStringColumnConverters, column, converter));
	}

	public TableCopySetting withCustomIntegerConverter(String column, Function<@NonNull Integer, ?> converter) {
		return withCustomIntegerColumnConverters(ListUtil.createNewMapAppending(customIntegerColumnConverters, column, converter));
	}

	// Unlike the other column methods this replaces the key list instead of adding to it; List.of
	// also throws on a null column name.
	public TableCopySetting withSortingKeyOn(String... columns) {
		return withPrimaryKeyColumns(List.of(columns));
	}

	public TableCopySetting withDependingOn(String... columns) {
		return this;
	}

	// Chains two withers, so it yields a setting with skip set to true and the given reason, built
	// in two copy steps.
	public TableCopySetting skip(String reason) {
		return withSkip(true).withSkipReason(reason);
	}
}
