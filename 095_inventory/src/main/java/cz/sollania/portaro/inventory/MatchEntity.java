/*
 * Maps one row of table pol_revi with JPA and is the stored form of a Match. In it the
 * inventories, record, exemplar and state are integer ids, and the location, loan category,
 * thematic group, exemplar status and custom value are id strings. Lombok builds equality and the
 * hash code from id alone. The public constructor rejects null for every field except barCode,
 * signature, accessNumber and customValueIdString. ConstructorProperties names its parameters so
 * frameworks can bind them by property name.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.beans.ConstructorProperties;
import java.util.Objects;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.lang.Nullable;

@Getter
@FieldDefaults(level = AccessLevel.PRIVATE)
@EqualsAndHashCode(of = "id")
@Table(name = "pol_revi")
@Entity
public class MatchEntity implements Identified<UUID> {

    /**
     * The primary key has no generation strategy, so the caller must supply the UUID before
     * saving.
     */
    @Id
    @Column(name = "id")
    @NonNull
    private UUID id;
    @Column(name = "fk_revi")
    @NonNull
    private Integer inventoryId;
    /**
     * Required by the constructor, so every match built that way refers to some previous inventory
     * id.
     */
    @Column(name = "posl_revi")
    @NonNull
    private Integer previousInventoryId;
    @Column(name = "cis_zaz")
    @NonNull
    private Integer documentId;
    @Column(name = "cis_ex")
    @NonNull
    private Integer exemplarId;
    @Column(name = "stav_revi")
    @NonNull
    private Integer matchStateId;
    @Column(name = "bar_cod")
    @Nullable
    private String barCode;
    @Column(name = "signatura")
    @Nullable
    private String signature;
    @Column(name = "prir_cislo")
    @Nullable
    private String accessNumber;
    /**
     * Kept as a string, not as an integer like the inventory, record and exemplar ids.
     */
    @Column(name = "cis_lokace")
    @NonNull
    private String locationIdString;
    @Column(name = "cis_vypkat")
    @NonNull
    private String loanCategoryIdString;
    @Column(name = "cis_temskup")
    @NonNull
    private String thematicGroupIdString;
    @Column(name = "cis_status")
    @NonNull
    private String exemplarStatusIdString;
    @Column(name = "stav_znak")
    @Nullable
    private String customValueIdString;
    @Column(name = "rozdil")
    @NonNull
    private Integer chunksDelta;

    /**
     * Used by JPA. It leaves all fields null, and the NonNull marks on the fields check nothing
     * here because Lombok generates no setter or constructor for them.
     */
    protected MatchEntity() {
        super();
    }

    /**
     * The names are matched to the parameters by position, so they must stay in the same order as
     * the parameters.
     */
    @ConstructorProperties({"id", "inventoryId", "previousInventoryId", "documentId", "exemplarId", "matchStateId",
            "barCode", "signature", "accessNumber", "locationIdString", "loanCategoryIdString", "thematicGroupIdString",
            "exemplarStatusIdString", "customValueIdString", "chunksDelta"})
    public MatchEntity(@NonNull final UUID id, @NonNull final Integer inventoryId, @NonNull final Integer previousInventoryId, @NonNull final Integer documentId, @NonNull final Integer exemplarId,
                       @NonNull final Integer matchStateId, @Nullable final String barCode, @Nullable final String signature, @Nullable final String accessNumber,
                       @NonNull final String locationIdString, @NonNull final String loanCategoryIdString, @NonNull final String thematicGroupIdString, @NonNull final String exemplarStatusIdString,
                       @Nullable final String customValueIdString, @NonNull final Integer chunksDelta) {
        // Throws NullPointerException at the first missing required value, in field order, before
        // any later field is set.
        this.id = Objects.requireNonNull(id);
        this.inventoryId = Objects.requireNonNull(inventoryId);
        this.previousInventoryId = Objects.requireNonNull(previousInventoryId);
        this.documentId = Objects.requireNonNull(documentId);
        this.exemplarId = Objects.requireNonNull(exemplarId);
        this.matchStateId = Objects.requireNonNull(matchStateId);
        this.barCode = barCode;
        this.signature = signature;
        this.accessNumber = accessNumber;
        this.locationIdString = Objects.requireNonNull(locationIdString);
        this.loanCategoryIdString = Objects.requireNonNull(loanCategoryIdString);
        this.thematicGroupIdString = Objects.requireNonNull(thematicGroupIdString);
        this.exemplarStatusIdString = Objects.requireNonNull(exemplarStatusIdString);
        this.customValueIdString = customValueIdString;
        this.chunksDelta = Objects.requireNonNull(chunksDelta);
    }

}
