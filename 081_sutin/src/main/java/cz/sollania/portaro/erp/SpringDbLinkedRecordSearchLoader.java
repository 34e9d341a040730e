/*
 * Finds the records of the configured link fond whose link field points at a given record and that
 * have no deletion event. A SQL query joins record_field to record to collect the matching record
 * ids, and the converter turns those ids into records.
 */
package cz.sollania.portaro.erp;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Records of the link fond whose link field points at the given record, not deleted.
 */
@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class SpringDbLinkedRecordSearchLoader implements LinkedRecordSearchLoader {

    @NonNull NamedParameterJdbcOperations jdbcTemplate;
    @NonNull Provider<@NonNull Fond> linkFondProvider;
    @NonNull FieldTypeId linkFieldTypeId;
    @NonNull Converter<List<UUID>, List<? extends Record>> idsToRecordsConverter;

    @Override
    public List<Record> loadByTargetRecordId(@NonNull UUID targetRecordId, @NonNull Department ctx) {
        // The query uses distinct so that a record appears once even when several of its link
        // fields point at the same target. The fond is taken from the provider on every call, not
        // when the loader is built.
        List<UUID> ids = jdbcTemplate.queryForList("""
                select distinct f.record_id from record_field f join record r on r.id = f.record_id
                where f.field_code = :fieldCode and f.target_record_id = :targetRecordId and r.fk_fond = :fondId and r.deletion_event_id is null""",
                Map.of("fieldCode", linkFieldTypeId.getCode(), "targetRecordId", targetRecordId, "fondId", linkFondProvider.get().getId()),
                UUID.class);
        // A null converter result fails with NullPointerException. List.copyOf turns the List<?
        // extends Record> into an unmodifiable List<Record> and rejects null elements.
        return List.copyOf(Objects.requireNonNull(idsToRecordsConverter.convert(ids)));
    }
}
