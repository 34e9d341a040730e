/*
 * Loads record_field rows for a set of record specs by building one SELECT per group of specs and
 * running them together as a single UNION ALL query. getAll hands the specs to
 * buildBulkSpecQueries, which splits them into specs matched by record identifier and specs
 * matched through a linking record, builds branch queries for each kind, and checks that no spec
 * was left over. Identifier specs become IdentifierMatchableCondition values grouped by kind; when
 * the database supports arrays and unnest, each group joins record_field to a CTE made from
 * parameter arrays, otherwise it uses IN lists or ORed equality brackets. Every branch starts from
 * createSelect, and the combined rows are deduplicated and sorted.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.collection.ListCutter;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.spec.FieldSpec;
import cz.sollania.portaro.record.detail.spec.FieldedRecordSpec;
import cz.sollania.portaro.record.detail.spec.FieldgroupId;
import cz.sollania.portaro.record.detail.spec.LinkingRecordRecordMatcher;
import cz.sollania.portaro.record.detail.spec.RecordIdentifierRecordMatcher;
import cz.sollania.portaro.record.detail.spec.RecordSpec;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.spec.WholeRecordSpec;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.sql.generator.TblRef;
import cz.sollania.portaro.sql.generator.Where;
import cz.sollania.portaro.sql.generator.cond.Term;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.util.Assert;

import static cz.sollania.portaro.collection.ListCutter.ofCopyOf;
import static cz.sollania.portaro.commons.db.QueryUtils.AS;
import static cz.sollania.portaro.commons.db.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.db.QueryUtils.COLSNEQ;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static cz.sollania.portaro.commons.db.QueryUtils.and;
import static cz.sollania.portaro.commons.db.QueryUtils.cast;
import static cz.sollania.portaro.commons.db.QueryUtils.unnest;
import static cz.sollania.portaro.commons.util.ListUtil.convertStrict;
import static cz.sollania.portaro.commons.util.TimeMeter.measureAndLog;
import static cz.sollania.portaro.sql.generator.Expressions.eq;
import static cz.sollania.portaro.sql.generator.Expressions.in;
import static cz.sollania.portaro.sql.generator.Expressions.isNotNull;
import static cz.sollania.portaro.sql.generator.Expressions.isNull;
import static cz.sollania.portaro.sql.generator.Expressions.select;
import static cz.sollania.portaro.sql.generator.Expressions.term;
import static java.time.Duration.ofMillis;

@Slf4j
@RequiredArgsConstructor
public class NewRecordFieldEntityLoader implements RecordFieldLoader<RecordFieldEntity> {

	/**
	 * Runs the final union query with its named parameter map.
	 */
	@NonNull
	private final NamedParameterJdbcOperations jdbcTemplate;
	/**
	 * Creates every SelectQuery and supplies the database specifics that decide between CTE and
	 * plain condition queries.
	 */
	@NonNull
	private final QueryFactory queryFactory;
	/**
	 * Turns each returned row into a RecordFieldEntity.
	 */
	@NonNull
	private final RowMapper<RecordFieldEntity> rowMapper;

	@Override
	public List<RecordFieldEntity> getAll(@NonNull RecordSpecSet specSet) {
		// An empty spec set would give a union with no branches, so it returns an empty list
		// without touching the database.
		if(specSet.isEmpty()) {
			return List.of();
		}

		SelectQuery sq = queryFactory.newSelectQuery();
		List<SelectQuery> unions = buildBulkSpecQueries(specSet.specs());
		// The branches are wrapped as a union named unions, and the same CTE flag that chose how
		// the branches were built is passed along.
		sq.fromUnionAll(unions, "unions", useCteQueries());

		// The query is timed and logged with 10 ms and 100 ms thresholds. The result can hold
		// duplicates because one row may match several branches, for example a whole-record spec
		// and a field-type spec for the same record.
		List<cz.sollania.portaro.record.load.RecordFieldEntity> duplicableEntities = measureAndLog(() -> jdbcTemplate.query(sq.getSql(), sq.getParamMap(), rowMapper), log, () -> "Load record field entities (%s specs: %s)".formatted(specSet.size(), specSet.toString(10)), ofMillis(10), ofMillis(100));

		// distinct drops those duplicate rows, and COMPARATOR gives a stable order independent of
		// how the branches were combined.
		return duplicableEntities.stream()
				.distinct()
				.sorted(RecordFieldEntity.COMPARATOR)
				.toList();
	}

	@NonNull
	private SelectQuery createSelect() {
		SelectQuery sq = queryFactory.newSelectQuery();
		// Every branch of the union uses this one projection, so all branches have the same column
		// list, which UNION ALL needs.
		sq.select(
				TC("record_field", "id"),
				TC("record_field", "record_id"),
				TC("record_field", "field_code"),
				TC("record_field", "field_index"),
				TC("record_field", "subfield_code"),
				TC("record_field", "subfield_index"),
				TC("record_field", "target_record_id"),
				TC("record_field", "origin_record_id"),
				TC("record_field", "cache_valid"),
				TC("record_field", "text_value"),
				TC("record_field", "text_suffix"),
				TC("record_field", "large_text_value"),
				TC("record_field", "numeric_value"),
				TC("record_field", "date_value"),
				TC("record_field", "datetime_value"),
				TC("record_field", "daterange_value"),
				TC("record_field", "datetimerange_value"),
				TC("record_field", "boolean_value"),
				TC("record_field", "currency_value"),
				TC("record_field", "problem"),
				TC("record_field", "last_modification_date"),
				TC("record_field", "last_process_date")
		);
		sq.from("record_field");
		// Applied to every branch: a row is returned only if cache_valid is true or the COLSNEQ
		// condition between target_record_id and record_id holds.
		sq.where()
				.and().brackets()
					.eq(TC("record_field", "cache_valid"), true)
					.or().addStringCondition(COLSNEQ("record_field", "target_record_id", "record_field", "record_id"));
		return sq;
	}

	@NonNull
	private List<SelectQuery> buildBulkSpecQueries(Collection<RecordSpec> recordSpecs) {
		List<SelectQuery> bulkSpecQueries = new ArrayList<>();

		// Identifier matchable queries
		ListCutter<RecordSpec> specsCutter = ofCopyOf(recordSpecs);
		// cut takes the matching specs out of the cutter's copy, so that assertEmpty at the end
		// fails if any spec uses neither an identifier nor a linking matcher.
		List<RecordSpec> identifierRecordSpecs = specsCutter.cut(fieldedRecordSpec -> fieldedRecordSpec.recordMatcher() instanceof RecordIdentifierRecordMatcher);
		List<IdentifierMatchableCondition> identifierMatchableConditions = mapToIdentifierMatchableCondition(identifierRecordSpecs);
		ArrayList<SelectQuery> identifierMatchableConditionQueries = buildIdentifierMatchableConditionQueries(identifierMatchableConditions);
		bulkSpecQueries.addAll(identifierMatchableConditionQueries);

		// Linking records queries
		List<RecordSpec> linkingRecordSpecs = specsCutter.cut(fieldedRecordSpec -> fieldedRecordSpec.recordMatcher() instanceof LinkingRecordRecordMatcher);
		// Each linking spec gets its own branch query, because its record ids come from a separate
		// subquery.
		for(RecordSpec linkingRecordSpec : linkingRecordSpecs) {
			SelectQuery sq = buildLinkingFieldedSpecQuery(linkingRecordSpec);
			bulkSpecQueries.add(sq);
		}

		// Check all spec records were mapped
		specsCutter.assertEmpty();

		return bulkSpecQueries;
	}


	/**
	 * Whole-record specs yield one condition carrying only the record id; fielded specs yield one
	 * condition per existing field. distinct relies on record equality, so two specs asking for
	 * the same field type of the same record produce a single condition.
	 */
	private List<IdentifierMatchableCondition> mapToIdentifierMatchableCondition(List<RecordSpec> identifierRecordSpecs) {
		return identifierRecordSpecs.stream()
				.flatMap(recordSpec -> {
					// The cast holds because only specs already cut by the
					// RecordIdentifierRecordMatcher test reach this method.
					UUID recordId = ((RecordIdentifierRecordMatcher) recordSpec.recordMatcher()).recordIdFondPair().id().id();
					// The pattern switch has no default branch, so the compiler treats these two
					// cases as covering every RecordSpec.
					return switch (recordSpec) {
						case WholeRecordSpec ignored -> Stream.of(new IdentifierMatchableCondition(recordId, null, null, null));
						case FieldedRecordSpec fieldedRecordSpec -> fieldedRecordSpec.existingFields()
								.stream()
								.map(fieldSpec -> mapFieldSpecToIdentifierMatchableCondition(recordId, fieldSpec));
					};
				})
				.distinct()
				.toList();
	}

	@NonNull
	private static IdentifierMatchableCondition mapFieldSpecToIdentifierMatchableCondition(UUID recordId, FieldSpec fieldSpec) {
		// Counts how many of the three selectors are set and requires exactly one. Example: field
		// type and field id both set gives 1 + 1 + 0 = 2, so Assert.state throws
		// IllegalStateException.
		Assert.state(Stream.of(
				fieldSpec.isFieldTypeSpecified() ? 1 : 0,
				fieldSpec.isFieldIdSpecified() ? 1 : 0,
				fieldSpec.isFieldgroupIdSpecified() ? 1 : 0
		).reduce(0, Integer::sum) == 1, "Exactly one of FieldType or FieldId or FieldgroupId can be specified for field entity loading");
		FieldTypeId fieldTypeId = null;
		if(fieldSpec.isFieldTypeSpecified()) {
			// Level 3 field type ids are rejected here with an IllegalStateException.
			Assert.state(fieldSpec.existingFieldType().getLevel() != 3, () -> "Log to tell you that level subsubfield of specific field type id is used! specificFieldTypeId=%s".formatted(fieldSpec.existingFieldType()));
			fieldTypeId = fieldSpec.existingFieldType();
		}
		if(fieldSpec.isFieldIdSpecified()) {
			Assert.state(fieldSpec.existingFieldId().getLevel() != 3, () -> "Log to tell you that level subsubfield of specific field id is used! specificFieldId=%s".formatted(fieldSpec.existingFieldId()));
			// Only the field type id of the given field id is kept, so the resulting condition
			// matches on field_type_id rather than on the single field.
			fieldTypeId = fieldSpec.existingFieldId().toFieldTypeId();
		}
		if(fieldSpec.isFieldgroupIdSpecified()) {
			// A fieldgroup is likewise reduced to its field type id.
			fieldTypeId = fieldSpec.existingFieldgroupId().fieldTypeId();
		}

		// Every condition built by this method carries a record id and a field type id, with the
		// field id and fieldgroup id left null.
		return new IdentifierMatchableCondition(recordId, null, fieldTypeId, null);
	}

	@NonNull
	private ArrayList<SelectQuery> buildIdentifierMatchableConditionQueries(List<IdentifierMatchableCondition> identifierMatchableConditions) {
		// The groups are cut in a fixed order, and the record constructor allows at most one
		// selector, so each condition lands in exactly one group and assertEmpty holds at the end.
		ListCutter<IdentifierMatchableCondition> conditionsCutter = ofCopyOf(identifierMatchableConditions);
		ArrayList<SelectQuery> queries = new ArrayList<>();

		if(useCteQueries()) {
			// Whole records:
			List<IdentifierMatchableCondition> wholeRecordConditions = conditionsCutter.cut(IdentifierMatchableCondition::isWholeRecord);
			// Groups with no conditions produce no branch, so the union only contains queries that
			// can match something.
			if(!wholeRecordConditions.isEmpty()) {
				// One record id per whole-record condition, passed as a single array parameter.
				List<UUID> recordIds = convertStrict(wholeRecordConditions, IdentifierMatchableCondition::recordId);
				SelectQuery sq = createSelect();
				TblRef cteTable = TblRef.of("wanted");
				sq.with(cteTable, cteQuery -> {
					// The array parameter is cast to uuid[] and unnested into one row per id,
					// giving a CTE named wanted with a record_id column.
					cteQuery.select(
							AS(
									unnest(
											cast(cteQuery.nextParamPlaceholder(recordIds.toArray(new UUID[]{})), "uuid[]")
									),
									"record_id"
							)
					);

				});

				// Joining on wanted.record_id keeps only rows of the requested records.
				sq.joins().add(cteTable, COLSEQ(TC("record_field", "record_id"), TC("wanted", "record_id")));
				queries.add(sq);
			}

			// (record_id, field_id) pairs:
			List<IdentifierMatchableCondition> fieldIddConditions = conditionsCutter.cut(condition -> condition.fieldId != null);
			if(!fieldIddConditions.isEmpty()) {
				// recordIds and fieldIds come from the same list in the same order, so position i
				// of both arrays describes one condition.
				List<UUID> recordIds = convertStrict(fieldIddConditions, IdentifierMatchableCondition::recordId);
				List<String> fieldIds = convertStrict(fieldIddConditions, condition -> EntityFieldCodeMapper.fieldIdToDbFieldId(condition.fieldId()));
				SelectQuery sq = createSelect();
				TblRef cteTable = TblRef.of("wanted");
				sq.with(cteTable, cteQuery -> {
					cteQuery.select("u.record_id", "u.field_id");
					// Unnesting two arrays zips them by position. Example: [R1, R2] and [a, b]
					// give rows (R1, a) and (R2, b), never (R1, b).
					cteQuery.from(
							AS(
									unnest(
											cast(cteQuery.nextParamPlaceholder(recordIds.toArray(new UUID[]{})), "uuid[]"),
											cteQuery.nextParamPlaceholder(fieldIds.toArray(new String[]{}))
									),
									"u(record_id, field_id)"
							)
					);

				});
				// The row must match both columns of one wanted row, so a field id asked for one
				// record does not match in another record.
				sq.joins().add(cteTable, and(
						COLSEQ(TC("record_field", "record_id"), TC("wanted", "record_id")),
						COLSEQ(TC("record_field", "field_id"), TC("wanted", "field_id"))
				));
				queries.add(sq);
			}

			// (record_id, field_type_id) pairs:
			List<IdentifierMatchableCondition> fieldTypedConditions = conditionsCutter.cut(condition -> condition.fieldTypeId != null);
			if(!fieldTypedConditions.isEmpty()) {
				// Same paired-array scheme as above, with field type ids mapped to their database
				// form.
				List<UUID> recordIds = convertStrict(fieldTypedConditions, IdentifierMatchableCondition::recordId);
				List<String> fieldTypeIds = convertStrict(fieldTypedConditions, condition -> EntityFieldCodeMapper.fieldTypeIdToDbFieldTypeId(condition.fieldTypeId()));
				SelectQuery sq = createSelect();
				TblRef cteTable = TblRef.of("wanted");
				sq.with(cteTable, cteQuery -> {
					cteQuery.select("u.record_id", "u.field_type_id");
					cteQuery.from(
							AS(
									unnest(
											cast(cteQuery.nextParamPlaceholder(recordIds.toArray(new UUID[]{})), "uuid[]"),
											cteQuery.nextParamPlaceholder(fieldTypeIds.toArray(new String[]{}))
									),
									"u(record_id, field_type_id)"
							)
					);

				});
				// Joins on record_id and field_type_id together, keeping each pair matched as a
				// pair.
				sq.joins().add(cteTable, and(
						COLSEQ(TC("record_field", "record_id"), TC("wanted", "record_id")),
						COLSEQ(TC("record_field", "field_type_id"), TC("wanted", "field_type_id"))
				));
				queries.add(sq);
			}

			// (record_id, fieldgroup_id):
			List<IdentifierMatchableCondition> fieldgroupedConditions = conditionsCutter.cut(condition -> condition.fieldgroupId != null);
			if(!fieldgroupedConditions.isEmpty()) {
				// Same paired-array scheme, with fieldgroup ids mapped to their database form.
				List<UUID> recordIds = convertStrict(fieldgroupedConditions, IdentifierMatchableCondition::recordId);
				List<String> fieldgroupIds = convertStrict(fieldgroupedConditions, condition -> EntityFieldCodeMapper.fieldgroupIdToDbFieldgroupId(condition.fieldgroupId()));
				SelectQuery sq = createSelect();
				TblRef cteTable = TblRef.of("wanted");
				sq.with(cteTable, cteQuery -> {
					cteQuery.select("u.record_id", "u.field_group_id");
					cteQuery.from(
							AS(
									unnest(
											cast(cteQuery.nextParamPlaceholder(recordIds.toArray(new UUID[]{})), "uuid[]"),
											cteQuery.nextParamPlaceholder(fieldgroupIds.toArray(new String[]{}))
									),
									"u(record_id, field_group_id)"
							)
					);

				});
				// Joins on record_id and field_group_id together.
				sq.joins().add(cteTable, and(
						COLSEQ(TC("record_field", "record_id"), TC("wanted", "record_id")),
						COLSEQ(TC("record_field", "field_group_id"), TC("wanted", "field_group_id"))
				));
				queries.add(sq);
			}

		}
		else {
			// Whole records:
			List<IdentifierMatchableCondition> wholeRecordConditions = conditionsCutter.cut(IdentifierMatchableCondition::isWholeRecord);
			if(!wholeRecordConditions.isEmpty()) {
				List<UUID> recordIds = convertStrict(wholeRecordConditions, IdentifierMatchableCondition::recordId);
				SelectQuery sq = createSelect();
				// Without array support the whole-record ids go into a plain IN list on record_id.
				sq.where().and().in(TC("record_field", "record_id"), recordIds);
				queries.add(sq);
			}

			// (record_id, field_id) pairs:
			List<IdentifierMatchableCondition> fieldIddConditions = conditionsCutter.cut(condition -> condition.fieldId != null);
			if(!fieldIddConditions.isEmpty()) {
				SelectQuery sq = createSelect();
				// Builds (record_id = R1 AND field_id = F1) OR (record_id = R2 AND field_id = F2)
				// and so on, one bracket per condition, all inside one ANDed bracket.
				Brackets brackets = sq.where()
						.and().brackets();

				for(IdentifierMatchableCondition fieldIddCondition : fieldIddConditions) {
					Brackets fieldCondition = brackets.or().brackets();

					// fieldIdTerm throws UnsupportedOperationException for a level 3 field id.
					fieldCondition.exp(recordIdTerm(fieldIddCondition.recordId(), TblRef.of("record_field")))
							.and().exp(fieldIdTerm(fieldIddCondition.fieldId(), TblRef.of("record_field")));
				}
				queries.add(sq);
			}

			// (record_id, field_type_id) pairs:
			List<IdentifierMatchableCondition> fieldTypedConditions = conditionsCutter.cut(condition -> condition.fieldTypeId != null);
			if(!fieldTypedConditions.isEmpty()) {
				SelectQuery sq = createSelect();
				// Same OR-of-pairs shape, with field_type_id in place of field_id.
				Brackets brackets = sq.where()
						.and().brackets();
				for(IdentifierMatchableCondition fieldTypedCondition : fieldTypedConditions) {
					Brackets fieldCondition = brackets.or().brackets();
					fieldCondition.exp(recordIdTerm(fieldTypedCondition.recordId(), TblRef.of("record_field")))
							.and().exp(fieldTypeIdTerm(fieldTypedCondition.fieldTypeId(), TblRef.of("record_field")));
				}
				queries.add(sq);
			}

			// (record_id, fieldgroup_id) pairs:
			List<IdentifierMatchableCondition> fieldgroupedConditions = conditionsCutter.cut(condition -> condition.fieldgroupId != null);
			if(!fieldgroupedConditions.isEmpty()) {
				SelectQuery sq = createSelect();
				// Same OR-of-pairs shape, with field_group_id in place of field_id.
				Brackets brackets = sq.where()
						.and().brackets();
				for(IdentifierMatchableCondition fieldgroupedCondition : fieldgroupedConditions) {
					Brackets fieldCondition = brackets.or().brackets();
					fieldCondition.exp(recordIdTerm(fieldgroupedCondition.recordId(), TblRef.of("record_field")))
							.and().exp(fieldgroupIdTerm(fieldgroupedCondition.fieldgroupId(), TblRef.of("record_field")));
				}
				queries.add(sq);
			}
		}

		// Check all spec records were mapped
		conditionsCutter.assertEmpty();

		return queries;
	}

	/**
	 * CTE queries need both capabilities: array parameters for the ids and unnest to turn them
	 * into rows.
	 */
	private boolean useCteQueries() {
		return queryFactory.getDbSpecifics().supportsArrays() && queryFactory.getDbSpecifics().supportsUnnestFunction();
	}

	@NonNull
	private SelectQuery buildLinkingFieldedSpecQuery(RecordSpec linkingRecordSpecs) {
		// Restricts the branch to records found by the linking subquery, then optionally narrows
		// to the requested fields.
		SelectQuery sq = createSelect();
		fillRecordMatchingConditions(sq.where(), (LinkingRecordRecordMatcher) linkingRecordSpecs.recordMatcher());
		RecordSpec spec = linkingRecordSpecs;
		switch (spec) {
			// A whole-record spec adds no field condition, so every field of each linking record
			// is returned.
			case WholeRecordSpec ignored -> {
			}
			case FieldedRecordSpec fieldedRecordSpec -> {
				// Each field spec becomes a bracket, and the brackets are ORed, so a row matches
				// if it fits any one field spec.
				Brackets subbrackets = sq.where()
						.and().brackets();
				for(FieldSpec fieldSpec : fieldedRecordSpec.existingFields()) {
					Brackets fieldCondition = subbrackets.or().brackets();
					fillFieldSpecBrackets(fieldCondition, fieldSpec);
				}
			}
		}

		return sq;
	}

	/**
	 * Adds record_id IN (subquery). The subquery selects the records that own a field pointing at
	 * the linked record through the link field type, joined to record so it can filter by fond and
	 * state.
	 */
	private void fillRecordMatchingConditions(Brackets brackets, LinkingRecordRecordMatcher linkingRecordMatcher) {
		brackets.and().in(TC("record_field", "record_id"), sq -> {
			// @formatter:off
			TblRef subqueryRecordField = TblRef.ofAliased("record_field", "subq_record_field");
			TblRef subqueryRecord = TblRef.ofAliased("record", "subq_record");
			sq.select(
					select(
							subqueryRecordField.col("record_id")
					)
			);
			sq.from(subqueryRecordField);
			sq.joins().add(subqueryRecord, COLSEQ(subqueryRecord.col("id").getSql(), subqueryRecordField.col("record_id").getSql()));


			Where subqueryBrackets = sq.where();
			// The link field must target the linked record's id.
			subqueryBrackets.and().exp(
								subqueryRecordField.col("target_record_id"),
								eq(linkingRecordMatcher.linkingRecordsLink().id())
						);

			// A null fond list means no fond restriction; otherwise the owning record's fk_fond
			// must be in the list.
			if(linkingRecordMatcher.linkingRecordsFondIds() != null) {
				subqueryBrackets.and()
						.exp(
								subqueryRecord.col("fk_fond"),
								in(linkingRecordMatcher.linkingRecordsFondIds())
						);
			}

			// The link field must have the link field type, and the owning record must have no
			// deletion event and must have an activation event.
			subqueryBrackets.and()
					.exp(
							fieldTypeIdTerm(linkingRecordMatcher.linkingRecordsLinkFieldTypeId(), subqueryRecordField)
					)
					.and()
						.exp(
								subqueryRecord.col("deletion_event_id"),
								isNull()
						)
					.and()
						.exp(
								subqueryRecord.col("activation_event_id"),
								isNotNull()
						);
			// @formatter:on
		});
	}

	private void fillFieldSpecBrackets(Brackets brackets, FieldSpec fieldSpec) {
		// Same exactly-one rule as for identifier conditions.
		Assert.state(Stream.of(
				fieldSpec.isFieldTypeSpecified() ? 1 : 0,
				fieldSpec.isFieldIdSpecified() ? 1 : 0,
				fieldSpec.isFieldgroupIdSpecified() ? 1 : 0
		).reduce(0, Integer::sum) == 1, "Exactly one of FieldType or FieldId or FieldgroupId can be specified for field entity loading");
		// Each selector kind is turned into a field_type_id term, so a field id or fieldgroup id
		// matches by its field type.
		if(fieldSpec.isFieldTypeSpecified()) {
			brackets.and().exp(fieldTypeIdTerm(fieldSpec.existingFieldType(), TblRef.of("record_field")));
		}
		if(fieldSpec.isFieldIdSpecified()) {
			brackets.and().exp(fieldTypeIdTerm(fieldSpec.existingFieldId().toFieldTypeId(), TblRef.of("record_field")));
		}
		if(fieldSpec.isFieldgroupIdSpecified()) {
			brackets.and().exp(fieldTypeIdTerm(fieldSpec.existingFieldgroupId().fieldTypeId(), TblRef.of("record_field")));
		}
	}

	private Term recordIdTerm(@NonNull UUID recordId, TblRef recordFieldTbl) {
		// Equality on the given table's record_id column; the table reference lets the same helper
		// serve aliased tables.
		return term(recordFieldTbl.col("record_id"), eq(recordId));
	}

	private Term fieldIdTerm(@NonNull FieldId fieldId, TblRef recordFieldTbl) {
		// Level 3 ids are rejected with UnsupportedOperationException, before the database form of
		// the id is built.
		if(fieldId.getLevel() == 3) {
			throw new UnsupportedOperationException("Subsubfield is not supported in field entity loader (fieldId=%s)".formatted(fieldId));
		}
		return term(recordFieldTbl.col("field_id"), eq(EntityFieldCodeMapper.fieldIdToDbFieldId(fieldId)));
	}

	private Term fieldTypeIdTerm(@NonNull FieldTypeId fieldTypeId, TblRef recordFieldTbl) {
		// Same level 3 rule as for field ids, applied to field types, which also covers the
		// linking subquery's field type.
		if(fieldTypeId.getLevel() == 3) {
			throw new UnsupportedOperationException("Subsubfield type is not supported in field entity loader (fieldId=%s)".formatted(fieldTypeId));
		}
		return term(recordFieldTbl.col("field_type_id"), eq(EntityFieldCodeMapper.fieldTypeIdToDbFieldTypeId(fieldTypeId)));
	}

	private Term fieldgroupIdTerm(@NonNull FieldgroupId fieldgroupId, TblRef recordFieldTbl) {
		// Fieldgroup ids have no level check here; only the database mapping is applied.
		return term(recordFieldTbl.col("field_group_id"), eq(EntityFieldCodeMapper.fieldgroupIdToDbFieldgroupId(fieldgroupId)));
	}

	/**
	 * A condition for one record with at most one selector; all selectors null means the whole
	 * record. Record equality lets distinct merge identical conditions.
	 */
	private record IdentifierMatchableCondition(@NonNull UUID recordId, @Nullable FieldId fieldId, @Nullable FieldTypeId fieldTypeId, @Nullable FieldgroupId fieldgroupId) {

		private IdentifierMatchableCondition {
			// More than one selector throws IllegalStateException, so each condition fits exactly
			// one query group.
			Assert.state((fieldId == null ? 0 : 1) + (fieldTypeId == null ? 0 : 1) + (fieldgroupId == null ? 0 : 1) <= 1, () -> "Max one of fieldId, fieldTypeId, fieldgroupId can be specified for now");
		}

		public boolean isWholeRecord() {
			return fieldId == null && fieldTypeId == null && fieldgroupId == null;
		}
	}
}
