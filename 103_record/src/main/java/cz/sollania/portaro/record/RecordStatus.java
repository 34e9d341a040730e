/*
 * Enumerates the lifecycle statuses of catalog records, each with a numeric id and a localized
 * label. It also provides codebooks for lookup, an ordering between statuses and the allowed next
 * statuses. Document statuses are ordered by their id and authority statuses by their legacy
 * number 0 to 6, while DRAFT sits below all at -1. This lets callers such as an edit-lock check
 * mix both families on one scale. Jackson writes each value as an object built from its getters
 * rather than its name, which is why the helper methods carry @JsonIgnore.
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

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@RequiredArgsConstructor
public enum RecordStatus implements LabeledIdentified<Integer> {
    
    NOT_DEFINED(0, Texts.ofMessageCodedOrNativeOrEmptyNative("document.status.0", "Nedefinován")),
    UNKNOWN_STATUS_1(1, Texts.ofMessageCodedOrNativeOrEmptyNative("document.status.1", "Chyba - Nepodporovaný status 1")),
    BACKWARD_CATALOGING(2, Texts.ofMessageCodedOrNativeOrEmptyNative("document.status.2", "Zpětná katalogizace")),
    STANDARD_DOCUMENT(3, Texts.ofMessageCodedOrNativeOrEmptyNative("document.status.3", "Standardní záznam")),
    FINISHED_CATALOGING(4, Texts.ofMessageCodedOrNativeOrEmptyNative("document.status.4", "Ukončená katalogizace")),
    SENT_TO_CASLIN(5, Texts.ofMessageCodedOrNativeOrEmptyNative("document.status.5", "Odesláno do CASLIN")),
    ACCEPTED_BY_CASLIN(6, Texts.ofMessageCodedOrNativeOrEmptyNative("document.status.6", "Akceptováno systémem CASLIN")),
    @Deprecated EXCLUDED(9, Texts.ofMessageCoded("record.status.Discarded")),

    // AUTHORITY RECORD STATUSES START
    NOT_NATIONAL_CREATED_BY_RECONS(10, Texts.ofMessageCodedOrNativeOrEmptyNative("authority.status.0", "Není národní aut., založena při reconsu")),
    PROPOSAL_FOR_FIX_IN_NATIONAL(11, Texts.ofMessageCodedOrNativeOrEmptyNative("authority.status.1", "Navržena na opravu do nár. autorit")),
    FIXED_IN_NATIONAL(12, Texts.ofMessageCodedOrNativeOrEmptyNative("authority.status.2", "Opravena v národních autoritách")),
    CUSTOM(13, Texts.ofMessageCodedOrNativeOrEmptyNative("authority.status.3", "Vlastní autorita")),
    NATIONAL(14, Texts.ofMessageCodedOrNativeOrEmptyNative("authority.status.4", "Národní autorita")),
    CUSTOM_NATIONAL(15, Texts.ofMessageCodedOrNativeOrEmptyNative("authority.status.5", "Vlastní národní autorita")),
    NATIONAL_ARTWORK(16, Texts.ofMessageCodedOrNativeOrEmptyNative("authority.status.6", "Národní autorita - dílo")),
    // AUTHORITY RECORD STATUSES END

    @Deprecated DRAFT(80, Texts.ofMessageCoded("record.status.Draft")),
    @Deprecated DELETED(99, Texts.ofMessageCoded("record.status.Deleted")),

    ;
    
    /**
     * Id of FINISHED_CATALOGING, used as the OpenAPI example where a status is sent as its integer
     * id.
     */
    public static final String SCHEMA_EXAMPLE_ID = "4";

    /**
     * These statuses are left out of NOT_DEPRECATED_CODEBOOK, but they still resolve through
     * CODEBOOK.
     */
    public static final Set<RecordStatus> DEPRECATED_STATUSES = Set.of(
            EXCLUDED,
            DRAFT,
            DELETED
    );

    /**
     * Looks statuses up by their own id, 0 to 99, including the deprecated ones.
     */
    public static final Codebook<RecordStatus, Integer> CODEBOOK = StaticCodebook.ofIdentified(RecordStatus.values());

    public static final Codebook<RecordStatus, Integer> NOT_DEPRECATED_CODEBOOK = StaticCodebook.ofIdentified(
            Arrays.stream(RecordStatus.values())
                    .filter(s -> !DEPRECATED_STATUSES.contains(s))
                    .toArray(RecordStatus[]::new)
    );

    /**
     * Maps the older authority numbering, where authority statuses ran 0 to 6, onto the current
     * values. fromLegacyAuthorityStatusId reads this map, and toLegacyAuthorityStatusId reverses
     * it for the statuses it lists.
     */
    public static final Codebook<RecordStatus, Integer> LEGACY_AUTHORITY_CODEBOOK = StaticCodebook.ofIdentified(
            Map.of(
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
            )
    );

    @Getter @NonNull private final Integer id;
    @Getter @NonNull private final Text text;

    /**
     * Plain negation of isSameOrHigherThan, so it uses the same level scale; for example, DRAFT
     * (-1) is lower than NOT_DEFINED (0).
     */
    @JsonIgnore public boolean isLowerThan(RecordStatus another) {
        return !isSameOrHigherThan(another);
    }

    /**
     * Compares getComparableLevel values, which puts authority and document statuses on one scale.
     * CUSTOM has level 3 and STANDARD_DOCUMENT has level 3, so CUSTOM counts as same or higher.
     */
    @JsonIgnore public boolean isSameOrHigherThan(RecordStatus another) {
        Integer myComparableLevel = this.getComparableLevel();
        Integer anotherComparableLevel = another.getComparableLevel();
        if (myComparableLevel == null || anotherComparableLevel == null) {
            return false;
        }
        return myComparableLevel >= anotherComparableLevel;
    }

    /**
     * Strict form of the same comparison: FINISHED_CATALOGING (4) is higher than STANDARD_DOCUMENT
     * (3) but not higher than NATIONAL (4).
     */
    public boolean isHigherThan(RecordStatus another) {
        Integer myComparableLevel = this.getComparableLevel();
        Integer anotherComparableLevel = another.getComparableLevel();
        if (myComparableLevel == null || anotherComparableLevel == null) {
            return false;
        }
        return myComparableLevel > anotherComparableLevel;
    }

    /**
     * id for document status; for authority status id for old legacy status model!
     */
    @JsonIgnore public Integer getComparableLevel() {
        // DRAFT is checked first so that it gets -1 instead of 80, placing it below every other
        // status.
        if (this.equals(DRAFT)) {
            return -1;
        }
        // Authority statuses use their legacy number 0 to 6, not their id 10 to 16.
        if (this.isAuthority()) {
            return toLegacyAuthorityStatusId();
        }
        if (this.isDocument()) {
            // Every other value, including EXCLUDED (9) and DELETED (99), uses its own id.
            return getId();
        }
        return null;
    }

    @JsonIgnore private boolean isAuthority() {
        return switch (this) {
            case NOT_NATIONAL_CREATED_BY_RECONS,
                    PROPOSAL_FOR_FIX_IN_NATIONAL,
                    FIXED_IN_NATIONAL,
                    CUSTOM,
                    NATIONAL,
                    CUSTOM_NATIONAL,
                    NATIONAL_ARTWORK -> true;
            default -> false;
        };
    }

    @JsonIgnore private boolean isDocument() {
        return !isAuthority();
    }

    /**
     * Throws ItemNotFoundException when the legacy codebook lookup yields null.
     */
    @JsonIgnore public static RecordStatus fromLegacyAuthorityStatusId(Integer legacyAuthorityStatusId) {
        return Optional.ofNullable(LEGACY_AUTHORITY_CODEBOOK.getById(legacyAuthorityStatusId))
                .orElseThrow(() -> new ItemNotFoundException(RecordStatus.class, legacyAuthorityStatusId));
    }

    /**
     * Reverses the legacy mapping for the authority statuses, DRAFT and DELETED. Any other value,
     * including EXCLUDED and every document status, throws IllegalArgumentException.
     * getComparableLevel calls this only for authority statuses, so it does not throw there.
     */
    @JsonIgnore public Integer toLegacyAuthorityStatusId() {
        return switch (this) {
            case NOT_NATIONAL_CREATED_BY_RECONS -> 0;
            case PROPOSAL_FOR_FIX_IN_NATIONAL -> 1;
            case FIXED_IN_NATIONAL -> 2;
            case CUSTOM -> 3;
            case NATIONAL -> 4;
            case CUSTOM_NATIONAL -> 5;
            case NATIONAL_ARTWORK -> 6;
            case DRAFT -> 80;
            case DELETED -> 99;
            default -> throw new IllegalArgumentException(String.format("This enum value %s is not for authority", this.name()));
        };
    }

    /**
     * The authority flag comes from the caller rather than from isAuthority, so the branch follows
     * the record's type. publishingDocumentStatus is the target for an undefined or draft
     * document.
     */
    @JsonIgnore public List<RecordStatus> nextStates(boolean authority, RecordStatus publishingDocumentStatus) {
        if (authority) {
            return switch (this) {
                // For authority records, only DRAFT has a successor, which is NATIONAL.
                case DRAFT -> List.of(NATIONAL);
                default -> List.of();
            };
        } else {
            return switch (this) {
                case NOT_DEFINED, UNKNOWN_STATUS_1, DRAFT -> List.of(publishingDocumentStatus);
                case STANDARD_DOCUMENT -> List.of(FINISHED_CATALOGING);
                // A finished record can be reopened to standard or sent on to CASLIN.
                case FINISHED_CATALOGING -> List.of(STANDARD_DOCUMENT, SENT_TO_CASLIN);
                case SENT_TO_CASLIN -> List.of(ACCEPTED_BY_CASLIN);
                case ACCEPTED_BY_CASLIN -> List.of();
                default -> List.of();
            };
        }
    }

}
