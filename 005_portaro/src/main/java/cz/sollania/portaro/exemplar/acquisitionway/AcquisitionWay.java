package cz.sollania.portaro.exemplar.acquisitionway;

import cz.sollania.portaro.commons.object.NamedLabeledIdentified;
import cz.sollania.portaro.commons.object.Ordered;

import lombok.NonNull;
import lombok.Value;

/**
 * Way an exemplar was acquired (def_zpnab): purchase, gift, exchange...
 */
@Value
public class AcquisitionWay implements NamedLabeledIdentified<String>, Ordered {

    @NonNull String id;
    @NonNull String name;
    Integer order;

}
