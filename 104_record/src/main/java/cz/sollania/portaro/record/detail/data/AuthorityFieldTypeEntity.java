/*
 * JPA entity for authority field types in table fdefaut, inheriting every FieldTypeEntity column
 * and mapping the id to id_fdefaut.
 */
package cz.sollania.portaro.record.detail.data;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

@Entity
@Table(name = "fdefaut")
@AttributeOverride(name = "id", column = @Column(name = "id_fdefaut"))
public class AuthorityFieldTypeEntity extends FieldTypeEntity {
}
