/*
 * Jackson-bound view of one subticket as a donor library sees it, mapping snake_case JSON keys
 * onto record components. Identifiers, status, fees, message counts and timestamps are marked
 * @NonNull. Document ids, exemplar codes, condition values and the milestone dates are optional.
 * Its rfid and barcode components satisfy ExemplarableZiskejResponse, so code that needs only
 * exemplar codes can take it through that interface.
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import cz.sollania.portaro.commons.validation.lowercase.Lowercase;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.annotation.Nullable;

import java.time.Instant;
import java.time.LocalDate;

import lombok.NonNull;

public record DkSubticketZiskejResponse(@NonNull @JsonProperty("subticket_id") String subticketId,
                                        @NonNull @JsonProperty("hid") Integer hid,
                                        @NonNull @JsonProperty("sigla_zk") @Lowercase String siglaZk,
                                        @NonNull @JsonProperty("subticket_url") String subticketUrl,
                                        @NonNull @JsonProperty("bibliographic_reference") String bibliographicReference,
                                        @NullableNotBlank @JsonProperty("doc_id") String docId,
                                        @NullableNotBlank @JsonProperty("doc_dk_id") String docDkId,
                                        @NullableNotBlank @JsonProperty("rfid") String rfid,
                                        @NullableNotBlank @JsonProperty("barcode") String barcode,
                                        @NonNull @JsonProperty("status") SubticketStatusZiskejResponse status,
                                        @NonNull @JsonProperty("status_label") String statusLabel,
                                        @JsonProperty("is_open") boolean open,
                                        @Nullable
                                        @JsonProperty("refuse_reason")
                                        @JsonDeserialize(using = RefuseReasonZiskejResponseDeserializer.class)
                                        RefuseReasonZiskejRequestResponse refuseReason, /* Reusing REQUEST enum. Response seems to contain the same options. See RefuseReasonZiskejResponseDeserializer. */
                                        @JsonProperty("is_snail_mail") boolean snailMail,
                                        @NonNull @JsonProperty("fee_dk") Integer feeDk,
                                        @Nullable @JsonProperty("cond_reason") ConditionReasonZiskejRequestResponse condReason, // Reusing REQUEST enum. Response seems to contain the same options.
                                        @Nullable @JsonProperty("cond_a_fee_value") Integer conditionAFeeValue,
                                        @Nullable @JsonProperty("cond_a_send_date_value") LocalDate conditionASendDateValue,
                                        @NullableNotBlank @JsonProperty("cond_a_edition_value") String conditionAEditionValue,
                                        @Nullable @JsonProperty("cond_a_return_d_value") Integer conditionAReturnDValue,
                                        @Nullable @JsonProperty("accepted_date") LocalDate acceptedDate,
                                        @Nullable @JsonProperty("cond_accepted_date") LocalDate condAcceptedDate,
                                        @Nullable @JsonProperty("sent_date") LocalDate sentDate,
                                        @Nullable @JsonProperty("back_date") LocalDate backDate,
                                        @Nullable @JsonProperty("sent_back_date") LocalDate sentBackDate,
                                        @Nullable @JsonProperty("closed_date") LocalDate closedDate,
                                        @NonNull @JsonProperty("count_messages") Integer countMessages,
                                        @NonNull @JsonProperty("count_messages_unread") Integer countMessagesUnread,
                                        @NonNull @JsonProperty("created_datetime") Instant createdDatetime,
                                        @NonNull @JsonProperty("updated_datetime") Instant updatedDatetime
)
implements ExemplarableZiskejResponse
{}
