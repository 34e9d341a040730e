/*
 * Maps the kat1_5 row for JPA reads, such as the greatest order that ExemplarEntityRepository
 * queries. The fields have getters and no setters, and the column names come from the
 * ExemplarRowMapper constants that AppserverExemplarSaver also writes through the appserver.
 */
package cz.sollania.portaro.exemplar.edit;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

import static cz.sollania.portaro.exemplar.ExemplarRowMapper.*;

/**
 * Row of table kat1_5 (exemplar); codebook values are kept as their ids. Issue and binding data
 * are in IssueEntity and BindingEntity.
 */
@Entity
@Table(name = TABLE)
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class ExemplarEntity implements Identified<Integer> {

    /**
     * The ID_EX value that the appserver generates on insert; it is required, so an entity always
     * stands for a stored row.
     */
    @Id
    @Column(name = ID_EX)
    @NonNull
    Integer id;

    @Column(name = FK_ZAZ)
    @Nullable
    Integer documentId;

    @Column(name = RECORD_ID)
    @Nullable
    UUID recordId;

    @Column(name = FK_PUJC)
    @Nullable
    Integer departmentId;

    @Column(name = POZNAMKA)
    @Nullable
    String note;

    @Column(name = INTERNI_POZNAMKA)
    @Nullable
    String internalNote;

    /**
     * Position among the record's exemplars. ExemplarNextOrderByRecordIdProvider takes the maximum
     * over recordId and adds one, and max skips rows whose order is null.
     */
    @Column(name = PORADI)
    @Nullable
    Integer order;

    @Column(name = FK_DOKFOND)
    @Nullable
    Integer fondId;

    @Column(name = FK_LOKACE)
    @Nullable
    Integer locationId;

    @Column(name = FK_STATUS)
    @Nullable
    Integer statusId;

    /**
     * Unlike the numeric fond, location and status ids, the loan category, thematic group,
     * acquisition way, account and custom value ids are strings.
     */
    @Column(name = FK_VYPKAT)
    @Nullable
    String loanCategoryId;

    @Column(name = FK_TEMSKUP)
    @Nullable
    String thematicGroupId;

    @Column(name = FK_ZPNAB)
    @Nullable
    String acquisitionWayId;

    @Column(name = FK_UCTU)
    @Nullable
    String accountId;

    @Column(name = POMOCNE)
    @Nullable
    String customValueId;

    @Column(name = TYP_CISLA)
    @Nullable
    Integer typeId;

    @Column(name = PRIR_CISLO)
    @Nullable
    String accessNumber;

    @Column(name = SIGNATURA)
    @Nullable
    String signature;

    @Column(name = BAR_COD)
    @Nullable
    String barCode;

    /**
     * Amount only; the currency id is in MENA, and the saver writes both as null when the exemplar
     * has no price.
     */
    @Column(name = CENA)
    @Nullable
    BigDecimal price;

    @Column(name = MENA)
    @Nullable
    String currencyId;

    @Column(name = POCET_KS)
    @Nullable
    Integer quantity;

    @Column(name = FK_VOLUME)
    @Nullable
    Integer volumeId;

    /**
     * The saver never writes this column because the discard and its restoration set it; this
     * entity only exposes it for reading.
     */
    @Column(name = FK_UBYTEK)
    @Nullable
    Long discardionId;

    @Column(name = DATUM)
    @Nullable
    Instant creationDate;

    @Column(name = DATCAS)
    @Nullable
    Instant lastModificationDate;

    @Column(name = ROK_PRIR)
    @Nullable
    Integer acquisitionYear;

    @Column(name = CIS_FAK)
    @Nullable
    String invoiceNumber;

    @Column(name = FK_POLFAK)
    @Nullable
    Integer invoiceItem;

    @Column(name = UZIVATEL)
    @Nullable
    String owner;

    @Column(name = DODAVATEL)
    @Nullable
    String supplier;

    @Column(name = PRILOHY)
    @Nullable
    String attachments;

}
