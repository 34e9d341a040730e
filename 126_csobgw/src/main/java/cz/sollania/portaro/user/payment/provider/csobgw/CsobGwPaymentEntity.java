package cz.sollania.portaro.user.payment.provider.csobgw;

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

/**
 * The protected no-arg constructor exists for JPA. Equality and hash code depend on id alone, so
 * two rows with the same id are equal even when their other columns differ.
 */
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "platby_placeni_csobgw")
public class CsobGwPaymentEntity implements Identified<Integer> {

    @Id
    @Column(name = "id")
    @EqualsAndHashCode.Include
    @NonNull
    private Integer id;
    /**
     * Points to the row of the base payment. CsobGwPaymentFromEntityConverter resolves it back
     * into a Payment.
     */
    @Column(name = "fk_platby_placeni")
    @NonNull
    private Integer paymentId;
    /**
     * Must be non-null. It is the value returned as the provider payment id.
     */
    @Column(name = "order_number")
    @NonNull
    private String csobGwOrderNumber;
    /**
     * Identifikátor platby přidělený v bráně. Je vracen v odpovědi na Init a v dalších operacích ke stejné platbě
     * (GetPaymentStatus…) se používá k její identifikaci.
     */
    @Column(name = "pay_id")
    @Nullable
    private String payId;
    /**
     * Výsledek inicializace platby, viz tabulka kódů Výsledky provedení operací.
     */
    @Column(name = "init_result_code")
    @Nullable
    private Integer initResultCode;
    /**
     * Výsledek inicializace platby, srozumitelnou formou.
     */
    @Column(name = "init_result_message")
    @Nullable
    private String initResultMessage;
    /**
     * Výsledek zpracování platby, viz tabulka kódů Výsledky provedení operací.
     */
    @Column(name = "process_result_code")
    @Nullable
    private Integer processResultCode;
    /**
     * Výsledek zpracování platby, srozumitelnou formou.
     */
    @Column(name = "process_result_message")
    @Nullable
    private String processResultMessage;
    /**
     * Stav platby, viz číselník Stavy plateb.
     */
    @Column(name = "payment_status")
    @Nullable
    private Integer paymentStatus;
    /**
     * Autorizační kód vracený v případě úspěchu.
     */
    @Column(name = "auth_code")
    @Nullable
    private String authCode;
    /**
     * Číslo zákazníka – dle zákaznického čísla ve skladu/eshopu
     */
    @Column(name = "customer_code")
    @Nullable
    private String customerCode;

}
