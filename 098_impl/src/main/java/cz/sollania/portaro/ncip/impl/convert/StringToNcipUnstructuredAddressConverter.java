/*
 * Wraps a free-text address in an NCIP unstructured address typed "Newline-Delimited Text" under
 * the unstructured address type scheme. The input is stored unchanged as the data, so callers
 * should already separate lines with newlines.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.ncip.schema.SchemeValuePair;
import cz.sollania.portaro.ncip.schema.UnstructuredAddress;

import org.springframework.core.convert.converter.Converter;

public class StringToNcipUnstructuredAddressConverter implements Converter<String, UnstructuredAddress> {

    @Override
    public UnstructuredAddress convert(String inlinedAddress) {
        UnstructuredAddress unstructuredAddress = new UnstructuredAddress();
        // The type pair has to exist before the next two lines fill it through the getter.
        unstructuredAddress.setUnstructuredAddressType(new SchemeValuePair());
        unstructuredAddress.getUnstructuredAddressType().setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/unstructuredaddresstype/unstructuredaddresstype.scm");
        unstructuredAddress.getUnstructuredAddressType().setValue("Newline-Delimited Text");
        unstructuredAddress.setUnstructuredAddressData(inlinedAddress);
        return unstructuredAddress;
    }
}
