/*
 * Converts phone requests into new phone contacts of the user and merges them into the user's
 * current phone numbers. It uses EmailValueResolver.merge, so the three modes behave as they do
 * for emails.
 */
package cz.sollania.portaro.user.edit.applier;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.Contact;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.request.ContactsEditationMode;

import java.util.List;
import java.util.function.BiFunction;

import lombok.NonNull;

/**
 * New phone numbers of a user; they follow the same merge modes as emails.
 */
public class PhoneNumberValueResolver implements BiFunction<User, SimpleEditableList<PhoneNumberEditationRequest, ContactsEditationMode>, List<Contact>> {

    @Override
    public List<Contact> apply(@NonNull User user, @NonNull SimpleEditableList<PhoneNumberEditationRequest, ContactsEditationMode> phoneRequests) {
        // Unlike the other contact resolvers, this one does not fix the type. It comes from each
        // request's getContactType(), so two equal values of different types do not match.
        List<Contact> requested = ListUtil.convert(phoneRequests.list(), phoneRequest -> Contact.createNewPhone(user.getId(), phoneRequest.getContactType(), phoneRequest.value(), phoneRequest.source()));
        // In OVERWRITE_ALL mode the current phone numbers are dropped first.
        return EmailValueResolver.merge(user.getPhoneNumbers(), requested, phoneRequests.mode());
    }
}
