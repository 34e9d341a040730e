package cz.sollania.portaro.user.edit.applier;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.Contact;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.request.ContactsEditationMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import lombok.NonNull;

/**
 * New emails of a user. Unless the mode is OVERWRITE_ALL, new emails are merged into the existing
 * ones; duplicates by value are replaced or skipped depending on the mode. With OVERWRITE_ALL the
 * list starts empty, so an empty request list removes all emails.
 */
public class EmailValueResolver implements BiFunction<User, SimpleEditableList<UserEmailEditationRequest, ContactsEditationMode>, List<Contact>> {

    @Override
    public List<Contact> apply(@NonNull User user, @NonNull SimpleEditableList<UserEmailEditationRequest, ContactsEditationMode> emailRequests) {
        List<Contact> requested = ListUtil.convert(emailRequests.list(), emailRequest -> Contact.createNewEmail(user.getId(), emailRequest.value(), emailRequest.source()));
        return merge(user.getEmails(), requested, emailRequests.mode());
    }

    /**
     * Existing contacts (unless OVERWRITE_ALL) with the requested ones merged in by type and value.
     */
    static List<Contact> merge(@NonNull List<Contact> existing, @NonNull List<Contact> requested, @NonNull ContactsEditationMode mode) {
        List<Contact> res = new ArrayList<>();
        if (mode != ContactsEditationMode.OVERWRITE_ALL) {
            res.addAll(existing);
        }
        for (Contact contact : requested) {
            switch (mode) {
                case OVERWRITE_DUPLICATE_VALUES_OR_APPEND, OVERWRITE_ALL -> ListUtil.mergeOrAppend(res, contact::typeAndValueEquals, contact, existingContact -> contact);
                case SKIP_DUPLICATE_VALUES_OR_APPEND -> ListUtil.mergeOrAppend(res, contact::typeAndValueEquals, contact, existingContact -> existingContact);
            }
        }
        return res;
    }
}
