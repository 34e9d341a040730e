package cz.sollania.portaro.appserver.mapping;

import cz.sollania.portaro.appserver.XmlAppserverRequest;

import lombok.NonNull;

/**
 * Calls the appserver and maps its XML answer; an error answer goes to the error handler (by
 * default thrown as AppserverErrorResponseException).
 */
public interface MappingAppserverService {

    <T> T call(@NonNull XmlAppserverRequest request, @NonNull AppserverResponseHandler<T> responseHandler);

    <T> T call(@NonNull XmlAppserverRequest request, @NonNull AppserverResponseHandler<T> responseHandler, @NonNull AppserverErrorHandler<T> errorHandler);
}
