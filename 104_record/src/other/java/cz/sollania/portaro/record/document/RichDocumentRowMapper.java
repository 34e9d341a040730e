/*
 * Turns one result-set row into a RichDocumentImpl. Fond and status ids are resolved through
 * injected loaders, and the foreign-occurrences setting is read from a provider for each row.
 * Plain columns go through the document's setters, and the cover file is built from
 * kinded_file_id. The active and deleted flags depend only on whether the activation and deletion
 * event ids are present.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.file.cover.CoverFileFactory;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.isbn.Isbn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;

import static cz.sollania.portaro.database.DbUtils.getInteger;
import static cz.sollania.portaro.database.DbUtils.getIntegerNotNull;
import static cz.sollania.portaro.database.DbUtils.instantNotNull;
import static cz.sollania.portaro.database.DbUtils.uuidNotNull;
import static cz.sollania.portaro.database.DbUtils.uuidOrNull;

@RequiredArgsConstructor
public class RichDocumentRowMapper implements RowMapper<RichDocument> {

  @NonNull private final ByIdLoadable<Fond, Integer> documentFondLoader;
  @NonNull private final ByIdLoadable<RecordStatus, Integer> recordStatusLoader;
  @NonNull private final Provider<Boolean> foreignOccurrencesEnabled;

  @Override
  public RichDocument mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
    UUID id = uuidNotNull(rs, "id");
    UUID activationEventId = uuidOrNull(rs, "activation_event_id");
    UUID deletionEventId = uuidOrNull(rs, "deletion_event_id");
    Integer kindedId = getIntegerNotNull(rs, "id_zaz");
    // ResultSet.getInt yields 0 for SQL NULL, so a missing fk_fond is looked up as fond 0. The
    // same holds for record_status_id and rok_od, whose year becomes 0.
    Fond fond = documentFondLoader.getById(rs.getInt("fk_fond"));
    RichDocument d = new RichDocumentImpl(id, kindedId, fond);
    d.setName(rs.getString("kinded_name"));
    // Author and publisher pass through setters that apply StringUtil.notBlankTrimmedString before
    // storing.
    d.setAuthor(rs.getString("autor"));
    // Wrapped even when the column is null or invalid. RichDocumentImpl.getIsbn then falls back to
    // field data.
    d.setIsbn(new Isbn(rs.getString("isbn")));
    d.setPublisher(rs.getString("nakl"));
    d.setPublicationYear(rs.getInt("rok_od"));
    d.setStatus(recordStatusLoader.getById(rs.getInt("record_status_id")));
    Long coverFileId = DbUtils.getLong(rs, "kinded_file_id");
    // No cover is set when kinded_file_id is NULL. Otherwise a primary cover file with that id is
    // created.
    d.setCover(coverFileId == null ? null : CoverFileFactory.createPrimaryWithId(coverFileId));
    d.setWithForeignOccurrences(foreignOccurrencesEnabled.get());
    d.setDirectoryId(getInteger(rs, "kinded_directory_id"));
    d.setLastUpdateDate(instantNotNull(rs, "kinded_datcas"));
    // A row counts as active when it has an activation event id and as deleted when it has a
    // deletion event id. Both flags can be true at once.
    d.setActive(activationEventId != null);
    d.setDeleted(deletionEventId != null);
    return d;
  }
}
