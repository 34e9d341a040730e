/*
 * Builds the address list a user should have after an edit by combining the user's current
 * addresses with the requested ones. Each request is converted to a UserAddress and handed to
 * ListUtil.mergeOrAppend, with equal address as the match.
 */
package cz.sollania.portaro.user.edit.applier;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.contact.UserAddress;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.request.AddressesEditationMode;
import cz.sollania.portaro.user.edit.request.UserAddressEditationRequestConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;

import lombok.NonNull;

/**
 * New addresses of a user. They start from the existing ones unless the mode is OVERWRITE_ALL;
 * each converted address replaces an existing one with the same address, or is appended.
 */
public class AddressValueResolver implements BiFunction<User, SimpleEditableList<UserAddressEditationRequest, AddressesEditationMode>, List<UserAddress>> {

    @Override
    public List<UserAddress> apply(@NonNull User user, @NonNull SimpleEditableList<UserAddressEditationRequest, AddressesEditationMode> addressRequests) {
        List<UserAddress> res = new ArrayList<>();
        // With OVERWRITE_ALL the current addresses are not copied in, so an empty request list
        // gives an empty result.
        if (addressRequests.mode() != AddressesEditationMode.OVERWRITE_ALL) {
            res.addAll(user.getAddresses());
        }
        // A match uses Objects.equals on address(), so two null addresses match too. A matched
        // entry keeps its id but takes address, permanent, mailing and source from the request.
        // For example, a current address of id 7 with permanent false, requested again with
        // permanent true, becomes id 7 with permanent true.
        addressRequests.list().stream()
                .map(UserAddressEditationRequestConverter::fromRequest)
                .forEach(userAddress -> ListUtil.mergeOrAppend(res, existing -> Objects.equals(existing.address(), userAddress.address()), userAddress,
                        existing -> new UserAddress(existing.id(), userAddress.address(), userAddress.permanent(), userAddress.mailing(), userAddress.source())));
        return res;
    }
}
