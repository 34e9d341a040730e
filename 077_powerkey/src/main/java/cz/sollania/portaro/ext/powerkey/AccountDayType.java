/*
 * Enumerates the day categories an account entry can be restricted to, each identified by a
 * one-letter code and a label, with CODEBOOK built from all five constants keyed on that code.
 */
package cz.sollania.portaro.ext.powerkey;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum AccountDayType implements Identified<String>
{
	WORK_DAY("P", "Pracovní den"),
	SATURDAY("S", "Sobota"),
	SUNDAY("N", "Neděle"),
	HOLIDAY("V", "Svátek"),
	WHENEVER("C", "Cokoliv"),
	;

	public static final Codebook<AccountDayType, String> CODEBOOK = StaticCodebook.ofIdentified(values());

	@NonNull private final String id;
	@NonNull private final String desc;
}
