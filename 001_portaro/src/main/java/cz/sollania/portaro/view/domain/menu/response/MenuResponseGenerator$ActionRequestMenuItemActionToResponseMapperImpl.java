/*
 * Copies the path, request method and request body from an ActionRequestAction into a new
 * ActionRequestMenuItemActionResponse. MenuResponseGenerator obtains this class through
 * Mappers.getMapper and calls it from mapAction.
 */
package cz.sollania.portaro.view.domain.menu.response;

import cz.sollania.portaro.commons.api.ActionRequestMethod;
import cz.sollania.portaro.view.domain.menu.ActionRequestAction;

class MenuResponseGenerator$ActionRequestMenuItemActionToResponseMapperImpl implements MenuResponseGenerator.ActionRequestMenuItemActionToResponseMapper {

    @Override
    public ActionRequestMenuItemActionResponse map(ActionRequestAction source) {
        // A null source yields null; a source with a null path, method or body fails the
        // response's non-null checks instead.
        if ( source == null ) {
            return null;
        }

        String path = null;
        ActionRequestMethod requestMethod = null;
        String requestBody = null;

        path = source.getPath();
        requestMethod = source.getRequestMethod();
        requestBody = source.getRequestBody();

        ActionRequestMenuItemActionResponse actionRequestMenuItemActionResponse = new ActionRequestMenuItemActionResponse( path, requestMethod, requestBody );

        return actionRequestMenuItemActionResponse;
    }
}
