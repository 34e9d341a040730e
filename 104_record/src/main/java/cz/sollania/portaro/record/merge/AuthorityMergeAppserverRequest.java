package cz.sollania.portaro.record.merge;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

import lombok.NonNull;

/**
 * Appserver request body for merging source authorities into the target authority.
 */
@JacksonXmlRootElement(localName = "sluc_aut")
public record AuthorityMergeAppserverRequest(

		@JacksonXmlElementWrapper(useWrapping = false)
		@JacksonXmlProperty(localName = "CIS_AUT")
		@NonNull
		List<@NonNull Integer> sourceAuthorityKindedIds,

		@JacksonXmlProperty(localName = "ID_AUT")
		@NonNull
		Integer targetAuthorityKindedId

) {
}
