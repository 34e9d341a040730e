package cz.sollania.portaro.loan.resolving;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Row of table vypuc_rule: a loan rule matching reader category, loan category and department
 * (null match column = any), giving lendability, loan period and loan price; lower order wins.
 */
@Entity
@Table(name = "vypuc_rule")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class LoanRuleEntity implements Identified<Integer> {

    @Id
    @Column(name = "id_vypuc_rule")
    @NonNull
    Integer id;

    @Column(name = "poradi")
    @NonNull
    Integer order;

    @Column(name = "match_always")
    @Nullable
    Boolean matchAlways;

    @Column(name = "match_ctenkat")
    @Nullable
    String readerCategoryId;

    @Column(name = "match_vypkat")
    @Nullable
    String loanCategoryId;

    @Column(name = "match_pujc")
    @Nullable
    Integer departmentId;

    // je_pridelitelny (may be lent, from def_ctenvyp.je_pujc); je_zadatelny is whether it may be requested
    @Column(name = "je_pridelitelny")
    @Nullable
    Boolean lendable;

    @Column(name = "doba_vyp")
    @Nullable
    Integer loanPeriodDays;

    @Column(name = "popl_vyp")
    @Nullable
    BigDecimal loanPrice;

}
