/*
 * Answers an NCIP LookupItem message. It echoes the requested item id and then appends the
 * optional item fields loaded for that item. The item id is converted to an exemplar, and the
 * requester comes from a UserId found in the message extension. If there is no such id, the
 * requester falls back to the anonymous user. The fields are then loaded for the request's
 * department, locale and requested element types.
 */
package cz.sollania.portaro.ncip.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.ncip.NcipRequest;
import cz.sollania.portaro.ncip.handler.UnwrappedHandler;
import cz.sollania.portaro.ncip.impl.convert.NcipUserIdToUserConverter;
import cz.sollania.portaro.ncip.schema.ItemId;
import cz.sollania.portaro.ncip.schema.LookupItem;
import cz.sollania.portaro.ncip.schema.LookupItemResponse;
import cz.sollania.portaro.ncip.schema.UserId;
import cz.sollania.portaro.user.NoConcreteUser;
import cz.sollania.portaro.user.User;

import java.beans.ConstructorProperties;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"ncipItemIdToExemplarConverter", "itemOptionalFieldsLoader", "ncipUserIdToUserConverter"}))
public class LookupItemHandler implements UnwrappedHandler<LookupItem, LookupItemResponse> {

    @NonNull
    private final Converter<ItemId, Exemplar> ncipItemIdToExemplarConverter;
    @NonNull
    private final ItemOptionalFieldsLoader itemOptionalFieldsLoader;
    @NonNull
    private final NcipUserIdToUserConverter ncipUserIdToUserConverter;

    @Override
    public LookupItemResponse handleRequestObject(NcipRequest<LookupItem> request) {
        LookupItemResponse response = new LookupItemResponse();
        ItemId itemId = request.getMessage().getItemId();
        // The item id goes into the content list first, so it comes before the loaded fields in
        // the response.
        response.getContent().add(itemId);
        // If the converter returns null, this throws NullPointerException and no item fields are
        // loaded.
        Exemplar exemplar = Objects.requireNonNull(ncipItemIdToExemplarConverter.convert(itemId));
        User requesterUser = getRequesterUser(request);

        // The fields are always loaded under an anonymous authentication, even when a concrete
        // requester user was resolved.
        UserAuthentication auth = CurrentAuth.createAsAnonymous();
        response.getContent().add(
                itemOptionalFieldsLoader.getItemOptionalFields(exemplar,
                        requesterUser,
                        auth,
                        request.getDepartment(),
                        request.getLocale(),
                        request.getMessage().getItemElementType()
                )
        );
        return response;
    }

    private User getRequesterUser(NcipRequest<LookupItem> request) {
        // Searches the extension for a UserId and converts it within the request's department. If
        // there is none, the anonymous user is returned.
        return NcipUtil.findExtObject(request.getMessage().getExt(), UserId.class)
                .map(userId -> ncipUserIdToUserConverter.convert(request.getDepartment(), userId))
                .orElseGet(NoConcreteUser::anonymousUser);
    }

}
