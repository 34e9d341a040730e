/*
 * Maps one database row of GP webpay data for a payment through JPA. The id column is the same key
 * used to load the base Payment in the entity converter.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.lang.Nullable;

@Entity
@Table(name = "platby_placeni_gpwebpay")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class GpwebpayPaymentEntity implements Identified<Integer> {

    @Id
    @Column(name = "fk_platby_placeni")
    @EqualsAndHashCode.Include
    @NonNull
    private Integer id;
    
    /**
     * Nullable only in memory: the all-args constructor rejects null here, while the no-arg path
     * used by JPA performs no such check.
     */
    @Column(name = "gpwebpay_order_number")
    @NonNull
    private String gpwebpayOrderNumber;
    
    @Column(name = "gateway_url")
    @Nullable
    private String gatewayUrl;
    
    @Column(name = "result_prcode")
    @Nullable
    private Integer resultPrimaryReturnCode;
    
    @Column(name = "result_srcode")
    @Nullable
    private Integer resultSecondaryReturnCode;
    
    @Column(name = "result_text")
    @Nullable
    private String resultText;
    
    @Column(name = "soap_result_state")
    @Nullable
    private Integer soapResultState;
    
    @Column(name = "soap_result_status")
    @Nullable
    private String soapResultStatus;
    
    @Column(name = "soap_result_substatus")
    @Nullable
    private String soapResultSubstatus;
}
