/*
 * Serves REST endpoints under /api/message for listing a message's sendings and for printing
 * unsent postal reminders. Both endpoints build fixed search parameters with StaticParamsModifier
 * and read the items from a single RangePaging.forAll() page of the sending loader. The print
 * endpoint merges the reminders' fulltext PDFs into one inline download written straight to the
 * HTTP response. Only after that does it record one event and save every found sending with it.
 */
package cz.sollania.portaro.view.web.rest.message;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.DownloadFileStreamReader;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.messages.MessageConstants;
import cz.sollania.portaro.messages.MessageMedium;
import cz.sollania.portaro.messages.MessageSendingsSendStatus;
import cz.sollania.portaro.messages.MessageTopic;
import cz.sollania.portaro.messages.dto.Message;
import cz.sollania.portaro.messages.dto.MessageSending;
import cz.sollania.portaro.messages.dto.MessageSendingPost;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.view.web.stream.PdfByIdentifiedFilesMerger;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.servlet.http.HttpServletResponse;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/message")
@ResponseBody
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"messageSendingSaver", "messageSendingSearchLoader", "eventer", "identifiedFileLoader", "pdfByIdentifiedFilesMerger"})))
public class MessageApiController extends GenericApiController {
    // Persists the sendings after the reminders are printed.
    @NonNull
    private final Saver<MessageSending, ?> messageSendingSaver;

    // Single search source for both endpoints, queried with parameters built here.
    @NonNull
    private final PageSearchLoader<MapBackedParams, MessageSending, RangePaging> messageSendingSearchLoader;

    @NonNull
    private final Eventer eventer;

    @NonNull
    private final ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;

    @NonNull
    private final PdfByIdentifiedFilesMerger pdfByIdentifiedFilesMerger;

    @GetMapping("{messageId}/sendings")
    public List<MessageSending> getMessageSendingsByMessageId(@PathVariable("messageId") Message message) {
        MapBackedParams searchParams = MapBackedParams.build(StaticParamsModifier.of(MessageConstants.SearchParams.MESSAGE, message));

        return messageSendingSearchLoader.getPage(RangePaging.forAll(), searchParams).getItems();
    }

    @GetMapping("print-reminders")
    public void downloadUnsentPostSendingReminders(@CurrentDepartment Department currentDepartment, UserAuthentication currentAuth, HttpServletResponse response) {
        MapBackedParams searchParams = MapBackedParams.build(StaticParamsModifier.of(
                MessageConstants.SearchParams.MESSAGE_STATUS, List.of(MessageSendingsSendStatus.UNSENT),
                MessageConstants.SearchParams.MESSAGE_MEDIUM, List.of(MessageMedium.POST),
                MessageConstants.SearchParams.TOPIC, List.of(MessageTopic.REMINDER)
        ));

        // The loader returns general MessageSending items, so only postal ones are kept, because
        // only they carry a fulltext id.
        List<MessageSendingPost> messageSendings = messageSendingSearchLoader.getPage(RangePaging.forAll(), searchParams).getItems()
                .stream().filter(MessageSendingPost.class::isInstance)
                .map(MessageSendingPost.class::cast)
                .toList();

        if (!messageSendings.isEmpty()) {
            // A sending without a fulltext id adds no page to the PDF.
            List<IdentifiedFile> pdfs = messageSendings.stream()
                    .map(MessageSendingPost::getFulltextId)
                    .filter(Objects::nonNull) // zajimaji me jen ten, co maji plnotext
                    .map(Long::valueOf)
                    .map(identifiedFileLoader::getById)
                    .toList();

            // Inline disposition lets the browser show the merged PDF instead of saving it.
            DownloadFileStreamReader downloadStreamHandler = new DownloadFileStreamReader(response).forceInlineContentDisposition();
            // Runs before the event is saved, so a failing merge leaves every sending unmarked.
            pdfByIdentifiedFilesMerger.mergePdfs("reminders.pdf", pdfs, downloadStreamHandler);

            // One event is shared by the whole batch.
            Event event = eventer.save("message-sending", currentAuth, currentDepartment, null);
            // peek sets the events on each sending right before it is saved, including sendings
            // whose PDF was skipped.
            messageSendings.stream().peek(sending -> {
                sending.setPrintingEvent(event);
                sending.setSendingEvent(event);
            }).forEach(messageSendingSaver::save);
        }
    }
}
