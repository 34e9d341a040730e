/*
 * Turns a person editation command into a ForeignUserResponse by copying its scalar fields
 * directly and rebuilding each collection field as new request or response objects. Every
 * collection getter on the command yields a nullable Optional, and each helper keeps all three of
 * its states apart: a null stays null, an empty Optional stays empty, and a present list is mapped
 * element by element. This lets a consumer still tell a field that was never given from one given
 * as empty.
 */
package cz.sollania.portaro.ext.synchronizer.single;

import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.request.EditorAccountEditationRequest;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;
import cz.sollania.portaro.user.edit.response.PhoneNumberEditationResponse;
import cz.sollania.portaro.user.edit.response.UserAddressEditationResponse;
import cz.sollania.portaro.user.edit.response.UserEmailEditationResponse;

import java.util.List;
import java.util.Optional;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

/**
 * Has no state of its own, so one instance can convert any number of commands.
 */
public class PersonEditationCommandToForeignUserResponseConverter implements Converter<PersonEditationCommand, ForeignUserResponse> {
    @Override
    @Nullable
    public ForeignUserResponse convert(PersonEditationCommand command) {
        // The arguments are positional, so their order must follow the ForeignUserResponse
        // constructor. The five collection values sit between the id and the name fields, and the
        // scalar values are passed through unchanged.
        return new ForeignUserResponse(
                command.getId(),
                getReaderAccounts(command),
                getEditorAccounts(command),
                getEmails(command),
                getPhoneNumbers(command),
                getAddresses(command),
                command.getFirstName(),
                command.getLastName(),
                command.getPrefixDegree(),
                command.getSuffixDegree(),
                command.getBirthDate(),
                command.getGuId(),
                command.getNetId(),
                command.getBakalariId(),
                command.getJobAddress(),
                command.getEducationLevel(),
                command.getSchoolClass()
        );
    }

    @Nullable
    private Optional<List<EditorAccountEditationRequest>> getEditorAccounts(PersonEditationCommand command) {
        // The null check guards only the Optional itself, because calling map on a null Optional
        // would throw. If the Optional is empty, map leaves it empty. Each editor account is
        // rebuilt through the create factory from its five values, and Stream.toList gives an
        // unmodifiable list in the source order.
        return command.getEditorAccounts() != null
                ? command
                .getEditorAccounts()
                .map(editorAccounts -> editorAccounts.stream()
                        .map(editorAccount -> EditorAccountEditationRequest.create(
                                editorAccount.getWithServicePrivileges(),
                                editorAccount.getValidationCode(),
                                editorAccount.getGroup(),
                                editorAccount.getEditLevel(),
                                editorAccount.getActive()
                        )).toList())
                : null;
    }

    @Nullable
    private Optional<List<ReaderAccountEditationRequest>> getReaderAccounts(PersonEditationCommand command) {
        // Works in the same three-state way as the editor account helper. Each reader account is
        // rebuilt from its thirteen values, so a command holding two reader accounts yields an
        // Optional of a two-element list in the same order.
        return command.getReaderAccounts() != null
                ? command
                .getReaderAccounts()
                .map(readerAccounts -> readerAccounts.stream()
                        .map(readerAccount -> ReaderAccountEditationRequest.create(
                                readerAccount.getDeleted(),
                                readerAccount.getBlocked(),
                                readerAccount.getReaderCategory(),
                                readerAccount.getOriginDepartment(),
                                readerAccount.getReservationsPrintType(),
                                readerAccount.getOverdueNoticesPrintType(),
                                readerAccount.getCardNumber(),
                                readerAccount.getBarCode(),
                                readerAccount.getNote(),
                                readerAccount.getRfid(),
                                readerAccount.getRegistrationDate(),
                                readerAccount.getRegistrationExpirationDate(),
                                readerAccount.getLibrarianMessage())
                        ).toList())
                : null;
    }

    @Nullable
    private Optional<List<UserAddressEditationResponse>> getAddresses(PersonEditationCommand command) {
        // The Optional here wraps a container and not a list, so list() is called first to get the
        // elements to stream. Each address's seven components are copied into a new response
        // record.
        return command.getAddresses() != null
                ? command
                .getAddresses()
                .map(addresses -> addresses
                        .list()
                        .stream()
                        .map(address -> new UserAddressEditationResponse(
                                address.permanent(),
                                address.mailing(),
                                address.source(),
                                address.street(),
                                address.city(),
                                address.postalCode(),
                                address.country()
                        )).toList())
                : null;
    }

    @Nullable
    private Optional<List<PhoneNumberEditationResponse>> getPhoneNumbers(PersonEditationCommand command) {
        // Unwraps the phone container through list() and keeps each phone's value, SMS capability
        // and source, in the source order.
        return command.getPhoneNumbers() != null
                ? command
                .getPhoneNumbers()
                .map(phones -> phones
                        .list()
                        .stream()
                        .map(phone -> new PhoneNumberEditationResponse(
                                phone.value(),
                                phone.smsCapable(),
                                phone.source()))
                        .toList())
                : null;
    }

    @Nullable
    private Optional<List<UserEmailEditationResponse>> getEmails(PersonEditationCommand command) {
        // Like the phone helper, but only each email's value and source are carried over into the
        // response.
        return command.getEmails() != null
                ? command.getEmails()
                .map(emails -> emails
                        .list()
                        .stream()
                        .map(email -> new UserEmailEditationResponse(
                                email.value(),
                                email.source())).toList())
                : null;
    }
}
