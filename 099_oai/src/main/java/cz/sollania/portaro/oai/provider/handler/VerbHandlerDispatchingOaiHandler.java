/*
 * Routes an OAI command to the handler for its verb. The handler's result is wrapped, together
 * with the command, into a common OaiPmhResponse envelope. Each verb has its own typed handler, so
 * the response type each factory method receives is checked at compile time.
 */
package cz.sollania.portaro.oai.provider.handler;

import cz.sollania.portaro.oai.model.GetRecordResponse;
import cz.sollania.portaro.oai.model.IdentifyResponse;
import cz.sollania.portaro.oai.model.ListIdentifiersResponse;
import cz.sollania.portaro.oai.model.ListMetadataFormatsResponse;
import cz.sollania.portaro.oai.model.ListRecordsResponse;
import cz.sollania.portaro.oai.model.ListSetsResponse;
import cz.sollania.portaro.oai.model.OaiPmhResponse;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * The names in ConstructorProperties must match the field order, because the generated constructor
 * takes the handlers positionally.
 */
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"identifyHandler", "listMetadataFormatsHandler", "listSetsHandler", "listIdentifiersHandler", "getRecordHandler", "listRecordsHandler"}))
public class VerbHandlerDispatchingOaiHandler implements OaiHandler {

	@NonNull
	private final VerbHandler<IdentifyResponse> identifyHandler;
	@NonNull
	private final VerbHandler<ListMetadataFormatsResponse> listMetadataFormatsHandler;
	@NonNull
	private final VerbHandler<ListSetsResponse> listSetsHandler;
	@NonNull
	private final VerbHandler<ListIdentifiersResponse> listIdentifiersHandler;
	@NonNull
	private final VerbHandler<GetRecordResponse> getRecordHandler;
	@NonNull
	private final VerbHandler<ListRecordsResponse> listRecordsHandler;


	@Override
	public OaiPmhResponse handleCommand(@NonNull OaiCommand command) {
		// The switch expression names all six enum constants and has no default. Adding a verb
		// without a matching case here fails compilation instead of silently falling through.
		return switch(command.verb()) {
			// The command goes to the handler and also to the wrapper, so the envelope can echo
			// the request.
			case IDENTIFY -> OaiPmhResponse.ofIdentify(command, identifyHandler.handle(command));
			case LIST_METADATA_FORMATS -> OaiPmhResponse.ofListMetadataFormats(command, listMetadataFormatsHandler.handle(command));
			case LIST_SETS -> OaiPmhResponse.ofListSets(command, listSetsHandler.handle(command));
			case LIST_IDENTIFIERS -> OaiPmhResponse.ofListIdentifiers(command, listIdentifiersHandler.handle(command));
			case LIST_RECORDS -> OaiPmhResponse.ofListRecords(command, listRecordsHandler.handle(command));
			case GET_RECORD -> OaiPmhResponse.ofGetRecord(command, getRecordHandler.handle(command));
		};
	}

}
