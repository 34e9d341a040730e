/*
 * Lists three subjects (origin, value and target), each identified by a lowercase string id.
 * CODEBOOK resolves a constant from its id, and @JsonFormat makes Jackson write each constant as
 * an object holding that id.
 */
package cz.sollania.portaro.record.edit;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum FieldForceSearchSubject implements Identified<String> {

	ORIGIN("origin"), VALUE("value"), TARGET("target");

	public static final Codebook<FieldForceSearchSubject, String> CODEBOOK = StaticCodebook.ofIdentified(FieldForceSearchSubject.values());

	@NonNull
	private final String id;

}
