/*
 * Static helpers for picking the first non-null value, null-aware Boolean and number tests,
 * turning throwables into unchecked exceptions, generating compact random identifiers and reading
 * types, fields and properties by reflection. The methods are independent, except that the array
 * form of firstNotNull relies on firstNotNullOptional and the one-argument toRuntimeEx delegates
 * to the two-argument one. The reflection helpers reach different things: some see only fields
 * declared on the runtime class, others go through bean getters or Spring property paths.
 */
package cz.sollania.portaro.commons.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.lang.Nullable;

public class ObjectUtil {
    /**
     * Vrátí první položku z objs, která není null. Ta, která je null, ji přeskočí.
     */
    @NonNull
    @SafeVarargs
    public static <E> E firstNotNull(E... objs) {

        // Throws IllegalArgumentException when every element is null or when no element is given.
        return firstNotNullOptional(objs).orElseThrow(() -> new IllegalArgumentException("All given objects are null"));
    }

    /**
     * Vrátí první hodnotu z objSuppliers, která není null. Ta, která je null, ji přeskočí.
     */
    @NonNull
    @SafeVarargs
    public static <E> E firstNotNull(Supplier<E>... objSuppliers) {

        // Suppliers are called in order, and the stream stops at the first non-null result, so
        // later suppliers are never invoked. If all of them return null, this overload throws
        // NullPointerException instead. When the arguments are Suppliers, Java chooses this
        // overload as the more specific one, so the suppliers are called rather than returned.
        return Arrays.stream(objSuppliers)
                .map(Supplier::get)
                .filter(Objects::nonNull)
                .findFirst()
                .orElseThrow(() -> new NullPointerException("All given objects given from suppliers are null"));
    }

    /**
     * Vrátí první položku z objs, která není null. Ta, která je null, ji přeskočí.
     */
    @SafeVarargs
    public static <E> Optional<E> firstNotNullOptional(E... objs) {
        // An empty array gives an empty Optional.
        return Arrays.stream(objs)
                .filter(Objects::nonNull)
                .findFirst();
    }

    /**
     * Vrátí první hodnotu z objSuppliers, která není null. Ta, která je null, ji přeskočí.
     */
    @SafeVarargs
    public static <E> Optional<E> firstNotNullOptional(Supplier<E>... objSuppliers) {

        return Arrays.stream(objSuppliers)
                .map(Supplier::get)
                .filter(Objects::nonNull)
                .findFirst();
    }

    public static Integer nullIfZero(Integer number) {
        return number == null || number == 0 ? null : number;
    }

    public static Long nullIfZero(Long number) {
        return number == null || number == 0 ? null : number;
    }

    public static int zeroIfNull(Integer number) {
        return number == null || number == 0 ? 0 : number;
    }

    /**
     * isTrue and isFalse both return false for null, while isNullOrTrue and isNullOrFalse both
     * return true for it.
     */
    public static boolean isTrue(@Nullable Boolean bool) {
        return bool != null && bool;
    }

    public static boolean isNullOrTrue(@Nullable Boolean bool) {
        return bool == null || bool;
    }

    public static boolean isFalse(@Nullable Boolean bool) {
        return bool != null && !bool;
    }

    public static boolean isNullOrFalse(@Nullable Boolean bool) {
        return bool == null || !bool;
    }

    @Nullable
    public static Boolean negatePreservingNull(@Nullable Boolean bool) {
        if(bool == null) return null;

        return !bool;
    }

    public static RuntimeException toRuntimeEx(Throwable ex, String message) {
        // A RuntimeException is returned unchanged and the message is ignored. Checked exceptions
        // and Errors are wrapped instead.
        if(ex instanceof RuntimeException) {
            return (RuntimeException) ex;
        }

        if(message == null) {
            // When the message is null, the wrapper's message becomes the cause's toString().
            return new RuntimeException(ex);
        } else {
            return new RuntimeException(message, ex);
        }
    }

    public static RuntimeException toRuntimeEx(Throwable ex) {
        // Passes the cause's own message. That message may be null, which leads to the
        // single-argument wrapper above.
        return toRuntimeEx(ex, ex.getMessage());
    }

    @SuppressWarnings("unchecked")
    public static <E> Class<E> getGenericType(Class<?> clazz, int typeIndex) {
        // Reads only the direct superclass: for class Foo extends Base<String, Integer>, index 1
        // gives Integer.class. A non-generic or raw superclass fails the check below. A type
        // argument that is itself parameterized, such as List<String>, is not a Class, so the cast
        // throws ClassCastException. An index past the last argument throws
        // ArrayIndexOutOfBoundsException.
        Type superclass = clazz.getGenericSuperclass();

        if(!(superclass instanceof ParameterizedType)) {
            throw new IllegalArgumentException(String.format("Class type %s is not parametrized (is not instance of ParametrizedType)", superclass));
        }

        return (Class<E>) (((ParameterizedType) superclass).getActualTypeArguments()[typeIndex]);
    }

