/*
 * Holds four permission flags that tell the client which users-overview actions to offer.
 */
package cz.sollania.portaro.view.web.rest.user;

public record UsersViewResponse(boolean canLoanReturnAny,
                                boolean canUserCreate,
                                boolean canSoftwareUserCreate,
                                boolean canPaymentsPrint) {
}
