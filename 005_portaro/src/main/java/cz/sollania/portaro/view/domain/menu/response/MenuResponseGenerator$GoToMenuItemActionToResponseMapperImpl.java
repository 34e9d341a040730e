/*
 * Implements the GoToAction mapper declared in MenuResponseGenerator. It copies the action's path
 * into a GoToMenuItemActionResponse and returns null for a null source.
 */
package cz.sollania.portaro.view.domain.menu.response;

import cz.sollania.portaro.intent.GoToAction;

class MenuResponseGenerator$GoToMenuItemActionToResponseMapperImpl implements MenuResponseGenerator.GoToMenuItemActionToResponseMapper {

    @Override
    public GoToMenuItemActionResponse map(GoToAction source) {
        if ( source == null ) {
            return null;
        }

        String path = null;

        path = source.path();

        GoToMenuItemActionResponse goToMenuItemActionResponse = new GoToMenuItemActionResponse( path );

        return goToMenuItemActionResponse;
    }
}
