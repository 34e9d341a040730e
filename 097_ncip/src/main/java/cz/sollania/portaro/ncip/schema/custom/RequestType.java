/*
 * Hold request type: every new instance, including those JAXB creates, starts with the NISO
 * request type scheme and the value "Hold".
 */
package cz.sollania.portaro.ncip.schema.custom;

import cz.sollania.portaro.ncip.schema.SchemeValuePair;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RequestType")
public class RequestType extends SchemeValuePair {

    public RequestType() {
        setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/requesttype/requesttype.scm");
        // Unmarshalled input can replace both defaults.
        setValue("Hold");
    }

}
