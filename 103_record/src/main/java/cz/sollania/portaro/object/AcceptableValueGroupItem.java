package cz.sollania.portaro.object;

import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;

import lombok.NonNull;

/**
 * Polozka skupiny pripustnych hodnot (ciselniku def_val), napr. skupiny VALxxx. Id je kod hodnoty, name jeji nazev.
 */
public class AcceptableValueGroupItem extends BasicNamedLabeledIdentified<String> {

    @NonNull
    private final String groupId;

    public AcceptableValueGroupItem(@NonNull String id, String name, @NonNull String groupId) {
        super(id, name);
        this.groupId = groupId;
    }

    /**
     * Zastupna polozka pro kod, ktery ve skupine neni; jako nazev ma sam kod.
     */
    public static AcceptableValueGroupItem createUnknown(@NonNull String id, @NonNull String groupId) {
        return new AcceptableValueGroupItem(id, id, groupId);
    }

    public @NonNull String getGroupId() {
        return groupId;
    }
}
