package cz.sollania.portaro.user.role.reader;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.NonNull;

/**
 * Body of the reader deletion call (POST /smaz_cten): the reader role id and which checks the
 * appserver is to make before deleting.
 */
@JacksonXmlRootElement(localName = "smaz_cten")
public record ReaderDeletionRequestAppserver(
        @JacksonXmlProperty(localName = "ID_CTEN") @NonNull Long userId,
        @JacksonXmlProperty(localName = "KONTROLA_DLUHU") boolean checkUserRegistrationDebt,
        @JacksonXmlProperty(localName = "KONTROLA_VYPUJCEK") boolean checkActiveUserLoans
) {
}