    public static Object getPrivateField(Object obj, String fieldName) {
        try {
            // The true flag lets FieldUtils read non-public fields. Any failure, such as a missing
            // field, is rethrown as a RuntimeException wrapping the cause.
            return FieldUtils.readField(obj, fieldName, true);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    /**
     * Generates UUID then returns as a short, URL safe string
     */
    public static String generateUUIDShortcut() {
        // Long.SIZE >> 3 << 1 is 64 / 8 * 2 = 16 bytes, which holds both 64-bit halves of the
        // UUID. Standard Base64 turns 16 bytes into 24 characters ending in "==", so 22 characters
        // remain. Swapping + and / for - and _ gives the URL-safe alphabet, and any line breaks
        // from the encoder are removed.
        UUID uuid = UUID.randomUUID();

        // From UUID to byte array
        byte[] bytes = ByteBuffer.allocate(Long.SIZE >> 3 << 1)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array();

        // From BASE64 URL safe to String and removing "=" at the end.
        return StringUtil.bytesToBase64(bytes)
                .replace("=", "")
                .replace("\n", "")
                .replace("\r", "")
                .replace("+", "-")
                .replace("/", "_")
                .trim();
    }

    public static String generateUUIDWithoutDashes() {
        // UUID.toString gives 36 characters with four dashes, which leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean nullSafeEquals(Object obj1, Object obj2) {
        // Two nulls also give false, unlike Objects.equals.
        if (null == obj1 || null == obj2) {
            return false;
        }

        return obj1.equals(obj2);
    }


    public static <E> boolean equals(@NonNull E thiz, @NonNull Object other, @NonNull Class<E> clazz, Function<E, @NonNull ?> getterToCompare) {//NonNull je anotace, neakceptuje promenne null

        // The same reference returns true before the getter is called. other cannot be null here,
        // because Lombok's @NonNull throws first.
        if (thiz == other) return true;

        if (!clazz.isInstance(other)) return false;

        // The cast is guarded by the isInstance check above. The getter's value for thiz must not
        // be null, or equals throws NullPointerException.
        return getterToCompare.apply(thiz).equals(getterToCompare.apply((E) other));

    }

    @Nullable
    public static <OBJECT_TYPE, RESULT_TYPE> RESULT_TYPE castedGetOrNull(Object o, Class<OBJECT_TYPE> desiredType, Function<OBJECT_TYPE, RESULT_TYPE> getter) {

        // A null o fails isInstance and so gives null. A getter that returns null gives the same
        // result, so the two cases cannot be told apart.
        if (desiredType.isInstance(o)) {
            OBJECT_TYPE casted = desiredType.cast(o);
            return getter.apply(casted);
        }

        return null;
    }

    public static Optional<Method> findRecordAccessor(Object object, String fieldName) {
        // getRecordComponents returns null for a class that is not a record, and Arrays.stream
        // then throws NullPointerException. For a record, an unknown name gives an empty Optional.
        return Arrays.stream(object.getClass().getRecordComponents())
                .filter(recordComponent -> recordComponent.getName().equals(fieldName))
                .findFirst()
                .map(RecordComponent::getAccessor);
    }

    public static Optional<Method> findObjectGetter(Object object, String fieldName) throws IntrospectionException {

        // Bean introspection also finds getters inherited from superclasses. A write-only property
        // has no read method, and map turns that null into an empty Optional.
        return Arrays.stream(Introspector.getBeanInfo(object.getClass()).getPropertyDescriptors())
                .filter(propertyDescriptor -> propertyDescriptor.getName().equals(fieldName))
                .findFirst()
                .map(PropertyDescriptor::getReadMethod);
    }

    public static Optional<Field> findObjectField(Object object, String fieldName) {

        // Searches only fields declared on the runtime class itself, not those of its
        // superclasses.
        return Arrays.stream(object.getClass().getDeclaredFields())
                .filter(field -> field.getName().equals(fieldName))
                .findFirst();
    }

    @SneakyThrows
    @NonNull
    public static Field getField(Object object, String fieldName) {
        // NoSuchFieldException is rethrown unchecked through @SneakyThrows, and inherited fields
        // are not found.
        return object.getClass().getDeclaredField(fieldName);
    }

    @Nullable
    @SneakyThrows
    public static Object getFieldValue(Object object, String fieldName) {
        // Reads through Spring's BeanWrapper, so it uses getters and accepts nested property paths
        // such as "a.b", unlike getPrivateField, which reads the raw field.
        return new BeanWrapperImpl(object).getPropertyValue(fieldName);
    }
}
