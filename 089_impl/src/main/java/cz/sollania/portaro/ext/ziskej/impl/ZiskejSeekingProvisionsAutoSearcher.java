/*
 * Starts an automatic provider search for one seeking through the Získej client. It first requires
 * the seeking to allow auto-search. It then fetches the Získej ticket and switches it to automatic
 * mode. Next it fetches the ticket's auto-suggestions, blocking until they arrive. Each suggestion
 * becomes a new provision whose provider library is resolved from the suggestion's sigla in the
 * command's department. These provisions replace the seeking's pending ones, and the modified
 * seeking is saved.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.validation.uppercase.Uppercase;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.ziskej.ContextualZiskejClient;
import cz.sollania.portaro.ext.ziskej.model.AutoSuggestion;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicket;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketAutoDkSetCommand;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.loan.ill.SeekingProvision;
import cz.sollania.portaro.loan.ill.SeekingProvisionDeliveryChannel;
import cz.sollania.portaro.loan.ill.process.SeekingProvisionsSearchStartCommand;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
public class ZiskejSeekingProvisionsAutoSearcher implements Consumer<@NonNull SeekingProvisionsSearchStartCommand> {

  // constructor params
  @NonNull
  private final ContextualZiskejClient<Department> contextualZiskejClient;

  @NonNull
  private final ContextualFunction<String, Department, BasicUser> newLibraryCreatingContextualLibraryBySiglaLoader;

  @NonNull
  private final Saver<Seeking, ?> seekingSaver;

  @Override
  @Transactional
  public void accept(@NonNull SeekingProvisionsSearchStartCommand command) {
    // Fails before any remote call, so a seeking that may not auto-search leaves the Získej ticket
    // unchanged.
    command.seeking().canAutoSearchProvisions().throwIfCannot();

    String ziskejTicketId = command.seeking().getZiskejTicketId();

    // This ticket, fetched before the auto switch, is the one later passed to the suggestion
    // request.
    ZiskejTicket ticket = this.contextualZiskejClient.getTicket(command.ctx(), ziskejTicketId);

    // Auto mode is set before the suggestions are requested in
    // getAndSaveZiskejOrderOfAutoSuggestions.
    this.contextualZiskejClient.setTicketDkAuto(command.ctx(), new ZiskejTicketAutoDkSetCommand(ziskejTicketId));

    getAndSaveZiskejOrderOfAutoSuggestions(command, ticket);
  }

  private          void                getAndSaveZiskejOrderOfAutoSuggestions(SeekingProvisionsSearchStartCommand command, ZiskejTicket ticket) {
    // With no suggestions, an empty list reaches replacePending.
    List<AutoSuggestion> autoSuggestions = this.contextualZiskejClient.getTicketAutoSuggestionBlocking(command.ctx(), ticket);

    List<SeekingProvision> pendingProvisions = ListUtil.convert(autoSuggestions, suggestion -> createNewIllSeekingProvision(command, suggestion));

    // The seeking returned by touchProvisionList is the one saved, not command.seeking() itself.
    Seeking modified = command.seeking().touchProvisionList(provisionList -> provisionList.replacePending(pendingProvisions));
    seekingSaver.save(modified);
  }

  private          SeekingProvision    createNewIllSeekingProvision(SeekingProvisionsSearchStartCommand command, AutoSuggestion source) {
    // Each provision gets a fresh UUID, the seeking's id, the provider resolved from the sigla and
    // the default delivery channel; every other field is null.
    return new SeekingProvision(
            UuidGenerator.forIdentifier(),
            command.seeking().getId(),
            getProviderLibrary(source.sigla(), command.ctx()),
            null,
            SeekingProvisionDeliveryChannel.DEFAULT_PROVIDER.get(),
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null
    );
  }
  /**
   * The sigla must be non-null and uppercase, and it is resolved against the command's department.
   */
  private          BasicUser           getProviderLibrary(@NonNull @Uppercase String sigla, @NonNull Department ctx) {
    return this.newLibraryCreatingContextualLibraryBySiglaLoader.getOn(sigla, ctx);
  }

}
