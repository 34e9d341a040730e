/*
 * Maps a row of the field_type table to a JPA entity that exposes getters only, with equality and
 * hash code based on id alone. JPA builds instances through the protected no-argument constructor,
 * and callers use the all-arguments constructor, whose @ConstructorProperties lets binders that
 * work by property name supply each argument.
 */
package cz.sollania.portaro.record.detail.data;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

import static lombok.AccessLevel.PROTECTED;

@Entity
@Table(name = "field_type")
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
	"id",
	"name",
	"pic",
	"format",
	"exportId",
	"notRepeatable",
	"authorityType",
	"linkedRecordFond",
	"linkedRecordEntryFieldSubfieldCode",
	"transferTypeId",
	"phraseGroupId",
	"generation"
})))
@NoArgsConstructor(access = PROTECTED)
public class FieldTypeEntity implements Identified<String> {

	@Id
	@Column(name = "id")
	@NonNull
	@EqualsAndHashCode.Include
	private String id;
	
	@Column(name = "nazev")
	private String name;
	
	@Column(name = "pic")
	private String pic;
	
	@Column(name = "format")
	@NullableNotBlank
	@Nullable
	private String format;

	@Column(name = "export_id")
	@NullableNotBlank
	@Nullable
	private String exportId;

	@Column(name = "neniopak")
	private Boolean notRepeatable;

	// Lombok @NonNull makes the generated constructor throw NullPointerException when null is
	// passed here, as it does for id.
	@Column(name = "auttyp")
	@NonNull
	private Integer authorityType;

	@Column(name = "fondext")
	private Integer linkedRecordFond;

	@Column(name = "podpext")
	private String linkedRecordEntryFieldSubfieldCode;

	@Column(name = "prenaset")
	private Integer transferTypeId;

	@Column(name = "fk_frazeskup")
	private String phraseGroupId;

	@Column(name = "generation")
	private String generation;
}
