/*
 * Turns one row of a document query into a Record. It reads identity, event IDs, fond, cover file,
 * directory and catalogue columns, then builds the identifier and the generated properties. After
 * the record is created it sets the status and the remaining optional values. Fond and status are
 * looked up through the injected loaders for every row mapped.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.file.StubFile;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordIdentifier;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.fond.Fond;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.jdbc.core.RowMapper;

import static cz.sollania.portaro.database.DbUtils.uuidNotNull;
import static cz.sollania.portaro.record.prop.RecordPropertiesGenerators.createForDocumentByExplicit;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class RichDocumentRowMapper implements RowMapper<Record> {

    /**
     * Resolves the fk_fond column of each row.
     */
    @NonNull ByIdLoadable<Fond, Integer> fondLoader;

    /**
     * Resolves the record_status_id column of each row.
     */
    @NonNull ByIdLoadable<RecordStatus, Integer> recordStatusLoader;

    @Override
    public Record mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        final UUID id = uuidNotNull(rs, "id");
        final UUID masterRecordId = DbUtils.uuidOrNull(rs, "master_record_id");
        final UUID creationEventId = uuidNotNull(rs, "creation_event_id");
        final UUID activationEventId = DbUtils.uuidOrNull(rs, "activation_event_id");
        final UUID deletionEventId = DbUtils.uuidOrNull(rs, "deletion_event_id");
        final Integer kindedId = DbUtils.getIntegerNotNull(rs, "id_zaz");
        final Integer fondId = DbUtils.getIntegerNotNull(rs, "fk_fond");
        final Long coverFileId = DbUtils.getLong(rs, "primary_file_id");
        // The cover file ID and the directory ID may be null, while the IDs read above them are
        // required.
        final Integer directoryId = DbUtils.getInteger(rs, "directory_id");

        @NullableNotBlank
        String name = rs.getString("name");
        // Author, ISBN and publisher go through notBlankTrimmedString, while name is used exactly
        // as read.
        String authorString = StringUtil.notBlankTrimmedString(rs.getString("autor"));
        String isxnString = StringUtil.notBlankTrimmedString(rs.getString("isbn"));
        String publisherString = StringUtil.notBlankTrimmedString(rs.getString("nakl"));
        Integer publicationStartYear = DbUtils.getInteger(rs, "rok_od");

        long version = DbUtils.getLongNotNull(rs, "version");

        // A non-null master_record_id marks a merged record, so the identifier carries both its
        // own ID and the master's. Otherwise only the row's own ID is used.
        final RecordIdentifier recordIdentifier = masterRecordId == null ? RecordIdentifier.of(id) : RecordIdentifier.ofMergedRecord(id, masterRecordId);
        final Fond fond = fondLoader.getById(fondId);
        // The same name feeds the ID-fond pair, the record itself and its generated properties.
        final RecordIdFondPair recordIdFondPair = RecordIdFondPair.of(recordIdentifier, fond, name);
        final Record record = Record.ofDocument(
                recordIdFondPair,
                kindedId,
                creationEventId,
                false,
                name,
                null,
                createForDocumentByExplicit(
                        name,
                        authorString,
                        isxnString,
                        publisherString,
                        publicationStartYear
                ),
                version
        );
        // rs.getInt returns 0 for SQL NULL, so a row without a status is looked up as status ID 0.
        record.setStatus(recordStatusLoader.getById(rs.getInt("record_status_id")));

        // Only the file ID is kept, wrapped in a StubFile. A null primary_file_id leaves the
        // record without a cover.
        record.setCover(coverFileId == null ? null : new StubFile(coverFileId));
        record.setDirectoryId(directoryId);
        record.setActivationEventId(activationEventId);
        record.setDeletionEventId(deletionEventId);
        return record;
    }

}
