package cz.sollania.portaro.commons.crypto;

import cz.sollania.portaro.commons.object.repo.SingleValueRepository;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Stores values through the delegate and hands out its keys encrypted by {@link MessageCryptor},
 * so a key (e.g. a JSON token holding the value itself) can be given to the client unreadable.
 * A key that can not be decrypted restores nothing.
 */
@RequiredArgsConstructor
public class IdEncryptingSingleValueRepository<E> implements SingleValueRepository<E, String> {

    @NonNull
    private final MessageCryptor messageCryptor;

    @NonNull
    private final SingleValueRepository<E, String> delegate;

    @Override
    public String store(E value) {
        return messageCryptor.encrypt(delegate.store(value));
    }

    @Override
    public Optional<E> restore(String encryptedId) {
        final String id;
        try {
            id = messageCryptor.decrypt(encryptedId);
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
        return delegate.restore(id);
    }

}
