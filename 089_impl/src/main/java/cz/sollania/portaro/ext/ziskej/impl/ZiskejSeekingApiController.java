/*
 * Exposes HTTP endpoints for seekings linked to Získej. The two GET callbacks look up a seeking by
 * a Získej ticket or subticket id from the path. When one is found, it is updated with the
 * request's department. When none is found, a department-wide synchronizer runs instead. The POST
 * endpoint checks the SEEKING_SEARCH permission, then packs the request body, the current time,
 * the department and the caller's authentication into a command for the link creator. Each
 * endpoint returns an ok response once its collaborator calls return.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.business.update.CompositeSubjectUpdater;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.synchronizer.AuthIsolatedContextualBulkSynchronizer;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.loan.ill.IllLoanSecurityActions;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchingByIdLoader;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.time.Instant;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Tag(name = "seeking")
@RequestMapping
@ResponseBody
@Slf4j
@RequiredArgsConstructor
public class ZiskejSeekingApiController extends GenericApiController {

  public static final String UPDATE_TICKET_PATH = "/api/ziskej/update-ziskej-ticket/{ticket_id}";
  public static final String UPDATE_SUBTICKET_PATH = "/api/ziskej/update-ziskej-subticket/{subticket_id}";
  public static final String CREATE_LINK_PATH = "/api/ziskej/create-ziskej-link";

  @NonNull
  private final SeekingZiskejLinkCreator seekingZiskejLinkCreator;

  @NonNull
  private final ByIdOptLoadable<Seeking, String> seekingByZiskejTicketIdLoader;

  @NonNull
  private final SearchingByIdLoader<Seeking, String, RangePaging> seekingByZiskejSubticketIdLoader;

  @NonNull
  private final CompositeSubjectUpdater<Seeking, Department> isolatedSeekingUpdater;

  /**
   * Runs only in the ticket callback, and only when no seeking matches the ticket id; it covers
   * the whole department rather than one seeking.
   */
  @NonNull
  private final AuthIsolatedContextualBulkSynchronizer<Seeking> authIsolatedDepartmentedZiskejSeekedSeekingSynchronizer;

  /**
   * Counterpart of the seeked synchronizer, used only as the subticket callback's fallback.
   */
  @NonNull
  private final AuthIsolatedContextualBulkSynchronizer<Seeking> authIsolatedDepartmentedZiskejProvidedSeekingSynchronizer;

  /**
   * Used only by createZiskejLink; neither callback in this class calls it.
   */
  @NonNull
  private final cz.sollania.portaro.security.SecurityManager securityManager;



  /**
   * Callback ze Získej pro ticket. Aktualizuje nalezený seeking, jinak synchronizuje seekingy oddělení.
   * @param ticketId ID ticketu v Získej
   * @param ctx oddělení z požadavku
   * @return vždy OK
   */
  @GetMapping(UPDATE_TICKET_PATH)
  public ActionResponse updateZiskejSeekedSeeking(@PathVariable("ticket_id") String ticketId, @CurrentDepartment Department ctx) {
    log.info("Ziskej ticket callback fired with ticket id {}", ticketId);

    // A miss does not fail the request: the else branch synchronizes the department's seeked
    // seekings instead.
    Optional<Seeking> seeking = this.seekingByZiskejTicketIdLoader.findById(ticketId);

    if (seeking.isPresent()) {
      isolatedSeekingUpdater.update(seeking.get(), ctx);
    } else {
      this.authIsolatedDepartmentedZiskejSeekedSeekingSynchronizer.synchronizeOn(ctx);
    }

    return FinishedActionResponse.ok();
  }

  /**
   * Callback ze Získej pro subticket. Aktualizuje nalezený seeking, jinak synchronizuje seekingy oddělení.
   * @param subticketId ID subticketu v Získej
   * @param ctx oddělení z požadavku
   * @return vždy OK
   */
  @GetMapping(UPDATE_SUBTICKET_PATH)
  public ActionResponse updateZiskejProvidedSeeking(@PathVariable("subticket_id") String subticketId, @CurrentDepartment Department ctx) {
    log.info("Ziskej subticket callback fired with subticket id {}", subticketId);

    // Same lookup-or-synchronize pattern as the ticket callback, but the fallback uses the
    // provided-seeking synchronizer.
    Optional<Seeking> seeking = this.seekingByZiskejSubticketIdLoader.findById(subticketId);

    if (seeking.isPresent()) {
      isolatedSeekingUpdater.update(seeking.get(), ctx);
    } else {
      this.authIsolatedDepartmentedZiskejProvidedSeekingSynchronizer.synchronizeOn(ctx);
    }

    return FinishedActionResponse.ok();
  }

  /**
   * Validated body and current user feed a link-creation command; nothing is created unless the
   * permission check passes.
   */
  @PostMapping(CREATE_LINK_PATH)
  public ActionResponse createZiskejLink(
          @RequestBody @ValidFormObject SeekingZiskejLinkCreationRequest req,
          @CurrentDepartment Department ctx,
          UserAuthentication currentAuth
  ) {
    // Throws when the caller lacks the permission in this department, so no command is built and
    // the creator is never reached.
    this.securityManager.throwIfCannot(IllLoanSecurityActions.SEEKING_SEARCH, currentAuth, ctx);
    // The timestamp is taken at request time, on the server, not from the request body.
    var command = new SeekingZiskejLinkCreationCommand(req.id(), req.document(), Instant.now(), ctx, currentAuth);
    this.seekingZiskejLinkCreator.create(command);
    return FinishedActionResponse.ok();
  }

}
