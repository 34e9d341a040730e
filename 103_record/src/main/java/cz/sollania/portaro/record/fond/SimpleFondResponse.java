/*
 * Minimal fond view holding only the id and the localized text, built either from a single Fond or
 * from a collection whose fonds are each mapped by mapFromFond through ListUtil.convertStrict.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentifiedRecord;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

public record SimpleFondResponse(@NonNull Integer id, @NonNull Text text) implements LabeledIdentifiedRecord<Integer> {

    public static SimpleFondResponse mapFromFond(final @NonNull Fond fond) {
        return new SimpleFondResponse(fond.getId(), fond.getText());
    }

    public static List<SimpleFondResponse> mapFromFonds(final @NonNull Collection<Fond> fonds) {
        return ListUtil.convertStrict(fonds, SimpleFondResponse::mapFromFond);
    }

}
