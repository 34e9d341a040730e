/*
 * Maps a subticket response from the service into the ZiskejZkSubticket model, field by field in
 * constructor order. Most values are copied straight through. Status, refuse reason and document
 * are built by the private helpers below, the exemplar by ZiskejConverterUtils, and the two fee
 * values are wrapped as Price in Czech crowns.
 */
package cz.sollania.portaro.ext.ziskej;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.ext.ziskej.json.RefuseReasonZiskejRequestResponse;
import cz.sollania.portaro.ext.ziskej.json.SubticketStatusZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.ZkSubticketZiskejResponse;
import cz.sollania.portaro.ext.ziskej.model.ZiskejDocument;
import cz.sollania.portaro.ext.ziskej.model.ZiskejRefuseReason;
import cz.sollania.portaro.ext.ziskej.model.ZiskejSubticketStatus;
import cz.sollania.portaro.ext.ziskej.model.ZiskejZkSubticket;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.finance.Price;

import jakarta.annotation.Nullable;

import java.math.BigDecimal;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class ZkSubticketZiskejResponseToZiskejZkSubticketConverter implements Converter<ZkSubticketZiskejResponse, ZiskejZkSubticket> {
  @NonNull
  @Override
  public ZiskejZkSubticket convert(@NonNull ZkSubticketZiskejResponse subticketResponse) {
    // The constructor is positional, so a reordered argument can land in the wrong field without a
    // compile error wherever the types match, as they do for the run of date fields.
    return new ZiskejZkSubticket(
        subticketResponse.subticketId(),
        subticketResponse.ticketId(),
        subticketResponse.subticketUrl(),
        subticketResponse.hid(),
        subticketResponse.siglaDk().toUpperCase(),
        mapDocument(subticketResponse),
        ZiskejConverterUtils.mapExemplar(subticketResponse),
        mapStatus(subticketResponse),
        subticketResponse.statusLabel(),
        subticketResponse.open(),
        mapRefuseReason(subticketResponse),
        subticketResponse.snailMail(),
        new Price(new BigDecimal(subticketResponse.feeDk().intValue()), Currency.czk()),
        subticketResponse.condReason(),
        subticketResponse.conditionAFeeValue() == null
            ? null
            : new Price(
            new BigDecimal(subticketResponse.conditionAFeeValue().intValue()),
            Currency.czk()
        ),
        subticketResponse.conditionASendDateValue(),
        subticketResponse.conditionAEditionValue(),
        subticketResponse.conditionAReturnDValue(),
        subticketResponse.acceptedDate(),
        subticketResponse.condAcceptedDate(),
        subticketResponse.sentDate(),
        subticketResponse.backDate(),
        subticketResponse.sentBackDate(),
        subticketResponse.closedDate(),
        subticketResponse.countMessages(),
        subticketResponse.countMessagesUnread(),
        subticketResponse.createdDatetime(),
        subticketResponse.updatedDatetime()
    );
  }

  @NonNull
  private static ZiskejSubticketStatus mapStatus(@NonNull ZkSubticketZiskejResponse ticketResponse) {
    return SubticketStatusZiskejResponse.mapToModel(ticketResponse.status());
  }

  @Nullable
  private static ZiskejRefuseReason mapRefuseReason(@NonNull ZkSubticketZiskejResponse ticketResponse) {
    if (ticketResponse.refuseReason() == null)
      return null;
    else
      return RefuseReasonZiskejRequestResponse.mapToModel(ticketResponse.refuseReason());
  }

  @NonNull
  private static ZiskejDocument mapDocument(@NonNull ZkSubticketZiskejResponse ticketResponse) {
    return new ZiskejDocument(
        StringUtil.notBlankString(ticketResponse.docId()),
        StringUtil.notBlankString(ticketResponse.docDkId()),
        StringUtil.requireNotBlank(ticketResponse.bibliographicReference())
    );
  }
}
