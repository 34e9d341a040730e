/*
 * JPA entity for a styles table row describing how one field or subfield is displayed under a
 * style. Its composite key is style id, field number and subfield code, mirrored by
 * ViewableFieldId.
 */
package cz.sollania.portaro.record.detail.data;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Getter
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@Entity
@Table(name = "styly")
@IdClass(ViewableFieldId.class)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class ViewableFieldEntity implements Serializable {

    @Id
    @Column(name = "id_styl")
    Integer styleId;

    @Id
    @Column(name = "cis_pol")
    Integer fieldNumber;

    @Id
    @Column(name = "podpole")
    String subfieldCode;

    @Column(name = "poradi_pole")
    Integer fieldOrder;

    @Column(name = "poradi_podp")
    Integer subfieldOrder;

    @Column(name = "zpus_zobr")
    Integer displayType;

    /**
     * entryElement is a primitive boolean, so a query-by-example probe always filters on it.
     * ShowableAuthorityFieldNumberByFondLoader sets it to true to select the entry element.
     */
    @Column(name = "je_vstup")
    boolean entryElement;

}
