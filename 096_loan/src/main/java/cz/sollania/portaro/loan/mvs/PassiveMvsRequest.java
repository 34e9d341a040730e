/*
 * Extends the shared request fields with abroad delivery, an order date and an executor, for
 * requests received from another library.
 */
package cz.sollania.portaro.loan.mvs;

import cz.sollania.portaro.user.BasicUser;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.Date;

@Getter
@Setter

public class PassiveMvsRequest extends MvsRequest implements Serializable {

    /**
     * Has no initializer, so it defaults to false.
     */
    private boolean abroadDeliverable;
    private Date orderDate;
    private BasicUser executor;
}
