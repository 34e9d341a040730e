/*
 * Implements the scope-aware Ziskej client over HTTP: each public method turns a command or a few
 * arguments into a request record, sends it through callWithResponse or callVoid, and, where there
 * is a reply, maps it to a model object with an injected converter or inline mapping.
 * callWithResponse first runs the enabled check for the scope, then builds a new Feign client for
 * that scope's base URL and authorization, looks up the scope's sigla, and passes both to the
 * lambda that makes the actual call. The class keeps no mutable state; all fields are injected
 * final collaborators, so calls for different scopes do not share a client. Several operations
 * chain remote calls in a set order: assignment re-reads the ticket to find its new subticket,
 * lend sync and DK send read the current state before deciding which transitions to send, and
 * ticket cancellation checks the cancel status before cancelling.
 */
package cz.sollania.portaro.ext.ziskej;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.concurrent.Poller;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.ext.ziskej.client.CannotGetAutoSuggestionException;
import cz.sollania.portaro.ext.ziskej.json.AutoSuggestedDkZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.CancelActionZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.DkSubticketTransitionIdZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.DkSubticketTransitionPerformZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.DkSubticketZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetDkSubticketsZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetTicketAutoSuggestedDksZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetTicketCancelStatusZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetTicketIdsZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetTicketManualDksZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetTicketsZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetZkSubticketCancelStatusZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetZkSubticketsZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.RegisterCallbackZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketAutoAction;
import cz.sollania.portaro.ext.ziskej.json.TicketAutoDkSetZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketAutoOrderSetZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketAutoSuggestedLibrarySelectionZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketCancelStatus;
import cz.sollania.portaro.ext.ziskej.json.TicketCancellationZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketCreationZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketCreationZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.TicketManualDkSetZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketReaderPickupInfoSetZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketReaderSetZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketTransitionIdZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketTransitionPerformZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.ZkSubticketCancelActionZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.ZkSubticketCancelStatus;
import cz.sollania.portaro.ext.ziskej.json.ZkSubticketCancellationZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.ZkSubticketTransitionPerformZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.ZkSubticketZiskejResponse;
import cz.sollania.portaro.ext.ziskej.model.AutoSuggestion;
import cz.sollania.portaro.ext.ziskej.model.ZiskejDk;
import cz.sollania.portaro.ext.ziskej.model.ZiskejDkSubticket;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicket;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketAutoDkOrderSetCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketAutoDkSetCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketCancellationCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketCreationCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketCreationResult;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketManualDkSetCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketReaderPickupInfoSetCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketReaderSetCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketStatus;
import cz.sollania.portaro.ext.ziskej.model.ZiskejZkSubticket;
import cz.sollania.portaro.ext.ziskej.model.ZiskejZkSubticketCancellationCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejZkSubticketTransitionPerformCommand;
import cz.sollania.portaro.integ.feign.HeaderAddingRequestInterceptor;

import feign.Feign;
import feign.FeignException;
import feign.RequestInterceptor;
import feign.RequestTemplate;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.slf4j.Slf4jLogger;

import jakarta.annotation.Nullable;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.cloud.openfeign.support.SpringMvcContract;
import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

