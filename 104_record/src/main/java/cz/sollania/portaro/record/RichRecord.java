/*
 * Extends Record with a directory id, a cover file and a last update time, and offers two
 * factories that build new, unsaved records, each with a fresh random UUID.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.record.authority.RichAuthorityImpl;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.document.RichDocumentImpl;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondResolver;

import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.util.Assert;

public interface RichRecord extends Record {

    /**
     * Nová autorita podle vzorového záznamu (autority) - s vygenerovaným id, fondem a detailem vzoru.
     */
    static Record createNewByPattern(@NonNull Record pattern) {
        // Only authority patterns are accepted; for any other fond, Spring's Assert throws
        // IllegalArgumentException before anything is built.
        Assert.isTrue(pattern.getFond().isOfAuthority(), String.format("Pattern record fond %s must be of authority", pattern));
        // The new authority gets its own UUID but the pattern's fond and detail; unlike
        // createDraft, its status is left unset.
        RichAuthorityImpl authority = new RichAuthorityImpl(UUID.randomUUID(), null, pattern.getFond());
        authority.setDetail(pattern.getDetail());
        return authority;
    }

    /**
     * Nový koncept (dokument nebo autorita podle fondu) s daným detailem.
     */
    static Record createDraft(@NonNull Fond fond, @NonNull FieldContainer<Field<?, ?>> detail) {
        // The fond decides the class: a document fond gives RichDocumentImpl, and any other fond
        // gives RichAuthorityImpl.
        BasicRecord record = FondResolver.isDocumentFond(fond) ? new RichDocumentImpl(UUID.randomUUID(), null, fond) : new RichAuthorityImpl(UUID.randomUUID(), null, fond);
        // Every draft is marked DRAFT, for which RecordStatus.isForActiveRecord returns false.
        record.setStatus(RecordStatus.DRAFT);
        record.setDetail(detail);
        return record;
    }

    Integer getDirectoryId();

    void setDirectoryId(Integer directoryId);

    IdentifiedFile getCover();

    void setCover(IdentifiedFile cover);

    Instant getLastUpdateDate();

    void setLastUpdateDate(Instant lastUpdateDate);
}
