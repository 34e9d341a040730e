/*
 * Request status pair whose constructor fixes the NISO request status scheme while leaving the
 * value to the caller; the constants give the status strings for that value.
 */
package cz.sollania.portaro.ncip.schema.custom;

import cz.sollania.portaro.ncip.schema.SchemeValuePair;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RequestStatusType")
public class RequestStatusType extends SchemeValuePair {
    
    /**
     * Each constant is a literal status string that is written into XML exactly as spelled,
     * including case and spaces.
     */
    public static final String AVAILABLE_FOR_PICKUP = "Available For Pickup";
    public static final String CANNOT_FULFILL_REQUEST = "Cannot Fulfill Request";
    public static final String EXPIRED = "Expired";
    public static final String IN_PROCESS = "In Process";
    public static final String NEED_TO_ACCEPT_CONDITIONS = "Need to Accept Conditions";
    public static final String REQUESTED_VIA_ILL = "Requested Via ILL";
    
    public RequestStatusType() {
        // Instances JAXB creates also start with this scheme until the unmarshalled input sets
        // another.
        setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/requeststatustype/requeststatustype.scm");
    }

}
