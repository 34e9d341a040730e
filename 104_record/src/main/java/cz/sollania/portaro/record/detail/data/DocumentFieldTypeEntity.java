/*
 * JPA entity for document field types in table fdef, reusing FieldTypeEntity's columns with the id
 * column id_fdef.
 */
package cz.sollania.portaro.record.detail.data;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

@Entity
@Table(name = "fdef")
@AttributeOverride(name = "id", column = @Column(name = "id_fdef"))
public class DocumentFieldTypeEntity extends FieldTypeEntity {
}
