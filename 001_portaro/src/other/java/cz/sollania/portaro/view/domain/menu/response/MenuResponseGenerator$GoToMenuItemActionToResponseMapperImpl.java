/*
 * Maps a GoToAction to a GoToMenuItemActionResponse carrying only its path, returning null for a
 * null source. MenuResponseGenerator loads it via Mappers.getMapper and uses it in mapAction.
 */
package cz.sollania.portaro.view.domain.menu.response;

import cz.sollania.portaro.view.domain.menu.GoToAction;

class MenuResponseGenerator$GoToMenuItemActionToResponseMapperImpl implements MenuResponseGenerator.GoToMenuItemActionToResponseMapper {

    @Override
    public GoToMenuItemActionResponse map(GoToAction source) {
        if ( source == null ) {
            return null;
        }

        String path = null;

        path = source.getPath();

        GoToMenuItemActionResponse goToMenuItemActionResponse = new GoToMenuItemActionResponse( path );

        return goToMenuItemActionResponse;
    }
}
