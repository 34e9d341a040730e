/*
 * Activates the next pending provision of a seeking. It first sets the ticket's provider on the
 * remote service, either as an ordered list of auto-suggested libraries or as one manually chosen
 * library. It then asks the service to assign the ticket and return a subticket. accept runs the
 * whole sequence in one transaction: check, fetch the ticket, choose the mode, assign remotely,
 * activate and save locally, store the subticket id and save again, then synchronize. Providers
 * are compared throughout by the sigla of each provision's known provider, which must load as a
 * Library.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.auth.context.AuthenticatedSubjectUpdater;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.validation.uppercase.Uppercase;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.ziskej.ContextualZiskejClient;
import cz.sollania.portaro.ext.ziskej.client.CannotGetAutoSuggestionException;
import cz.sollania.portaro.ext.ziskej.json.LibrarySentTypeZiskejRequest;
import cz.sollania.portaro.ext.ziskej.model.AutoSuggestion;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicket;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketAutoDkOrderSetCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketDocDataSource;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketManualDkSetCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketSuggestedLibrary;
import cz.sollania.portaro.ext.ziskej.model.ZiskejZkSubticket;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.loan.ill.SeekingProvision;
import cz.sollania.portaro.loan.ill.SeekingProvisionDeliveryChannel;
import cz.sollania.portaro.loan.ill.process.SeekingUpcomingProvisionActivateCommand;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@RequiredArgsConstructor
public class ZiskejSeekingUpcomingProvisionActivator implements Consumer<@NonNull SeekingUpcomingProvisionActivateCommand> {

  /**
   * Cap on how many pending provisions go into the auto order. For example, with five pending
   * provisions only the first three become suggested libraries, in list order.
   */
  public static final int MAX_SIZE_OF_AUTO_SUGGESTED_SELECTED_LIBRARIES = 3;

  @NonNull
  private final UserByBasicUserLoader userLoader;

  @NonNull
  private final ContextualZiskejClient<Department> contextualZiskejClient;

  @NonNull
  private final Saver<Seeking, ?> seekingSaver;

  @NonNull
  private final AuthenticatedSubjectUpdater<Seeking, Department> departmentedZiskejSeekedSeekingSynchronizer;

  @Override
  @Transactional
  public void accept(@NonNull SeekingUpcomingProvisionActivateCommand command) {
    // This guard runs before any remote call, so a seeking that cannot activate leaves the ticket
    // untouched on the service.
    command.seeking().canActivateUpcomingProvision().throwIfCannot();

    String ziskejTicketId = command.seeking().getZiskejTicketId();
    ZiskejTicket ticket = contextualZiskejClient.getTicket(command.ctx(), ziskejTicketId);

    // Read before local activation. Its sigla and delivery channel feed manual mode, and its sigla
    // is later checked against the assigned subticket.
    SeekingProvision activatingProvision = command.seeking().getProvisionList().existingFirstPendingProvision();

    // Auto mode needs an AUTO ticket and a suggestion for every pending provision. Otherwise only
    // this first pending provision is set manually.
    if (matchesWithAutomaticMode(command, ticket)) {
      setZiskejOrderOfAutoSuggestions(command, ticket);
    } else {
      setZiskejProviderLibraryManual(activatingProvision, command, ziskejTicketId);
    }

    // Assignment comes before local activation, so a sigla mismatch throws before the seeking is
    // modified or saved.
    String ziskejSubticketId = performZiskejAssignmentAndGetSubticket(ziskejTicketId, command.ctx(), activatingProvision);

    activateUpcomingProvision(command);
    // touchActiveProvision works on the active provision, so storing the subticket id has to
    // follow activation. Each step saves the seeking separately.
    assignZiskejSubticketIdToActiveProvision(command, ziskejSubticketId);

    // Synchronization runs last, so it sees both saved changes.
    departmentedZiskejSeekedSeekingSynchronizer.update(command.seeking(), command.ctx(), command.currentAuth());
  }

  /**
   * Returns false for a non-AUTO ticket, and also when suggestions cannot be fetched, because the
   * exception is swallowed and manual mode is used instead. With no pending provisions, allMatch
   * yields true.
   */
  private boolean matchesWithAutomaticMode(SeekingUpcomingProvisionActivateCommand command, ZiskejTicket ticket) {
    if (ticket.ticketDocDataSource() != ZiskejTicketDocDataSource.AUTO) {
      return false;
    }

    try {
      List<AutoSuggestion> autoSuggestions =
              contextualZiskejClient.getTicketAutoSuggestionBlocking(command.ctx(), ticket);

      return command.seeking()
              .getProvisionList()
              .pendingProvisions()
              .stream()
              .allMatch(pendingProvision -> findMatchingSuggestionWithProvision(pendingProvision, autoSuggestions)
                      .isPresent()
              );

    } catch (CannotGetAutoSuggestionException e) {
      return false;
    }
  }

  /**
   * Suggestions are fetched a second time here. Every pending provision was already shown to
   * match, which is what the orElseThrow below relies on. The stream order of pending provisions
   * becomes the order sent to the service.
   */
  private void setZiskejOrderOfAutoSuggestions(SeekingUpcomingProvisionActivateCommand command, ZiskejTicket ticket) {
    List<AutoSuggestion> autoSuggestions = contextualZiskejClient.getTicketAutoSuggestionBlocking(command.ctx(), ticket);

    List<ZiskejTicketSuggestedLibrary> suggestedLibraries = command.seeking()
            .getProvisionList()
            .pendingProvisions()
            .stream()
            .limit(MAX_SIZE_OF_AUTO_SUGGESTED_SELECTED_LIBRARIES)
            .map(provider -> {
              AutoSuggestion autoSuggestion = findMatchingSuggestionWithProvision(provider, autoSuggestions).orElseThrow();
              return new ZiskejTicketSuggestedLibrary(autoSuggestion.docId(), mapDeliveryChannelToLibrarySentType(provider.deliveryChannel()));
            })
            .toList();

    contextualZiskejClient.setTicketDkAutoOrder(command.ctx(), new ZiskejTicketAutoDkOrderSetCommand(ticket, suggestedLibraries));
  }

  /**
   * Looks up the suggestion whose sigla equals the provider's sigla. The result is empty when no
   * suggestion has that sigla.
   */
  private Optional<? extends AutoSuggestion> findMatchingSuggestionWithProvision(SeekingProvision provider,
                                                                                 List<AutoSuggestion> autoSuggestions) {
    String providerSigla = getProviderSigla(provider);
    return ListUtil.findSingleMatching(
            autoSuggestions,
            autoSuggestion -> autoSuggestion.sigla().equals(providerSigla),
            AutoSuggestion.class,
            providerSigla);
  }

  /**
   * Sends the ticket id, the provider's uppercase sigla and how the item travels (pickup or post)
   * for the single provision being activated.
   */
  private void setZiskejProviderLibraryManual(SeekingProvision activatingProvision,
                                              SeekingUpcomingProvisionActivateCommand command,
                                              @NonNull String ziskejTicketId) {
    LibrarySentTypeZiskejRequest librarySentType = mapDeliveryChannelToLibrarySentType(activatingProvision.deliveryChannel());
    @Uppercase String providerSigla = getProviderSigla(activatingProvision);

    ZiskejTicketManualDkSetCommand dkSetCommand = new ZiskejTicketManualDkSetCommand(ziskejTicketId, providerSigla, librarySentType);
    contextualZiskejClient.setTicketDkManual(command.ctx(), dkSetCommand);
  }

  /**
   * The switch expression covers both enum constants: PICKUP maps to PICK and POST maps to SENT.
   */
  private static LibrarySentTypeZiskejRequest mapDeliveryChannelToLibrarySentType(@NonNull SeekingProvisionDeliveryChannel deliveryChannel) {
    return switch (deliveryChannel) {
      case PICKUP -> LibrarySentTypeZiskejRequest.PICK;
      case POST -> LibrarySentTypeZiskejRequest.SENT;
    };
  }

  private void activateUpcomingProvision(@NonNull SeekingUpcomingProvisionActivateCommand command) {
    Seeking modified = command.seeking().activateUpcomingProvision(command.date());
    seekingSaver.save(modified);
  }

  private @NonNull String performZiskejAssignmentAndGetSubticket(@NonNull String ziskejTicketId,
                                                                 @NonNull Department ctx,
                                                                 @NonNull SeekingProvision pendingProvision) {
    @NonNull ZiskejZkSubticket subticket = contextualZiskejClient.performTicketAssignmentAndGetSubticket(ctx, ziskejTicketId, null);
    // Assert.state throws IllegalStateException when the service assigned a library other than the
    // pending provision's provider.
    Assert.state(subticket.siglaDk().equals(getProviderSigla(pendingProvision)), "Assigned subticket's sigla does not match provider sigla");
    return subticket.id();
  }

  private void assignZiskejSubticketIdToActiveProvision(@NonNull SeekingUpcomingProvisionActivateCommand command, String ziskejSubticketId) {
    Seeking modified = command.seeking().touchActiveProvision(activeProvision -> activeProvision.withZiskejSubticketSyncId(ziskejSubticketId));
    seekingSaver.save(modified);
  }

  /**
   * Assert.isInstanceOf throws IllegalArgumentException when the loaded provider user is not a
   * Library. Every provision passed here therefore needs a known provider that is a library.
   */
  private @NonNull @Uppercase String getProviderSigla(@NonNull SeekingProvision provision) {
    User providerUser = userLoader.getUser(provision.knownProvider());
    Assert.isInstanceOf(Library.class, providerUser);
    Library providerLibrary = (Library) providerUser;
    return providerLibrary.getSigla();
  }


}
