/*
 * JPA entity for one row of table def_cten_cisleg, holding an optional prefix of at most six
 * characters, the last number used and a digit count. Equality and hash code use only the id, so
 * two instances with the same id are equal even if their other columns differ.
 */
package cz.sollania.portaro.user.cardnumber;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.Size;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.lang.Nullable;

@Entity
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Table(name = "def_cten_cisleg")
public class CardNumberSequenceEntity implements Identified<Long> {

	@Id
	@Column(name = "id_cisleg")
	@NonNull
	@EqualsAndHashCode.Include
	Long id;

	@Column(name = "prefix")
	@Size(max = 6)
	@Nullable
	String prefix;

	/**
	 * Field is spelled lasUsedNumber, so Lombok generates getLasUsedNumber.
	 */
	@Column(name = "posl_cis")
	@NonNull
	Long lasUsedNumber;

	@Column(name = "pocet_cislic")
	@NonNull
	Integer digitsCount;
}
