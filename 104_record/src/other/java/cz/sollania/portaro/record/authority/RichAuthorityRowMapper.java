/*
 * Turns one authority result-set row into a lazily detailed authority. Scalar columns are copied
 * onto the record, and the fond and status are resolved through their loaders. The field detail is
 * left for the detail loader to fetch on first use.
 */
package cz.sollania.portaro.record.authority;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.file.cover.CoverFileFactory;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;
import cz.sollania.portaro.record.fond.Fond;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.jdbc.core.RowMapper;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class RichAuthorityRowMapper implements RowMapper<RichAuthority> {

    @NonNull
    ByIdLoadable<Fond, Integer> authorityFondLoader;
    @NonNull
    AllByIdsLoadable<IdentifiedFieldContainer, UUID> authorityDetailLoader;
    @NonNull
    ByIdLoadable<RecordStatus, Integer> recordStatusLoader;

    @SuppressWarnings("SqlSourceToSinkFlow")
    @Override
    public RichAuthority mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        // The UUID comes from column "id", while the integer kinded id comes from "id_aut"; both
        // go into the constructor.
        UUID uid = DbUtils.uuidNotNull(rs,"id");
        UUID activationEventId = DbUtils.uuidOrNull(rs, "activation_event_id");
        UUID deletionEventId = DbUtils.uuidOrNull(rs, "deletion_event_id");
        Integer id = DbUtils.getIntegerNotNull(rs, "id_aut");
        // ResultSet.getInt yields 0 for an SQL NULL, so a null fk_fond is looked up as fond 0.
        Fond fond = authorityFondLoader.getById(rs.getInt("fk_fond"));
        Long coverFileId = DbUtils.getLong(rs, "kinded_file_id");
        Integer directoryId = DbUtils.getInteger(rs, "kinded_directory_id");
        Instant lastUpdateDate = DbUtils.instantNotNull(rs, "kinded_datcas");
        // The fond is passed to the constructor and then set again below.
        RichAuthority authority = new RichAuthorityWithDetailLazyLoaded(uid, id, fond, authorityDetailLoader);
        authority.setFond(fond);
        authority.setName(rs.getString("kinded_name"));
        // Overwrites the constructor's default status with the one looked up by record_status_id.
        authority.setStatus(recordStatusLoader.getById(rs.getInt("record_status_id")));
        // A cover object is built only when kinded_file_id is non-null; a null column leaves the
        // cover null.
        authority.setCover(coverFileId == null ? null : CoverFileFactory.createPrimaryWithId(coverFileId));
        authority.setDirectoryId(directoryId);
        authority.setLastUpdateDate(lastUpdateDate);
        // The active and deleted flags depend only on whether the event id columns are set. For
        // example, a row with activation_event_id set and deletion_event_id null maps as active
        // and not deleted.
        authority.setActive(activationEventId != null);
        authority.setDeleted(deletionEventId != null);
        return authority;
    }

}
