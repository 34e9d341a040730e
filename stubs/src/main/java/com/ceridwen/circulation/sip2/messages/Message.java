package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import com.ceridwen.circulation.sip2.types.enumerations.Coded;
import com.ceridwen.circulation.sip2.types.enumerations.Language;
import com.ceridwen.circulation.sip2.types.flagfields.AbstractFlagField;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * A SIP2 message: the two-digit command, its fixed-length fields, then its variable fields, each a
 * two-letter tag, the value and "|". The layout of a message class names its fields in wire order:
 * "name:N" is a fixed field of N characters ("name:1:01" a flag written 1/0, "name:1:YNU" a flag with
 * U for unknown, other flags Y/N; a count left unset is zeros), "name:XY" a variable field with tag XY ("XY!" always written, "name:XY:N" one of N characters).
 */
public abstract class Message {

    /**
     * Only request commands are listed here, so decode rejects every response text with a
     * ParseException in this stub, unlike the library, whose decoding also reads response messages
     * such as those a client receives.
     */
    private static final Map<String, Supplier<Message>> REQUESTS = Map.ofEntries(
            Map.entry("93", Login::new), Map.entry("99", SCStatus::new), Map.entry("23", PatronStatusRequest::new),
            Map.entry("63", PatronInformation::new), Map.entry("17", ItemInformation::new), Map.entry("11", CheckOut::new),
            Map.entry("09", CheckIn::new), Map.entry("35", EndPatronSession::new), Map.entry("37", FeePaid::new),
            Map.entry("15", Hold::new), Map.entry("19", ItemStatusUpdate::new), Map.entry("25", PatronEnable::new),
            Map.entry("29", Renew::new), Map.entry("65", RenewAll::new), Map.entry("01", BlockPatron::new)
    );

    private static final String DATE_PATTERN = "yyyyMMdd    HHmmss";

    public abstract String getCommand();

    protected abstract String[] layout();

    /**
     * Reads a request message (without its AY/AZ error-detection fields).
     */
    public static Message decode(String text) throws ParseException {
        if (text.length() < 2 || !REQUESTS.containsKey(text.substring(0, 2))) {
            throw new ParseException("Unknown SIP2 message: " + text, 0);
        }
        Message message = REQUESTS.get(text.substring(0, 2)).get();
        message.read(text);
        return message;
    }

    /**
     * Writes the message (without AY/AZ); a transaction date left unset is now.
     */
    public String encode() {
        StringBuilder sb = new StringBuilder(getCommand());
        for (String item : layout()) {
            String[] parts = item.split(":");
            Object value = get(parts[0]);
            if (Character.isDigit(parts[1].charAt(0))) {
                sb.append(writeFixed(parts[0], value, Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "YN"));
            } else {
                String tag = parts[1].substring(0, 2);
                boolean required = parts[1].endsWith("!");
                if (value instanceof String[] values) {
                    Arrays.stream(values).forEach(v -> sb.append(tag).append(v).append('|'));
                } else if (value != null || required) {
                    sb.append(tag).append(parts.length > 2 ? writeFixed(parts[0], value, Integer.parseInt(parts[2]), "YN") : writeVariable(value)).append('|');
                }
            }
        }
        return sb.toString();
    }

    private void read(String text) throws ParseException {
        int pos = 2;
        List<String> variables = new ArrayList<>();
        for (String item : layout()) {
            String[] parts = item.split(":");
            if (Character.isDigit(parts[1].charAt(0))) {
                int length = Integer.parseInt(parts[1]);
                if (pos + length > text.length()) {
                    throw new ParseException("SIP2 message too short: " + text, pos);
                }
                set(parts[0], readValue(parts[0], text.substring(pos, pos + length)));
                pos += length;
            } else {
                variables.add(item);
            }
        }
        for (String field : text.substring(pos).split("\\|")) {
            if (field.length() < 2) {
                continue;
            }
            String tag = field.substring(0, 2);
            for (String item : variables) {
                String[] parts = item.split(":");
                if (parts[1].startsWith(tag)) {
                    set(parts[0], readValue(parts[0], field.substring(2)));
                }
            }
        }
    }

    private String writeFixed(String name, Object value, int length, String style) {
        if (value instanceof Boolean || (value == null && fieldType(name) == Boolean.class)) {
            if (style.equals("01")) {
                return Boolean.TRUE.equals(value) ? "1" : "0";
            }
            if (value == null) {
                return style.equals("YNU") ? "U" : "N";
            }
            return (Boolean) value ? "Y" : "N";
        }
        if (value == null && fieldType(name) == Date.class && name.equals("transactionDate")) {
            value = new Date();
        }
        if (value == null && fieldType(name) == Language.class) {
            value = Language.UNKNOWN;
        }
        if (value == null && fieldType(name) == Integer.class) {
            value = 0;
        }
        String text;
        if (value == null) {
            text = "";
        } else if (value instanceof Integer number) {
            text = String.format("%0" + length + "d", number);
        } else {
            text = writeVariable(value);
        }
        return String.format("%-" + length + "." + length + "s", text);
    }

    private String writeVariable(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Boolean flag) {
            return flag ? "Y" : "N";
        }
        if (value instanceof Date date) {
            return new SimpleDateFormat(DATE_PATTERN).format(date);
        }
        if (value instanceof Coded coded) {
            return coded.getCode();
        }
        if (value instanceof AbstractFlagField flags) {
            return flags.encode();
        }
        return value.toString();
    }

    private Object readValue(String name, String text) throws ParseException {
        Class<?> type = fieldType(name);
        if (type == String.class) {
            return text;
        }
        if (type == String[].class) {
            String[] old = (String[]) get(name);
            String[] values = old == null ? new String[0] : old;
            values = Arrays.copyOf(values, values.length + 1);
            values[values.length - 1] = text;
            return values;
        }
        if (type == Boolean.class) {
            return switch (text) {
                case "Y", "1" -> Boolean.TRUE;
                case "N", "0" -> Boolean.FALSE;
                default -> null;
            };
        }
        if (type == Integer.class) {
            return text.isBlank() ? null : Integer.valueOf(text.trim());
        }
        if (type == Date.class) {
            if (text.isBlank()) {
                return null;
            }
            String date = text.substring(0, Math.min(8, text.length())) + "    " + (text.length() >= 18 ? text.substring(12, 18) : "000000");
            return new SimpleDateFormat(DATE_PATTERN).parse(date);
        }
        if (type == Language.class) {
            return Language.of(text);
        }
        // Coded enumerations other than Language, and flag fields such as PatronStatus, reach this
        // line and throw IllegalStateException when read in this stub, whereas the library parses
        // those fields.
        throw new IllegalStateException("SIP2 field " + name + " of " + type + " cannot be read");
    }

    private Class<?> fieldType(String name) {
        return field(name).getType();
    }

    private Object get(String name) {
        try {
            return field(name).get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void set(String name, Object value) {
        try {
            field(name).set(this, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Field field(String name) {
        try {
            Field field = getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return encode();
    }

}
