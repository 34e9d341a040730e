/*
 * Implements the MappedAction mapper declared in MenuResponseGenerator. It copies the action type
 * and params into a MappedMenuItemActionResponse<Object>, keeping params untyped. A null source
 * gives null, and null params pass through.
 */
package cz.sollania.portaro.view.domain.menu.response;

import cz.sollania.portaro.intent.MappedAction;

class MenuResponseGenerator$MappedMenuItemActionToResponseMapperImpl implements MenuResponseGenerator.MappedMenuItemActionToResponseMapper {

    @Override
    public MappedMenuItemActionResponse<Object> map(MappedAction<?> source) {
        if ( source == null ) {
            return null;
        }

        Object params = null;
        String actionType = null;

        params = source.params();
        actionType = source.actionType();

        MappedMenuItemActionResponse<Object> mappedMenuItemActionResponse = new MappedMenuItemActionResponse<Object>( actionType, params );

        return mappedMenuItemActionResponse;
    }
}
