/*
 * Lists the statuses that a document or authority record can have, each with an integer id and a
 * localized label. Document statuses use ids 0 to 9, and authority statuses use 10 to 16.
 * Authority statuses also have legacy ids 0 to 6, which overlap the document ids. For that reason
 * a separate codebook converts legacy ids to statuses and a switch converts statuses back. DRAFT
 * and DELETED keep 80 and 99 in both numberings.
 */
package cz.sollania.portaro.record;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The OBJECT shape makes JSON write each status as an object of its properties, such as id and
 * text, instead of as its constant name.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@RequiredArgsConstructor
public enum RecordStatus implements LabeledIdentified<Integer> {

    /**
     * Each label pairs a message code with a native fallback text. The authority codes
     * authority.status.0 to 6 follow the legacy ids, not the enum ids.
     */
    NOT_DEFINED(0, Texts.ofMessageCodedOrNativeOrEmptyNative("document.status.0", "Nedefinován")),
    UNKNOWN_STATUS_1(1, Texts.ofMessageCodedOrNativeOrEmptyNative("document.status.1", "Chyba - Nepodporovaný status 1")),
    BACKWARD_CATALOGING(2, Texts.ofMessageCodedOrNativeOrEmptyNative("document.status.2", "Zpětná katalogizace")),
    STANDARD_DOCUMENT(3,Texts.ofMessageCodedOrNativeOrEmptyNative("document.status.3", "Standardní záznam")),
    FINISHED_CATALOGING(4, Texts.ofMessageCodedOrNativeOrEmptyNative("document.status.4","Ukončená katalogizace")),
    SENT_TO_CASLIN(5, Texts.ofMessageCodedOrNativeOrEmptyNative("document.status.5","Odesláno do CASLIN")),
    ACCEPTED_BY_CASLIN(6, Texts.ofMessageCodedOrNativeOrEmptyNative("document.status.6","Akceptováno systémem CASLIN")),
    @Deprecated EXCLUDED(9, Texts.ofMessageCodedOrNativeOrEmptyNative("document.status.9", "Vyřazeno")),

    NOT_NATIONAL_CREATED_BY_RECONS(10, Texts.ofMessageCodedOrNativeOrEmptyNative("authority.status.0", "Není národní aut., založena při reconsu")),
    PROPOSAL_FOR_FIX_IN_NATIONAL(11, Texts.ofMessageCodedOrNativeOrEmptyNative("authority.status.1", "Navržena na opravu do nár. autorit")),
    FIXED_IN_NATIONAL(12, Texts.ofMessageCodedOrNativeOrEmptyNative("authority.status.2", "Opravena v národních autoritách")),
    CUSTOM(13, Texts.ofMessageCodedOrNativeOrEmptyNative("authority.status.3", "Vlastní autorita")),
    NATIONAL(14, Texts.ofMessageCodedOrNativeOrEmptyNative("authority.status.4", "Národní autorita")),
    CUSTOM_NATIONAL(15, Texts.ofMessageCodedOrNativeOrEmptyNative("authority.status.5", "Vlastní národní autorita")),
    NATIONAL_ARTWORK(16, Texts.ofMessageCodedOrNativeOrEmptyNative("authority.status.6", "Národní autorita - dílo")),

    @Deprecated DRAFT(80, Texts.ofMessageCodedOrNativeOrEmptyNative("record.status.80", "Koncept")),
    @Deprecated DELETED(99, Texts.ofMessageCodedOrNativeOrEmptyNative("document.status.99", "Smazáno"));

    /**
     * Holds every constant, looked up by its own id; for example, 13 gives CUSTOM.
     */
    public static final Codebook<RecordStatus, Integer> CODEBOOK = new StaticCodebook<>(RecordStatus.values());

    /**
     * Translates legacy authority ids. For example, 3 gives CUSTOM (enum id 13), and 9, 80 and 99
     * give EXCLUDED, DRAFT and DELETED.
     */
    public static final Codebook<RecordStatus, Integer> LEGACY_AUTHORITY_CODEBOOK =
            new StaticCodebook<>(Map.of(
                    0, NOT_NATIONAL_CREATED_BY_RECONS,
                    1, PROPOSAL_FOR_FIX_IN_NATIONAL,
                    2, FIXED_IN_NATIONAL,
                    3, CUSTOM,
                    4, NATIONAL,
                    5, CUSTOM_NATIONAL,
                    6, NATIONAL_ARTWORK,
                    9, EXCLUDED,
                    80, DRAFT,
                    99, DELETED
            ));

    @Getter @NonNull private final Integer id;
    @Getter @NonNull private final Text text;

    /**
     * Zda status nepatří konceptu, vyřazenému ani smazanému záznamu.
     */
    public boolean isForActiveRecord() {
        // False only for DRAFT, EXCLUDED and DELETED; every other constant, NOT_DEFINED included,
        // returns true.
        return !(this == DRAFT || this == EXCLUDED || this == DELETED);
    }

    public boolean isForDeleted() {
        return this == DELETED;
    }

    @JsonIgnore
    public RecordStatus fromLegacyAuthorityStatusId(Integer legacyAuthorityStatusId) {
        // Does not depend on the constant it is called on and reads only the legacy codebook; if
        // the codebook returns null for the id, ItemNotFoundException is thrown with that id.
        return Optional.ofNullable(LEGACY_AUTHORITY_CODEBOOK.getById(legacyAuthorityStatusId))
                .orElseThrow(() -> new ItemNotFoundException(RecordStatus.class, legacyAuthorityStatusId));
    }

    @JsonIgnore
    public Integer toLegacyAuthorityStatusId() {
        Integer legacyStatusId;
        // Maps statuses back to legacy authority ids; for example, CUSTOM gives 3 and DRAFT gives
        // 80. Every document status, EXCLUDED included, reaches the default branch and throws
        // IllegalArgumentException.
        switch (this) {
            case NOT_NATIONAL_CREATED_BY_RECONS: legacyStatusId = 0; break;
            case PROPOSAL_FOR_FIX_IN_NATIONAL: legacyStatusId = 1; break;
            case FIXED_IN_NATIONAL: legacyStatusId = 2; break;
            case CUSTOM: legacyStatusId = 3; break;
            case NATIONAL: legacyStatusId = 4; break;
            case CUSTOM_NATIONAL: legacyStatusId = 5; break;
            case NATIONAL_ARTWORK: legacyStatusId = 6; break;
            case DRAFT: legacyStatusId = 80; break;
            case DELETED: legacyStatusId = 99; break;
            default: throw new IllegalArgumentException(String.format("This enum value %s is not for authority", this.name()));

        }
        return legacyStatusId;
    }
}
