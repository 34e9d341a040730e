/*
 * Merges authorities by posting one XML request to the appserver path "/sluc_aut" that lists the
 * source kinded ids and the target kinded id. The response body is ignored, and appserver errors
 * go to a handler that looks up the error code in the error-handler map.
 */
package cz.sollania.portaro.record.merge;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.handler.ConcreteErrorHandler;
import cz.sollania.portaro.appserver.handler.HandlerFindingOrChainingAppserverErrorHandler;
import cz.sollania.portaro.appserver.handler.ThrowingErrorHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class AppserverAuthorityMerger implements AuthorityMerger {

	private static final String PATH = "/sluc_aut";

	private final @NonNull ObjectMapper xmlMapper;

	private final @NonNull MappingAppserverService mappingAppserver;

	/**
	 * Only appserver error code 1 has its own handler here, and that handler throws with the
	 * CannotMergeDueToSeeAlsoFields message.
	 */
	private final @NonNull Map<Integer, ConcreteErrorHandler<AuthorityMergeAppserverRequest, ?>> errorHandlers = Map.of(
			1, new ThrowingErrorHandler("record.merge.CannotMergeDueToSeeAlsoFields")
	);

	@Override
	public void merge(
			@NonNull final Department currentDepartment,
			@NonNull final UserAuthentication currentAuth,
			@NonNull final List<? extends Record> sources,
			@NonNull final Record target
	) {

		// Because the list is unwrapped, each source kinded id becomes its own CIS_AUT element; an
		// empty source list still yields a request carrying just ID_AUT.
		AuthorityMergeAppserverRequest req = new AuthorityMergeAppserverRequest(
				ListUtil.convert(sources, Record::getKindedId),
				target.getKindedId()
		);
		XmlAppserverRequest request = XmlAppserverRequest.byPost(PATH, req, xmlMapper);

		mappingAppserver.call(request,
				NoOpAppserverResponseHandler.create(),
				new HandlerFindingOrChainingAppserverErrorHandler(req, errorHandlers));
	}

}
