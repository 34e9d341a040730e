/*
 * Maps one row of an authority query into a Record. It reads identifiers, event ids, the fond id,
 * the cover file id, the directory, the name and the version from the row. The fond and the status
 * are resolved through the two injected loaders. The record is built from the core values, and the
 * status, cover, directory and event ids are then set on it.
 */
package cz.sollania.portaro.record.authority;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.file.StubFile;
import cz.sollania.portaro.prop.ObjectProperties;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordIdentifier;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.fond.Fond;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;

import static cz.sollania.portaro.database.DbUtils.getInteger;
import static cz.sollania.portaro.database.DbUtils.getIntegerNotNull;
import static cz.sollania.portaro.database.DbUtils.getLong;
import static cz.sollania.portaro.database.DbUtils.getLongNotNull;
import static cz.sollania.portaro.database.DbUtils.uuidNotNull;
import static cz.sollania.portaro.database.DbUtils.uuidOrNull;

@RequiredArgsConstructor
public class RichAuthorityRowMapper implements RowMapper<Record> {

  @NonNull
  private final ByIdLoadable<Fond, Integer> fondLoader;
  @NonNull
  private final ByIdLoadable<RecordStatus, Integer> recordStatusLoader;

  @Override
  public Record mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
    // The id, creation_event_id, fk_fond and version columns go through the NotNull helpers. The
    // remaining columns go through helpers that return nullable values, so a missing master,
    // cover, directory or event stays null.
    UUID id = uuidNotNull(rs, "id");
    UUID masterRecordId = uuidOrNull(rs, "master_record_id");
    UUID creationEventId = uuidNotNull(rs, "creation_event_id");
    UUID activationEventId = uuidOrNull(rs, "activation_event_id");
    UUID deletionEventId = uuidOrNull(rs, "deletion_event_id");
    Integer kindedId = getInteger(rs, "id_aut");
    Integer fondId = getIntegerNotNull(rs, "fk_fond");
    Long coverFileId = getLong(rs, "primary_file_id");
    Integer directoryId = getInteger(rs, "directory_id");
    @NullableNotBlank String name = rs.getString("name");
    long version = getLongNotNull(rs, "version");


    // With no master_record_id the identifier wraps only this id. Otherwise it is built as a
    // merged-record identifier holding both this id and the master id.
    RecordIdentifier recordIdentifier = masterRecordId == null
            ? RecordIdentifier.of(id)
            : RecordIdentifier.ofMergedRecord(id, masterRecordId);
    // The fond is loaded once for each mapped row, so mapping n rows makes n fondLoader calls.
    Fond fond = fondLoader.getById(fondId);
    RecordIdFondPair recordIdFondPair = RecordIdFondPair.of(recordIdentifier, fond, name);
    Record authority = Record.ofAuthority(recordIdFondPair, kindedId, creationEventId,
            false, name, null, ObjectProperties.empty(), version);
    // ResultSet.getInt returns 0 for SQL NULL, so a row without record_status_id is looked up as
    // status id 0.
    authority.setStatus(recordStatusLoader.getById(rs.getInt("record_status_id")));
    // Only the file id is known at this point, so the cover is a StubFile carrying that id. A null
    // primary_file_id leaves the cover null.
    authority.setCover(coverFileId == null ? null : new StubFile(coverFileId));
    authority.setDirectoryId(directoryId);
    authority.setActivationEventId(activationEventId);
    authority.setDeletionEventId(deletionEventId);
    return authority;
  }
}
