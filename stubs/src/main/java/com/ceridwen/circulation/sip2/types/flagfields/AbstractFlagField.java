package com.ceridwen.circulation.sip2.types.flagfields;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import java.lang.reflect.Field;

/**
 * A run of one-character flags, one per boolean field of the subclass, in the order of names().
 */
public abstract class AbstractFlagField {

    protected abstract String[] names();

    protected abstract char setChar();

    protected abstract char unsetChar();

    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (String name : names()) {
            sb.append(read(name) ? setChar() : unsetChar());
        }
        return sb.toString();
    }

    public void decode(String value) {
        String[] names = names();
        for (int i = 0; i < names.length && i < value.length(); i++) {
            write(names[i], value.charAt(i) == 'Y');
        }
    }

    private boolean read(String name) {
        try {
            return field(name).getBoolean(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(String name, boolean value) {
        try {
            field(name).setBoolean(this, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Field field(String name) throws NoSuchFieldException {
        Field field = getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Override
    public String toString() {
        return encode();
    }

}
