package cz.sollania.portaro.user.contact;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;

/**
 * Compares user addresses by content: the flags, the source and the address fields (street, city,
 * postal code, country); ids are not compared.
 */
public class UserAddressValueComparator {

    public boolean equal(@NonNull UserAddress first, @NonNull UserAddress second) {
        return first.permanent() == second.permanent()
                && first.mailing() == second.mailing()
                && Objects.equals(first.source(), second.source())
                && Objects.equals(first.address().getStreet(), second.address().getStreet())
                && Objects.equals(first.address().getCity(), second.address().getCity())
                && Objects.equals(first.address().getPostalCode(), second.address().getPostalCode())
                && Objects.equals(first.address().getCountry(), second.address().getCountry());
    }

    /**
     * Equal when both lists have the same size and the addresses at the same position are equal.
     */
    public boolean listEqual(@NonNull List<UserAddress> first, @NonNull List<UserAddress> second) {
        if (first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            if (!equal(first.get(i), second.get(i))) {
                return false;
            }
        }
        return true;
    }
}
