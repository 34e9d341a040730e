/*
 * Serves as a composite key made of three columns: style id, field number and subfield code.
 * Equality and hash code cover all three parts.
 */
package cz.sollania.portaro.record.detail.data;

import jakarta.persistence.Column;

import java.io.Serializable;
import java.util.Objects;

public class ViewableFieldId implements Serializable {

	@Column(name = "id_styl")
	private Integer styleId;

	@Column(name = "cis_pol")
	private Integer fieldNumber;

	@Column(name = "podpole")
	private String subfieldCode;

	/**
	 * The no-argument constructor is kept alongside the full one, as JPA needs it when it builds
	 * the key reflectively.
	 */
	public ViewableFieldId() {
	}

	public ViewableFieldId(Integer styleId, Integer fieldNumber, String subfieldCode) {
		this.styleId = styleId;
		this.fieldNumber = fieldNumber;
		this.subfieldCode = subfieldCode;
	}

	public Integer getStyleId() {
		return styleId;
	}

	public Integer getFieldNumber() {
		return fieldNumber;
	}

	public String getSubfieldCode() {
		return subfieldCode;
	}

	/**
	 * Each part is compared with Objects.equals, so two ids that both have a null subfield code
	 * are still equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if(o instanceof  ViewableFieldId that) {
			return Objects.equals(getStyleId(),that.getStyleId())
					&& Objects.equals(getFieldNumber(),that.getFieldNumber())
					&& Objects.equals(getSubfieldCode(),that.getSubfieldCode());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(getStyleId(), getFieldNumber(), getSubfieldCode());
	}

}
