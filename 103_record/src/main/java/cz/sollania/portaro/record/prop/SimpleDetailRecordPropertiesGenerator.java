/*
 * Chooses how to build properties by fond type: document fonds get the full document property set,
 * authority fonds get alternative names, and any other fond gets empty properties.
 */
package cz.sollania.portaro.record.prop;

import cz.sollania.portaro.prop.ObjectProperties;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondTypeResolver;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import static java.util.Objects.requireNonNull;

@NoArgsConstructor
public class SimpleDetailRecordPropertiesGenerator implements DetailRecordPropertiesGenerator {

    @Override
    @NonNull
    public ObjectProperties generate(@NonNull Fond fond, @NonNull FieldContainer recordDetail) {
        requireNonNull(fond, "fond is marked non-null but is null");
        requireNonNull(recordDetail, "recordDetail is marked non-null but is null");

        // Document is tested before authority, so a fond that FondTypeResolver reports as both is
        // treated as a document.
        if (FondTypeResolver.isDocumentFond(fond)) {
            return ObjectProperties.of(RecordPropertiesGenerators.createForDocumentByDetail(recordDetail));
        } else if (FondTypeResolver.isAuthorityFond(fond)) {
            return ObjectProperties.of(RecordPropertiesGenerators.createForAuthorityByDetail(recordDetail));
        }

        // Returns empty properties rather than null, which keeps the @NonNull return contract.
        return ObjectProperties.empty();
    }

}
