/*
 * Maps a row of the styly table to a getter-only JPA entity whose primary key combines styleId,
 * fieldNumber and subfieldCode, declared through the ViewableFieldId id class. The other four
 * columns are plain values with no constraints declared here.
 */
package cz.sollania.portaro.record.detail.data;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

import java.beans.ConstructorProperties;
import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

import static lombok.AccessLevel.PROTECTED;

@Entity
@Table(name = "styly")
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
	"styleId",
	"fieldNumber",
	"subfieldCode",
	"fieldOrder",
	"subfieldOrder",
	"displayType",
	"forceSearchSubject"
})))
@NoArgsConstructor(access = PROTECTED)
@IdClass(ViewableFieldId.class)
public class ViewableFieldEntity implements Serializable {
	@Id
	@Column(name = "id_styl")
	@EqualsAndHashCode.Include
	private Integer styleId;
	
	@Id
	@Column(name = "cis_pol")
	@EqualsAndHashCode.Include
	private Integer fieldNumber;
	
	@Id
	@Column(name = "podpole")
	private String subfieldCode;
	
	@Column(name = "poradi_pole")
	private Integer fieldOrder;
	
	@Column(name = "poradi_podp")
	private Integer subfieldOrder;
	
	@Column(name = "zpus_zobr")
	private Integer displayType;
	
	@Column(name = "force_search_subject")
	private String forceSearchSubject;
}
