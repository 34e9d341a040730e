package cz.sollania.portaro.payment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collector;

/**
 * Collectors of amounts.
 */
public class Collectors {

    /**
     * Sums the amounts of the same owner and type (e.g. balances of several departments) into one
     * amount each, in the order of first occurrence.
     */
    public static <T extends TypedUserAmount> Collector<T, ?, List<TypedUserAmount>> undepartmentingSummer() {
        return Collector.<T, Map<List<Integer>, UserTypedBilance>, List<TypedUserAmount>>of(
                LinkedHashMap::new,
                (map, amount) -> map.merge(
                        List.of(amount.getOwner().getId(), amount.getType().getId()),
                        new UserTypedBilance(amount.getOwner(), amount.getSum(), amount.getType()),
                        (a, b) -> new UserTypedBilance(a.getOwner(), a.getSum().add(b.getSum()), a.getType())),
                (left, right) -> {
                    right.forEach((key, value) -> left.merge(key, value, (a, b) -> new UserTypedBilance(a.getOwner(), a.getSum().add(b.getSum()), a.getType())));
                    return left;
                },
                map -> new ArrayList<>(map.values()));
    }

}
