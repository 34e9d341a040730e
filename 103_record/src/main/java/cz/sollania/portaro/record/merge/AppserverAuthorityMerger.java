/*
 * Merges authority records by posting one request to the application server at a fixed path. The
 * request carries the kinded ids of the sources and of the target and is serialized with the
 * injected XML mapper. The response body is ignored. Any error is passed to a handler built from
 * the request and a fixed map from error code to handler, in which code 1 is bound to a throwing
 * handler with a message key about see-also fields.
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
import cz.sollania.portaro.record.BasicKindedIdRecordDescriptor;
import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Appserver-based implementation.
 */
@Slf4j
@RequiredArgsConstructor
public class AppserverAuthorityMerger implements AuthorityMerger {

    private static final String PATH = "/sluc_aut";

    /**
     * Error code that the map below binds to the throwing handler.
     */
    private static final int EC_CANNOT_MERGE_DUE_TO_SEE_ALSO_FIELDS = 1;

    @NonNull
    private final ObjectMapper xmlMapper;
    
    @NonNull
    private final MappingAppserverService mappingAppserver;

    /**
     * Because this final field is initialized here, Lombok's required-args constructor does not
     * take it as a parameter, and Map.of makes the map immutable.
     */
    @NonNull
    private final Map<Integer, ConcreteErrorHandler<AuthorityMergeAppserverRequest, ?>> errorHandlers = Map.of(
            EC_CANNOT_MERGE_DUE_TO_SEE_ALSO_FIELDS,
            new ThrowingErrorHandler("record.merge.CannotMergeDueToSeeAlsoFields")
    );

    @Override
    public void merge(@NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth, @NonNull List<Record> sources, @NonNull Record target) {
        // Each source is cast to BasicKindedIdRecordDescriptor, so a source of another Record type
        // throws ClassCastException before any request is sent.
        AuthorityMergeAppserverRequest req = new AuthorityMergeAppserverRequest(
                ListUtil.convert(sources, s -> ((BasicKindedIdRecordDescriptor)s).getKindedId()),
                target.getKindedId()
        );
        XmlAppserverRequest request = XmlAppserverRequest.byPost(PATH, req, xmlMapper);
        // A no-op response handler is used because the merge returns nothing to the caller.
        mappingAppserver.call(request, NoOpAppserverResponseHandler.create(), new HandlerFindingOrChainingAppserverErrorHandler(req, errorHandlers));
    }

}
