/*
 * Wraps a base Payment through PaymentProxy and adds the data kept for GP webpay. The order number
 * and gateway URL are fixed when the object is built. The result codes and text, and the three
 * SOAP result fields, can be filled later by the fluent methods or given all at once to the full
 * constructor. The row mapper uses the short constructor plus the fluent methods, and the entity
 * converter uses the full constructor.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentProxy;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.util.StringUtil.notBlankTrimmedString;

@Getter
public class GpwebpayPayment extends PaymentProxy {
    
    /**
     * Public length limits for the gateway URL and result text. Nothing in this class checks
     * values against them.
     */
    public static final int PROPERTY_GATEWAY_URL_MAX_LENGTH = 2_000;
    public static final int PROPERTY_RESULT_TEXT_MAX_LENGTH = 250;
    /**
     * Stav platby, viz. Detailní popis stavů transakcí.
     */
    public static final int PROPERTY_SOAP_RESULT_STATUS_MAX_LENGTH = 121;
    /**
     * Podstav platby, viz. Detailní popis stavů transakcí.
     */
    public static final int PROPERTY_SOAP_RESULT_SUBSTATUS_MAX_LENGTH = 121;
    
    @Nullable
    private final String gpwebpayOrderNumber;
    @Nullable
    private final String gatewayUrl;
    /**
     * The result fields stay mutable so that withResult and withSoapResult can fill them after
     * construction. They remain null until one of those methods or the full constructor sets them.
     */
    @Nullable
    private Integer resultPrimaryReturnCode;
    @Nullable
    private Integer resultSecondaryReturnCode;
    @Nullable
    private String resultText;
    @Nullable
    private Integer soapResultState;
    @Nullable
    private String soapResultStatus;
    @Nullable
    private String soapResultSubstatus;
    
    public GpwebpayPayment(@NonNull Payment target, @Nullable String gpwebpayOrderNumber, @Nullable String gatewayUrl) {
        super(target);
        this.gpwebpayOrderNumber = gpwebpayOrderNumber;
        this.gatewayUrl = gatewayUrl;
    }
    
    /**
     * Changes this same instance and returns it, so calls can be chained, as in the row mapper.
     * The result text passes through notBlankTrimmedString, unlike the full constructor, which
     * stores it unchanged.
     */
    public GpwebpayPayment withResult(Integer primaryReturnCode, Integer secondaryReturnCode, String resultText) {
        resultPrimaryReturnCode = primaryReturnCode;
        resultSecondaryReturnCode = secondaryReturnCode;
        this.resultText = notBlankTrimmedString(resultText);
        
        return this;
    }
    
    /**
     * Stores the three SOAP values exactly as given, with no trimming, and returns this instance
     * for chaining.
     */
    public GpwebpayPayment withSoapResult(Integer soapResultState, String soapResultStatus, String soapResultSubstatus) {
        this.soapResultState = soapResultState;
        this.soapResultStatus = soapResultStatus;
        this.soapResultSubstatus = soapResultSubstatus;
        
        return this;
    }
    
    /**
     * Sets every field in one step. Here the order number is marked non-null although the field
     * itself is nullable.
     */
    public GpwebpayPayment(@NonNull Payment target, @NonNull String gpwebpayOrderNumber, @Nullable String gatewayUrl,
                           @Nullable Integer resultPrimaryReturnCode,
                           @Nullable Integer resultSecondaryReturnCode,
                           @Nullable String resultText,
                           @Nullable Integer soapResultState,
                           @Nullable String soapResultStatus,
                           @Nullable String soapResultSubstatus) {
        super(target);
        this.gpwebpayOrderNumber = gpwebpayOrderNumber;
        this.gatewayUrl = gatewayUrl;
        this.resultPrimaryReturnCode = resultPrimaryReturnCode;
        this.resultSecondaryReturnCode = resultSecondaryReturnCode;
        this.resultText = resultText;
        this.soapResultState = soapResultState;
        this.soapResultStatus = soapResultStatus;
        this.soapResultSubstatus = soapResultSubstatus;
    }
    
    @JsonIgnore
    public @Nullable String getProviderPaymentId() {
        return gpwebpayOrderNumber;
    }
}