@Slf4j
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class DynamicContextualZiskejClient<SCOPE> implements ContextualZiskejClient<SCOPE> {

	/**
	 * Run with the scope before every remote call; its return value is ignored, so it can stop a
	 * call only by throwing.
	 */
	@NonNull Consumer<SCOPE> enabledAsserter;

	/**
	 * Resolved per call when the Feign client is built, so each scope can point at its own Ziskej
	 * server.
	 */
	@NonNull ContextualProvider<SCOPE, @NonNull String> ziskejBaseUrlProvider;
	/**
	 * Supplies the sigla passed as the first argument of every client method; this class uses the
	 * value exactly as provided and does no lowercasing of its own.
	 */
	@NonNull ContextualProvider<SCOPE, @NonNull String> lowercasedSiglaProvider;

	/**
	 * Added to every Feign client after the fixed Accept header and before the authorization step.
	 */
	@NonNull RequestInterceptor userAgentAddingInterceptor;

	/**
	 * Invoked for every outgoing request with that call's scope; the interceptor discards the
	 * returned template, so the modifier only takes effect through changes made to the template it
	 * is given.
	 */
	@NonNull ContextualFunction<RequestTemplate, SCOPE, RequestTemplate> authorizationContextualRequestModifier;

	/**
	 * Shared by the Jackson encoder and decoder, so request and response JSON follow the same
	 * mapper settings.
	 */
	@NonNull ObjectMapper objectMapper;

	/**
	 * Read each time pickup dates are converted, so a change in the provided zone applies to the
	 * next request.
	 */
	@NonNull Provider<@NonNull ZoneId> ziskejTimeZoneIdProvider;

	/**
	 * The converters below turn raw responses into model objects; every result is wrapped in
	 * Objects.requireNonNull, so a converter returning null fails the call with a
	 * NullPointerException.
	 */
	@NonNull
	Converter<GetTicketsZiskejResponse, List<ZiskejTicket>> getTicketsZiskejResponseToResultConverter;
	@NonNull
	Converter<TicketZiskejResponse, ZiskejTicket> ticketZiskejResponseToZiskejTicketConverter;
	@NonNull
	Converter<ZiskejTicketCreationCommand, TicketCreationZiskejRequest> ziskejTicketCreationCommandToRequestConverter;
	@NonNull
	Converter<GetZkSubticketsZiskejResponse, List<ZiskejZkSubticket>> getZkSubticketsZiskejResponseToResultConverter;
	@NonNull
	Converter<ZkSubticketZiskejResponse, ZiskejZkSubticket> zkSubticketZiskejResponseToZiskejZkSubticketConverter;
	@NonNull
	Converter<GetDkSubticketsZiskejResponse, List<ZiskejDkSubticket>> getDkSubticketsZiskejResponseToResultConverter;
	@NonNull
	Converter<DkSubticketZiskejResponse, ZiskejDkSubticket> dkSubticketZiskejResponseToZiskejDkSubticketConverter;

	@NonNull
	public static final String CALLBACK_TICKET_ID_PLACEHOLDER_CONTENT = "ticket_id";

	@NonNull
	public static final String CALLBACK_SUBTICKET_ID_PLACEHOLDER_CONTENT = "subticket_id";

	@Override
	public void registerTicketUpdateCallback(@NonNull SCOPE scope, @NonNull String url) {
		// The callback is registered with HTTP method GET; the three register methods differ only
		// in the event name passed to putCallback.
		final RegisterCallbackZiskejRequest request = new RegisterCallbackZiskejRequest(url, "GET");

		callVoid(scope, (client, sigla) ->
				client.putCallback(sigla, "event_reader_ticket_changed", request)
		);
	}

	@Override
	public void registerZkSubticketUpdateCallback(@NonNull SCOPE scope, @NonNull String url) {
		final RegisterCallbackZiskejRequest request = new RegisterCallbackZiskejRequest(url, "GET");

		callVoid(scope, (client, sigla) ->
				client.putCallback(sigla, "event_zk_subticket_changed", request)
		);
	}

	@Override
	public void registerDkSubticketUpdateCallback(@NonNull SCOPE scope, @NonNull String url) {
		final RegisterCallbackZiskejRequest request = new RegisterCallbackZiskejRequest(url, "GET");

		callVoid(scope, (client, sigla) ->
				client.putCallback(sigla, "event_dk_subticket_changed", request)
		);
	}

	@Override
	@NonNull
	public List<String> getTicketIds(@NonNull SCOPE scope) {
		// The method reference fits the BiFunction because ZiskejClient.getTickets is invoked on
		// the client with the sigla as its only argument.
		GetTicketIdsZiskejResponse response = callWithResponse(scope, ZiskejClient::getTickets);
		// Returned straight from the response, with no null check or conversion.
		return response.tickets();
	}

	@Override
	@NonNull
	public List<ZiskejTicket> getTickets(@NonNull SCOPE scope, @Nullable Boolean open) {
		// The open flag is passed through unchanged, including null.
		GetTicketsZiskejResponse response = callWithResponse(scope, (client, sigla) ->
				client.getExpandedTickets(sigla, open)
		);
		return Objects.requireNonNull(getTicketsZiskejResponseToResultConverter.convert(response));
	}

	@Override
	@NonNull
	public ZiskejTicket getTicket(@NonNull SCOPE scope, @NonNull String ticketId) {
		TicketZiskejResponse response = callWithResponse(scope, (client, sigla) ->
				client.getTicket(sigla, ticketId)
		);
		return Objects.requireNonNull(ticketZiskejResponseToZiskejTicketConverter.convert(response));
	}

	@Override
	public ZiskejTicketCreationResult createTicket(@NonNull SCOPE scope, @NonNull ZiskejTicketCreationCommand command) {
		// Converted before any remote call, so a failing conversion sends nothing.
		TicketCreationZiskejRequest request = ziskejTicketCreationCommandToRequestConverter.convert(command);

		TicketCreationZiskejResponse response = callWithResponse(scope, (client, sigla) ->
				client.createTicket(sigla, request)
		);
		// Only the new ticket id is taken from the response.
		return new ZiskejTicketCreationResult(response.ticketId());
	}

	@Override
	public void setTicketReader(@NonNull SCOPE scope, @NonNull ZiskejTicketReaderSetCommand command) {
		// Copies the reader fields one to one from the command; the last argument is always the
		// fixed string "ok", whatever the command holds.
		TicketReaderSetZiskejRequest request = new TicketReaderSetZiskejRequest(
				command.readerLid(),
				command.eppn(),
				command.readerAksId(),
				command.firstName(),
				command.lastName(),
				command.requesterLibraryNote(),
				"ok"
		);

		callVoid(scope, (client, sigla) ->
				client.setTicketReader(sigla, command.ticketId(), request)
		);
	}

	@Override
	public List<ZiskejDk> getTicketManualDks(@NonNull SCOPE scope, @NonNull String ticketId) {
		GetTicketManualDksZiskejResponse response = callWithResponse(scope, (client, sigla) ->
				client.getTicketManualDks(sigla, ticketId)
		);
		// Each entry must have a non-blank value and title; one failing entry makes the assertion
		// throw and the whole list is lost.
		return ListUtil.convert(response.dkList(), dkZiskejResponse ->
				new ZiskejDk(
						StringUtil.assertHasTrimmedLength(dkZiskejResponse.value()),
						StringUtil.assertHasTrimmedLength(dkZiskejResponse.title())
				)
		);
	}

	@Override
	public void setTicketDkManual(@NonNull SCOPE scope, @NonNull ZiskejTicketManualDkSetCommand command) {
		TicketManualDkSetZiskejRequest request = new TicketManualDkSetZiskejRequest(
				command.lbManualLibrary(),
				command.lbManualLibrarySent()
		);

		callVoid(scope, (client, sigla) ->
				client.setTicketDkManual(sigla, command.ticketId(), request)
		);
	}

	@Override
	public void setTicketDkAuto(@NonNull SCOPE scope, @NonNull ZiskejTicketAutoDkSetCommand command) {
		// Only the ticket id is taken from the command; the request always carries
		// UPDATE_AVAILABILITY.
		TicketAutoDkSetZiskejRequest request = new TicketAutoDkSetZiskejRequest(
				TicketAutoAction.UPDATE_AVAILABILITY
		);

		callVoid(scope, (client, sigla) ->
				client.setTicketDkAuto(sigla, command.ticketId(), request)
		);
	}

	@Override
	public List<AutoSuggestion> getTicketAutoSuggestionBlocking(@NonNull SCOPE scope, @NonNull ZiskejTicket ziskejTicket) {
		// Kept in a variable because it also goes into the timeout message below.
		Duration maxWait = Duration.ofMinutes(2);

		// Configured with a two-minute maximum and a three-second interval; each attempt below is
		// a new remote call.
		Poller poller = Poller.ofFixedInterval(maxWait, Duration.ofSeconds(3));

		// The supplier returns empty while the server is still loading and a list once it is done;
		// an empty final result from the poller becomes the timeout exception built in
		// orElseThrow.
		return poller.waitFor(() -> {
			try {
				GetTicketAutoSuggestedDksZiskejResponse response = callWithResponse(scope, (client, sigla) ->
						client.getTicketAutoSuggestedDks(sigla, ziskejTicket.id())
				);
				// A reply that is not finished loading counts as not ready yet, and its partial
				// list is not used.
				if (!response.isLoadingFinished()) {
					return Optional.empty();
				}
				// Entries without a sigla are dropped before the assertions run, so they are
				// skipped rather than failing the call; non-eligible entries are dropped next, so
				// every AutoSuggestion built here has eligible set to true. The remaining entries
				// must have a non-blank doc id, title and note, or the assertion throws. The sigla
				// is upper-cased here, unlike the lowercased sigla used for requests.
				List<AutoSuggestion> autoSuggestions = response.dkList().stream()
						.filter(it -> StringUtil.hasLength(it.sigla()))
						.filter(AutoSuggestedDkZiskejResponse::isEligible)
						.map(autoSuggestedDkZiskejResponse ->
								new AutoSuggestion(
										StringUtil.assertHasTrimmedLength(autoSuggestedDkZiskejResponse.docId()),
										StringUtil.assertHasTrimmedLength(autoSuggestedDkZiskejResponse.sigla()).toUpperCase(),
										StringUtil.assertHasTrimmedLength(autoSuggestedDkZiskejResponse.title()),
										autoSuggestedDkZiskejResponse.isEligible(),
										StringUtil.assertHasTrimmedLength(autoSuggestedDkZiskejResponse.noteHtml())
								)
						).toList();
				return Optional.of(autoSuggestions);
			} catch (FeignException.BadRequest e) {
				throw new CannotGetAutoSuggestionException(ziskejTicket, e);
			}
		}).orElseThrow(() ->
				new CannotGetAutoSuggestionException(ziskejTicket, "Timeouted in %s".formatted(DateUtils.toHumanReadableDuration(maxWait)))
		);
	}

	@Override
	public void setTicketDkAutoOrder(@NonNull SCOPE scope, @NonNull ZiskejTicketAutoDkOrderSetCommand command) {
		// Each selected library contributes only its doc id and its lbManualLibrarySent value.
		TicketAutoOrderSetZiskejRequest request = new TicketAutoOrderSetZiskejRequest(
				ListUtil.convert(command.libraries(), source ->
						new TicketAutoSuggestedLibrarySelectionZiskejRequest(
								source.docId(),
								source.lbManualLibrarySent()
						)
				)
		);

		// The ticket id comes from the command's ticket object, not from a separate id field.
		callVoid(scope, (client, sigla) ->
				client.setTicketDkAutoOrder(sigla, command.ticket().id(), request)
		);
	}

	@Override
	@NonNull
	public ZiskejZkSubticket performTicketAssignmentAndGetSubticket(@NonNull SCOPE scope, @NonNull String ticketId, @NullableNotBlank String message) {
		// The message may be null; it is passed into the ASSIGN transition request unchanged.
		TicketTransitionPerformZiskejRequest request = new TicketTransitionPerformZiskejRequest(
				TicketTransitionIdZiskejRequest.ASSIGN,
				message
		);

		callVoid(scope, (client, sigla) ->
				client.performTicketTransition(sigla, ticketId, request)
		);

		// The transition call returns nothing, so the ticket is read again to learn the subticket
		// it now has.
		ZiskejTicket ticket = getTicket(scope, ticketId);

		// If the re-read ticket has no subticket id, this throws a NullPointerException whose
		// message includes the ticket; the ASSIGN transition has already been sent by then and
		// stays in effect.
		String subticketId = Objects.requireNonNull(
				ticket.subticketId(),
				() -> "Ziskej ticket with just performed 'assign' transition now should have a subticket id, but it has not (ticket %s)".formatted(ticket)
		);

		// A third remote call fetches the ZK subticket itself.
		return getZkSubticket(scope, subticketId);
	}

	@Override
	public void performTicketPrepare(@NonNull SCOPE scope, @NonNull String ticketId, @NullableNotBlank String message) {
		TicketTransitionPerformZiskejRequest request = new TicketTransitionPerformZiskejRequest(
				TicketTransitionIdZiskejRequest.PREPARE,
				message
		);

		callVoid(scope, (client, sigla) ->
				client.performTicketTransition(sigla, ticketId, request)
		);
	}

	@Override
	public void performTicketLendSync(@NonNull SCOPE ctx, @NonNull String ticketId, boolean exemplarWasLent, boolean exemplarWasReturned) {
		// When the copy was not lent nothing is sent, even if exemplarWasReturned is true.
		if (!exemplarWasLent) {
			return;
		}

		// The current status decides which transitions are still needed, so a transition is
		// skipped when the ticket is not in the status it starts from. Example: a PREPARED ticket
		// with lent and returned both true gets LENT and then RETURN; a ticket already LENT with
		// both flags true gets only RETURN.
		ZiskejTicket ziskejTicket = getTicket(ctx, ticketId);

		// Only a PREPARED ticket is moved to LENT; any other status skips this step without error.
		if (ziskejTicket.status() == ZiskejTicketStatus.PREPARED) {
			TicketTransitionPerformZiskejRequest requestLent = new TicketTransitionPerformZiskejRequest(
					TicketTransitionIdZiskejRequest.LENT,
					null
			);
			callVoid(ctx, (client, sigla) ->
					client.performTicketTransition(sigla, ticketId, requestLent)
			);
		}
		if (!exemplarWasReturned) {
			return;
		}

		// Read again because the LENT transition above may have changed the status; using the
		// first read would miss the RETURN for a ticket that was PREPARED.
		ziskejTicket = getTicket(ctx, ticketId);

		if (ziskejTicket.status() == ZiskejTicketStatus.LENT) {
			TicketTransitionPerformZiskejRequest requestReturned = new TicketTransitionPerformZiskejRequest(
					TicketTransitionIdZiskejRequest.RETURN,
					null
			);
			callVoid(ctx, (client, sigla) ->
					client.performTicketTransition(sigla, ticketId, requestReturned)
			);
		}
	}

	@Override
	public void performTicketClose(@NonNull SCOPE scope, @NonNull String ticketId, @NullableNotBlank String message) {
		TicketTransitionPerformZiskejRequest request = new TicketTransitionPerformZiskejRequest(
				TicketTransitionIdZiskejRequest.CLOSE,
				message
		);

		callVoid(scope, (client, sigla) ->
				client.performTicketTransition(sigla, ticketId, request)
		);
	}

	@Override
	public void setTicketReaderPickupInfo(@NonNull SCOPE scope, @NonNull ZiskejTicketReaderPickupInfoSetCommand command) {
		// Instants become dates in the Ziskej time zone, so the calendar day follows that zone;
		// for example, 23:30 UTC in a zone at UTC+1 is 00:30 the next day and sends that next day.
		// A null note is sent as an empty string, while readerPlace is passed as it is.
		TicketReaderPickupInfoSetZiskejRequest request = new TicketReaderPickupInfoSetZiskejRequest(
				DateUtils.instantToLocalDate(command.readerFromDate(), ziskejTimeZoneIdProvider.get()),
				DateUtils.instantToLocalDate(command.readerToDate(), ziskejTimeZoneIdProvider.get()),
				command.readerWithoutFee(),
				ObjectUtil.firstNotNull(command.readerNote(), ""),
				command.readerPlace()
		);

		callVoid(scope, (client, sigla) ->
				client.setTicketReaderPickupInfo(sigla, command.ticketId(), request)
		);
	}

	@Override
	@NonNull
	public TicketCancelStatus getTicketCancelStatus(@NonNull SCOPE scope, @NonNull String ticketId) {
		GetTicketCancelStatusZiskejResponse response = callWithResponse(scope, (client, sigla) ->
				client.getTicketCancelStatus(sigla, ticketId)
		);
		return response.cancelStatus();
	}

	@Override
	public void cancelTicket(@NonNull SCOPE scope, @NonNull ZiskejTicketCancellationCommand command) {
		// Checked first with a separate remote call; any status other than CAN_CANCEL makes
		// Assert.state throw IllegalStateException and no cancel request is sent.
		TicketCancelStatus cancelStatus = getTicketCancelStatus(scope, command.ticketId());
		Assert.state(cancelStatus == TicketCancelStatus.CAN_CANCEL, "Given state does not allowing ticket cancel");

		// The request always carries CANCEL; the command contributes only the ticket id.
		TicketCancellationZiskejRequest request = new TicketCancellationZiskejRequest(
				CancelActionZiskejRequest.CANCEL
		);

		callVoid(scope, (client, sigla) ->
				client.cancelTicket(sigla, command.ticketId(), request)
		);
	}

	@Override
	@NonNull
	public List<ZiskejZkSubticket> getExpandedZkSubtickets(@NonNull SCOPE scope, @Nullable Boolean open) {
		// The open flag is passed through unchanged, including null.
		GetZkSubticketsZiskejResponse response = callWithResponse(scope, (client, sigla) ->
				client.getExpandedZkSubtickets(sigla, open)
		);
		return Objects.requireNonNull(getZkSubticketsZiskejResponseToResultConverter.convert(response));
	}

	@Override
	@NonNull
	public ZiskejZkSubticket getZkSubticket(@NonNull SCOPE scope, @NonNull String subticketId) {
		ZkSubticketZiskejResponse response = callWithResponse(scope, (client, sigla) ->
				client.getZkSubticket(sigla, subticketId)
		);
		return Objects.requireNonNull(zkSubticketZiskejResponseToZiskejZkSubticketConverter.convert(response));
	}

	@Override
	public void performZkSubticketTransition(@NonNull SCOPE scope, @NonNull ZiskejZkSubticketTransitionPerformCommand command) {
		// Transition id and message come from the command as they are; unlike the ticket
		// transitions, this class does not pick the transition id.
		ZkSubticketTransitionPerformZiskejRequest request = new ZkSubticketTransitionPerformZiskejRequest(
				command.transitionId(),
				command.transitionMessage()
		);

		callVoid(scope, (client, sigla) ->
				client.performZkSubticketTransition(sigla, command.subticketId(), request)
		);
	}

	@Override
	@NonNull
	public ZkSubticketCancelStatus getZkSubticketCancelStatus(@NonNull SCOPE scope, @NonNull String subticketId) {
		GetZkSubticketCancelStatusZiskejResponse response = callWithResponse(scope, (client, sigla) ->
				client.getZkSubticketCancelStatus(sigla, subticketId)
		);
		return response.cancelStatus();
	}

	@Override
	public void cancelZkSubticket(@NonNull SCOPE scope, @NonNull ZiskejZkSubticketCancellationCommand command) {
		// askOnly true sends ASK_CANCEL and false sends CANCEL; unlike cancelTicket, no cancel
		// status is checked first.
		ZkSubticketCancelActionZiskejRequest cancelAction = command.askOnly()
				? ZkSubticketCancelActionZiskejRequest.ASK_CANCEL
				: ZkSubticketCancelActionZiskejRequest.CANCEL;

		ZkSubticketCancellationZiskejRequest request = new ZkSubticketCancellationZiskejRequest(
				cancelAction
		);

		callVoid(scope, (client, sigla) ->
				client.cancelZkSubticket(sigla, command.subticketId(), request)
		);
	}

	@Override
	@NonNull
	public List<ZiskejDkSubticket> getExpandedDkSubtickets(@NonNull SCOPE scope, @Nullable Boolean open) {
		// The open flag is passed through unchanged, including null.
		GetDkSubticketsZiskejResponse response = callWithResponse(scope, (client, sigla) ->
				client.getExpandedDkSubtickets(sigla, open)
		);
		return Objects.requireNonNull(getDkSubticketsZiskejResponseToResultConverter.convert(response));
	}

	@Override
	@NonNull
	public ZiskejDkSubticket getDkSubticket(@NonNull SCOPE scope, @NonNull String subticketId) {
		DkSubticketZiskejResponse response = callWithResponse(scope, (client, sigla) ->
				client.getDkSubticket(sigla, subticketId)
		);
		return Objects.requireNonNull(dkSubticketZiskejResponseToZiskejDkSubticketConverter.convert(response));
	}

	@Override
	public void performDkSubticketAccept(@NonNull SCOPE scope, @NonNull String subticketId) {
		// The accept variants below differ only in the factory used to build the request, each
		// taking its condition value as its argument; all of them send through
		// performDkSubticketTransition.
		DkSubticketTransitionPerformZiskejRequest request =
				DkSubticketTransitionPerformZiskejRequest.createSimple(
						DkSubticketTransitionIdZiskejRequest.ACCEPT
				);

		callVoid(scope, (client, sigla) ->
				client.performDkSubticketTransition(sigla, subticketId, request)
		);
	}

	@Override
	public void performDkSubticketAcceptWithHigherFeeCondition(@NonNull SCOPE scope, @NonNull String subticketId, @NonNull Integer feeValue) {
		// The fee value is handed to the factory as it is; this class does no range checks on it.
		DkSubticketTransitionPerformZiskejRequest request =
				DkSubticketTransitionPerformZiskejRequest.createConditionallyAcceptFee(
						feeValue
				);

		callVoid(scope, (client, sigla) ->
				client.performDkSubticketTransition(sigla, subticketId, request)
		);
	}

	@Override
	public void performDkSubticketAcceptWithAnotherEditionCondition(@NonNull SCOPE scope, @NonNull String subticketId, @NonNull String editionValue) {
		DkSubticketTransitionPerformZiskejRequest request =
				DkSubticketTransitionPerformZiskejRequest.createConditionallyAcceptEdition(
						editionValue
				);

		callVoid(scope, (client, sigla) ->
				client.performDkSubticketTransition(sigla, subticketId, request)
		);
	}

	@Override
	public void performDkSubticketAcceptWithLaterSendDateCondition(@NonNull SCOPE scope, @NonNull String subticketId, @NonNull LocalDate sendDateValue) {
		// The send date is a LocalDate, so it reaches the factory without any time zone
		// conversion.
		DkSubticketTransitionPerformZiskejRequest request =
				DkSubticketTransitionPerformZiskejRequest.createConditionallyAcceptSendDate(
						sendDateValue
				);

		callVoid(scope, (client, sigla) ->
				client.performDkSubticketTransition(sigla, subticketId, request)
		);
	}

	@Override
	public void performDkSubticketAcceptWithInPlaceOnlyCondition(@NonNull SCOPE scope, @NonNull String subticketId) {
		DkSubticketTransitionPerformZiskejRequest request =
				DkSubticketTransitionPerformZiskejRequest.createConditionallyAcceptOnlyHere();

		callVoid(scope, (client, sigla) ->
				client.performDkSubticketTransition(sigla, subticketId, request)
		);
	}

	@Override
	public void performDkSubticketAcceptWithShorterLoanPeriodCondition(@NonNull SCOPE scope, @NonNull String subticketId, @NonNull Integer loanPeriodDaysValue) {
		// The number of days is handed to the factory as it is; this class does no range checks on
		// it.
		DkSubticketTransitionPerformZiskejRequest request =
				DkSubticketTransitionPerformZiskejRequest.createConditionallyAcceptReturnDate(
						loanPeriodDaysValue
				);

		callVoid(scope, (client, sigla) ->
				client.performDkSubticketTransition(sigla, subticketId, request)
		);
	}

	@Override
	public void performDkSubticketSend(@NonNull SCOPE scope, @NonNull String subticketId) {
		// Read first so that a subticket which already has a send date is left alone; calling this
		// method again therefore sends SEND at most once per subticket, as far as the server
		// reports a send date.
		ZiskejDkSubticket subticket = getDkSubticket(scope, subticketId);

		if (subticket.sendDate() != null) {
			return;
		}

		DkSubticketTransitionPerformZiskejRequest request =
				DkSubticketTransitionPerformZiskejRequest.createSimple(
						DkSubticketTransitionIdZiskejRequest.SEND
				);

		callVoid(scope, (client, sigla) ->
				client.performDkSubticketTransition(sigla, subticketId, request)
		);
	}

	@Override
	public void performDkSubticketClose(@NonNull SCOPE scope, @NonNull String subticketId) {
		DkSubticketTransitionPerformZiskejRequest request =
				DkSubticketTransitionPerformZiskejRequest.createSimple(
						DkSubticketTransitionIdZiskejRequest.CLOSE
				);

		callVoid(scope, (client, sigla) ->
				client.performDkSubticketTransition(sigla, subticketId, request)
		);
	}

	private ZiskejClient getClientByDepartment(SCOPE scope) {
		// A new Feign client is built on every call, so base URL and authorization always reflect
		// the current scope. Interceptors run in the order added: Accept header, user agent, then
		// the scope's authorization change. Level FULL makes Feign log headers and bodies of
		// requests and responses through the ZiskejClient logger. SpringMvcContract lets Feign
		// read Spring MVC mapping annotations on the ZiskejClient interface.
		return Feign.builder()
				.encoder(new JacksonEncoder(objectMapper))
				.decoder(new JacksonDecoder(objectMapper))
				.logger(new Slf4jLogger(ZiskejClient.class))
				.logLevel(feign.Logger.Level.FULL)
				.requestInterceptor(HeaderAddingRequestInterceptor.ofStaticValue(
						"Accept",
						"application/json"
				))
				.requestInterceptor(userAgentAddingInterceptor)
				.requestInterceptor(template -> authorizationContextualRequestModifier.getOn(template, scope))
				.contract(new SpringMvcContract())
				.target(
						ZiskejClient.class,
						ziskejBaseUrlProvider.getOn(scope)
				);
	}

	/**
	 * The enabled check runs first, so for a disabled scope no client is built and no base URL or
	 * sigla is resolved; exceptions thrown by the lambda, such as FeignException, pass through
	 * unchanged.
	 */
	private <RET> RET callWithResponse(SCOPE ctx, BiFunction<ZiskejClient, String, RET> clientAndSiglaConsumer) {
		enabledAsserter.accept(ctx);

		ZiskejClient client = getClientByDepartment(ctx);
		// The sigla is resolved after the client is built and passed on as the lambda's second
		// argument.
		String sigla = lowercasedSiglaProvider.getOn(ctx);
		return clientAndSiglaConsumer.apply(client, sigla);
	}

	/**
	 * Lets methods whose client call has no result reuse callWithResponse and its enabled check
	 * and client setup.
	 */
	private void callVoid(SCOPE ctx, BiConsumer<ZiskejClient, String> clientAndSiglaConsumer) {
		callWithResponse(ctx, (client, sigla) -> {
			clientAndSiglaConsumer.accept(client, sigla);
			return void.class; // placeholder result, the consumer itself returns nothing
		});
	}
}
