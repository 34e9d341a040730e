/*
 * Shared JPA column mapping for field type definitions, inherited by the document and authority
 * field type entities, each of which adds its own table and id column. Only getters are generated
 * and the no-arg constructor is protected, so instances are meant to come from JPA loads rather
 * than application code.
 */
package cz.sollania.portaro.record.detail.data;

import cz.sollania.portaro.commons.object.BasicIdentified;

import jakarta.persistence.Column;
import jakarta.persistence.MappedSuperclass;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

@MappedSuperclass
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class FieldTypeEntity extends BasicIdentified<Long> {

    @Column(name = "cis_pol")
    @Getter
    private Integer fieldNumber;
    @Column(name = "podpole")
    @Getter
    private String subfieldCode;
    @Column(name = "nazev")
    @Getter
    private String name;
    @Column(name = "pic")
    @Getter
    private String pic;
    @Column(name = "cis_tag")
    @Getter
    private Integer exportFieldNumber;
    @Column(name = "pod_tag")
    @Getter
    private String exportSubfieldCode;
    /**
     * The Boolean and Integer columns are boxed, so each of them can come back null when the
     * database value is NULL.
     */
    @Column(name = "neniopak")
    @Getter
    private Boolean notRepeatable;
    @Column(name = "auttyp")
    @Getter
    private Integer authorityType;
    @Column(name = "podpext")
    @Getter
    private String relatedAuthoritySubfieldCode;
    @Column(name = "fondext")
    @Getter
    private Integer relatedAuthorityFond;
    @Column(name = "prenaset")
    @Getter
    private Integer transferTypeId;
    /**
     * The phrase group id is mapped as a plain string column, not as a JPA relation.
     */
    @Column(name = "fk_frazeskup")
    @Getter
    private String phraseGroupId;

}
