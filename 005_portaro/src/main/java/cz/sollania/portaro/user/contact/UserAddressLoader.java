/*
 * Reads user addresses either for one user or, in a batch, for several users keyed by user id.
 */
package cz.sollania.portaro.user.contact;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * Nacita adresy uzivatelu.
 */
public interface UserAddressLoader {

    List<UserAddress> getAllByUserId(@NonNull Integer userId);

    Map<Integer, List<UserAddress>> getAllByUserIds(@NonNull List<Integer> userIds);
}
