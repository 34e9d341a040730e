/*
 * Maps any MappedAction, whatever its parameter type, to a MappedMenuItemActionResponse typed on
 * Object, passing its actionType and params to the constructor; a null source yields null.
 * MenuResponseGenerator obtains it via Mappers.getMapper for mapAction.
 */
package cz.sollania.portaro.view.domain.menu.response;

import cz.sollania.portaro.view.domain.menu.MappedAction;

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

        MappedMenuItemActionResponse<Object> mappedMenuItemActionResponse = new MappedMenuItemActionResponse<>( actionType, params );

        return mappedMenuItemActionResponse;
    }
}
