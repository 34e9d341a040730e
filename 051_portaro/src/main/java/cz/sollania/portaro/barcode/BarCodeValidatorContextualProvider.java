package cz.sollania.portaro.barcode;

import cz.sollania.portaro.commons.barcode.BarCodeType;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.barcode.BarCodeValidatorByBarCodeTypeProvider;
import cz.sollania.portaro.commons.barcode.DisjunctionCompositeBarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Bar code validator of the context: a code is valid when it is valid in any of the bar code types
 * set for the context.
 */
@RequiredArgsConstructor
public class BarCodeValidatorContextualProvider<CTX> implements ContextualProvider<CTX, BarCodeValidator> {

    @NonNull private final BarCodeValidatorByBarCodeTypeProvider validatorByTypeProvider;
    @NonNull private final ContextualProvider<CTX, List<BarCodeType>> barCodeTypesProvider;

    @Override
    public BarCodeValidator getOn(CTX ctx) {
        return new DisjunctionCompositeBarCodeValidator(ListUtil.convert(barCodeTypesProvider.getOn(ctx), validatorByTypeProvider::getByType));
    }
}
