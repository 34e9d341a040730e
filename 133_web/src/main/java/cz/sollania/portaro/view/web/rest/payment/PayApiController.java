/*
 * Handles three payment calls: building an action URL for a gateway payment, executing a payment,
 * and paying a debt out of credit. pay logs the raw request and picks the cashier by provider
 * type. It then saves contra-debt transactions for the flagged items and hands a BasicPayCommand
 * to PaymentService. The URL endpoint pays nothing; it wraps a gateway PayActionRequest into a
 * POST action aimed at /api/payments/pay, so a later call reaches pay. Debt-from-credit checks
 * permission through the inherited securityManager before delegating.
 */
package cz.sollania.portaro.view.web.rest.payment;

import cz.sollania.portaro.logging.Action;
import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.conversation.ActionRequest;
import cz.sollania.portaro.conversation.ActionRequestUrlGenerator;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.payment.BasicPayCommand;
import cz.sollania.portaro.payment.CreditBalanceDebtHandler;
import cz.sollania.portaro.payment.PayCommand;
import cz.sollania.portaro.payment.PayDebtFromCreditCommand;
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.payment.PaymentService;
import cz.sollania.portaro.payment.TransactionCreateCommand;
import cz.sollania.portaro.payment.TransactionCreator;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.view.web.rest.finance.CreditTransferRequest;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.servlet.http.HttpSession;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import static lombok.AccessLevel.PRIVATE;

@ResponseBody
@RequestMapping({"/api/payments"})
@FieldDefaults(makeFinal=true, level=PRIVATE)
@RequiredArgsConstructor(onConstructor=@__(@ConstructorProperties({ "actionSaver", "paymentService", "portaroUserProvider", "actionRequestUrlGenerator", "transactionsCreator", "creditBalanceDebtHandler" })))
@Slf4j
public class PayApiController extends GenericApiController {

	// This part is joined to the class-level /api/payments prefix.
	public static final String PAY_DEBT_FROM_CREDIT_URL_PART = "/pay-debt-from-credit";

	@NonNull ActionSaver actionSaver;
	@NonNull PaymentService paymentService;
	// Supplies the user recorded as cashier for gateway payments; for those, the logged-in user is
	// not used.
	@NonNull Provider<? extends BasicUser> portaroUserProvider;
	@NonNull ActionRequestUrlGenerator actionRequestUrlGenerator;
	@NonNull TransactionCreator transactionsCreator;
	@NonNull CreditBalanceDebtHandler creditBalanceDebtHandler;

	@PostMapping("/payment-urls")
	public Valuable<String> generatePayUrl(@RequestBody @ValidFormObject PaymentUrlCreationRequest request, @CurrentDepartment Department currentDepartment) {
		// The provider is fixed to "gateway", and the owner and amount-type filters of the spec
		// are reduced to id lists.
		PayRequest.PayActionRequest body = new PayRequest.PayActionRequest(
				"gateway",
				request.payer(),
				currentDepartment,
				new PaymentActionItemsSpecRequest(
						ListUtil.getListOfIdsNullable(request.itemsSpec().owner()),
						ListUtil.getListOfIdsNullable(request.itemsSpec().amountType())));
		// The endpoint path is written out literally here, so it must match the class mapping plus
		// "/pay".
		String url = actionRequestUrlGenerator.generateUrl(
				currentDepartment,
				ActionRequest.ofPost("/api/payments/pay", body));
		return Valuable.fromValue(url);
	}

	@PostMapping("/pay")
	public ActionResponse pay(@RequestBody @ValidFormObject PayRequest request, @CurrentDepartment Department ctx, UserAuthentication currentAuth, HttpSession session) {
		// Logged before the cashier or provider is checked, so even a request with an unknown
		// provider leaves an action record tied to the session id.
		actionSaver.logAction(new Action(session.getId(), "payment", "concrete_debts", request.toString()));

		BasicUser cashier = resolvePaymentCashier(request, currentAuth);
		// Contra-debt transactions are created before the payment command is built and executed,
		// and each records the cashier resolved above.
		createAndSaveContraDebts(currentAuth, cashier, request.cashierDepartment(), request.amounts());
		// ctx is the request's current department, which is kept separate from the cashier
		// department given in the body.
		PayCommand command = new BasicPayCommand(
				request.provider(),
				request.payer(),
				cashier,
				request.cashierDepartment(),
				new AmountGroup<>(request.amounts()),
				ctx,
				currentAuth);
		log.info("Paying {}", command);
		return paymentService.pay(command);
	}

	@PostMapping(PAY_DEBT_FROM_CREDIT_URL_PART)
	public ActionResponse payDebtFromCredit(@RequestBody @ValidFormObject CreditTransferRequest creditTransferRequest, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
		// Permission is checked against the debt owner before anything changes. A denial throws,
		// and the handler is never called.
		securityManager.throwIfCannot(
				PaymentSecurityActions.DEBT_PAY_FROM_CREDIT,
				currentAuth,
				ctx,
				creditTransferRequest.owner());
		creditBalanceDebtHandler.handle(new PayDebtFromCreditCommand(
				creditTransferRequest.owner(),
				creditTransferRequest.targetType(),
				creditTransferRequest.sourceTypes(),
				ctx,
				currentAuth));
		// The success text is a fixed Czech string.
		return new FinishedActionResponse(Texts.ofNative("Dluh byl úspěšně zaplacen."));
	}

	// Only flagged items produce commands, and each contra-debt is stamped with the time of this
	// call. The given department fills both department slots, and the last argument is null. With
	// no flagged items, the creator still receives an empty list.
	private void createAndSaveContraDebts(UserAuthentication currentAuth, BasicUser cashier, Department department, List<ContraDebtablePaymentItemRequest> items) {
		List<TransactionCreateCommand> commands = items.stream()
				.filter(ContraDebtablePaymentItemRequest::isWithContraDebt)
				.map(item -> new TransactionCreateCommand(
						department,
						item.createContraDebt(),
						Instant.now(),
						cashier,
						department,
						null))
				.toList();
		transactionsCreator.create(commands, currentAuth, department);
	}

	// Cash and terminal payments record the logged-in active user as cashier, while gateway
	// payments use the provided user. Any other provider throws before any transaction is saved.
	private BasicUser resolvePaymentCashier(PayRequest request, UserAuthentication currentAuth) {
		if (PayCommand.isOfType(request.provider(), "cash") || PayCommand.isOfType(request.provider(), "terminal")) {
			return currentAuth.getActiveUser();
		} else if (PayCommand.isOfType(request.provider(), "gateway")) {
			return portaroUserProvider.get();
		} else {
			throw new UnsupportedOperationException("Unknown payment provider %s".formatted(request.provider()));
		}
	}
}
