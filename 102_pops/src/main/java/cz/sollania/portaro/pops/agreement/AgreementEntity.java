/*
 * Maps one row of the pops_potvrzeni table to a JPA entity. Lombok supplies getters and a
 * no-argument constructor for JPA, and no setters are generated, so values come only from the full
 * constructor or from loading. AgreementFromEntityConverter reads the type and file-id columns to
 * decide which domain Agreement to build.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.commons.object.BasicIdentified;

import jakarta.annotation.Nullable;
import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import java.time.Instant;

import lombok.NonNull;

import org.hibernate.annotations.ColumnTransformer;

@Entity
@AttributeOverrides({
        // The id field inherited from BasicIdentified is stored in the id_potvrzeni column rather
        // than a column named id.
        @AttributeOverride(name = "id", column = @Column(name = "id_potvrzeni"))
})
@lombok.Getter
@lombok.NoArgsConstructor
/*
    Dodací smlouvy nevytváříme dopředu.
    Entita dodací smlouvy je vytvořena ve chvíli, kdy dochází ke "změně stavu smlouvy".
 */
@Table(name = "pops_potvrzeni")
public class AgreementEntity extends BasicIdentified<String> {

    // The UUID is kept as text (written cast to the uuid column) and parsed back with
    // StringToUuidConverter, so the value must be a valid UUID string.
    @Column(name = "supplier_record_id")
    @ColumnTransformer(write = "cast(? as uuid)")
    @NonNull
    private String supplierRecordId;

    @Column(name = "fk_rizeni")
    @NonNull
    private Integer tenderId;

    @Column(name = "create_date")
    @NonNull
    private Instant createDate;

    // Stays null until the agreement is confirmed; the converter passes it unchanged to the domain
    // object.
    @Column(name = "confirm_date")
    @Nullable
    private Instant confirmDate;

    @Column(name = "delete_date")
    @Nullable
    private Instant deleteDate;

    // The converter recognises only "button" and "file-signing"; a row with any other value
    // converts to null.
    @Column(name = "type")
    @NonNull
    private String type;

    // Id of the original (unsigned) file; the converter turns it into a loaded file.
    @Column(name = "fk_fulltext_agreement")
    @Nullable
    private Long fulltextAgreementId;

    // Id of the uploaded signed file, null until a signed file exists.
    @Column(name = "fk_fulltext_signed_agreement")
    @Nullable
    private Long fulltextSignedAgreementId;

    public AgreementEntity(
            @NonNull String id,
            @NonNull String supplierRecordId,
            @NonNull Integer tenderId,
            @NonNull Instant createDate,
            @Nullable Instant confirmDate,
            @Nullable Instant deleteDate,
            @NonNull String type,
            @Nullable Long fulltextAgreementId,
            @Nullable Long fulltextSignedAgreementId
    ) {
        // The string id is supplied by the caller; this constructor does not generate one.
        super(id);
        this.supplierRecordId = supplierRecordId;
        this.tenderId = tenderId;
        this.createDate = createDate;
        this.confirmDate = confirmDate;
        this.deleteDate = deleteDate;
        this.type = type;
        this.fulltextAgreementId = fulltextAgreementId;
        this.fulltextSignedAgreementId = fulltextSignedAgreementId;
    }

}
