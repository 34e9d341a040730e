/*
 * Finished action response that carries the completion text together with the per-item fetch
 * results gathered for a single subject.
 */
package cz.sollania.portaro.ext.synchronizer.fetch;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.conversation.FinishedActionResponse;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;

public class FinishedSingleSubjectFetchResponse extends FinishedActionResponse {

	@NonNull
	@Getter private final List<ItemFetchResultResponse> items;

	public FinishedSingleSubjectFetchResponse(@NonNull Text finishedText, @NonNull List<ItemFetchResultResponse> items) {
		super(finishedText);
		this.items = items;
		// Sets the response type tag to the user-fetch value rather than to this class's own name.
		withResponseType("FinishedUserFetchResponse");
	}

}
