/*
 * Maps one row of table hl_revi with JPA and keeps every reference as a plain id or string rather
 * than as an object, unlike Inventory. The overrides move the inherited id and name onto columns
 * id_revi and popis. Code sets values only through the full constructor. The protected empty
 * constructor exists for JPA, which needs a no-argument constructor to create instances before it
 * fills their fields.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.commons.object.BasicNamedIdentified;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import java.time.Instant;

import lombok.Getter;

@Getter
@Table(name = "hl_revi")
@Entity
@AttributeOverrides({
        // These overrides refer to the superclass attribute names, so renaming id or name there
        // would break them.
        @AttributeOverride(name = "id", column = @Column(name = "id_revi")),
        @AttributeOverride(name = "name", column = @Column(name = "popis")),
})
public class InventoryEntity extends BasicNamedIdentified<Integer> {

    // All locations of the inventory are kept together in this one string column, while Inventory
    // holds them as a list.
    @Column(name = "revi_lokace")
    private String locationIdsString;
    @Column(name = "fk_dokfond")
    private Integer fondId;
    @Column(name = "sign_pref")
    private String signaturePrefix;
    @Column(name = "sign_do")
    private String lastSignature;
    @Column(name = "status")
    private Integer inventoryStatusId;
    @Column(name = "datum")
    private Instant date;
    @Column(name = "datum_zal")
    private Instant createDate;
    @Column(name = "datum_zavr")
    private Instant closeDate;
    @Column(name = "fk_uziv_zal")
    private Integer creatorUserId;
    @Column(name = "fk_uziv_posl")
    private Integer lastEditorUserId;
    @Column(name = "vcetne_issue")
    private Boolean includeIssues;
    @Column(name = "fk_pujc")
    private Integer departmentId;
    @Column(name = "prir_od")
    private String firstAccessNumber;
    @Column(name = "prir_do")
    private String lastAccessNumber;

    // includeIssues arrives as a primitive, so an entity built here never has it null, while one
    // loaded by JPA may.
    public InventoryEntity(Integer id, String name, String locationIdsString, Integer fondId, String signaturePrefix,
                           String lastSignature, Integer inventoryStatusId, Instant date, Instant createDate, Instant closeDate,
                           Integer creatorUserId, Integer lastEditorUserId, boolean includeIssues, Integer departmentId, String firstAccessNumber, String lastAccessNumber) {
        super(id, name);
        this.locationIdsString = locationIdsString;
        this.fondId = fondId;
        this.signaturePrefix = signaturePrefix;
        this.lastSignature = lastSignature;
        this.inventoryStatusId = inventoryStatusId;
        this.date = date;
        this.createDate = createDate;
        this.closeDate = closeDate;
        this.creatorUserId = creatorUserId;
        this.lastEditorUserId = lastEditorUserId;
        this.includeIssues = includeIssues;
        this.departmentId = departmentId;
        this.firstAccessNumber = firstAccessNumber;
        this.lastAccessNumber = lastAccessNumber;
    }

    protected InventoryEntity(){
        super();
    }

}
