/*
 * Formats document text for SIP2 responses. It builds a title identifier from the record and adds
 * issue and bundled-volume details for exemplar items. It also builds a print line from an
 * exemplar code and the record name.
 */
package cz.sollania.portaro.sip2.server.impl;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarViewFunctions;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.record.Record;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class Sip2DocumentPrinter {

	@NonNull
	private final ByIdLoadable<Volume, Integer> volumeLoader;
	
	/**
	 * Only exemplar-based items get suffixes; loan-based items return just the raw query value. An
	 * exemplar that is both an issue and a bundled volume gets both suffixes, the issue suffix
	 * first, each after one space.
	 */
	public String getTitleIdentifier(@NonNull Sip2Item sip2Item) {
		Objects.requireNonNull(sip2Item, "sip2Item is marked non-null but is null");

		Record rec = sip2Item.document();
		String titleIdentifier = rec.query("d245.[a,b,n,p,c]").getRaw();
		if (sip2Item instanceof ExemplarBasedSip2Item exemplarBasedSip2Item) {
			Exemplar exemplar = exemplarBasedSip2Item.exemplar();
			if (exemplar.isIssue()) {
				// The volume is loaded through the exemplar's volume id, and only for issues.
				Volume volume = volumeLoader.getById(exemplar.getVolumeId());
				titleIdentifier += " " + ExemplarViewFunctions.exemplarIssueInfo(exemplar, volume);
			}
			if (exemplar.isBundledVolume()) {
				titleIdentifier += " " + ExemplarViewFunctions.exemplarBundledVolumeInfo(exemplar);
			}
		}
		return titleIdentifier;
	}
	
	/**
	 * The exemplar code comes first, so code 123 and name Title give "123 Title".
	 */
	public String getDocumentAndExemplarPrintLine(Record rec, String exemplarCode) {
		return "%s %s".formatted(exemplarCode, rec.getName());
	}
	
}
