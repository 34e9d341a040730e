package cz.sollania.portaro.commons.util;

import cz.sollania.portaro.commons.object.Identified;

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
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.jspecify.annotations.Nullable;
import org.springframework.beans.BeanWrapperImpl;

public class ObjectUtil {

    /**
     * Selects first non-null object.
     *
     * @param obj1 First object
     * @param obj2 Second object
     * @return obj1 if non-null, obj2 if obj1 is null, otherwise throws IllegalArgumentException
     * @throws IllegalArgumentException when obj1 and obj2 are both null
     */
    @NonNull
    public static <E> E firstNotNull(E obj1, E obj2) {
        if (obj1 != null) {
            return obj1;

        } else if (obj2 != null) {
            return obj2;
        }

        throw new IllegalArgumentException("All given objects are null");
    }

    /**
     * Selects first non-null object.
     *
     * @param objs Multiple objects
     * @return Object if non-null, otherwise throws IllegalArgumentException
     * @throws IllegalArgumentException when all given objects are null
     */
    @NonNull
    @SafeVarargs
    public static <E> E firstNotNull(E... objs) {
        // A null array itself throws from Arrays.stream instead of the IllegalArgumentException.
        return firstNotNullOptional(objs).orElseThrow(() -> new IllegalArgumentException("All given objects are null"));
    }

    /**
     * Selects first non-null object.
     *
     * @param obj1 First object
     * @param obj2 Second object
     * @return obj1 if non-null, obj2 if obj1 is null, otherwise throws IllegalArgumentException
     * @throws IllegalArgumentException when obj1 and obj2 are both null
     */
    @NonNull
    public static <E> E firstNotNull(Supplier<E> obj1, Supplier<E> obj2) {
        // Suppliers are evaluated lazily in order; obj2 is called only when obj1 yields null.
        E obj = obj1.get();
        if (obj != null) {
            return obj;
        }

        obj = obj2.get();
        if (obj != null) {
            return obj;
        }

        throw new IllegalArgumentException("All given objects are null");
    }

    /**
     * Selects first non-null object.
     *
     * @param objSuppliers Object suppliers
     * @return Object if non-null, otherwise throws NullPointerException
     * @throws NullPointerException when all given objects are null
     */
    @NonNull
    @SafeVarargs
    public static <E> E firstNotNull(Supplier<E>... objSuppliers) {
        // Unlike the other overloads this throws NullPointerException, and the stream stops at the
        // first non-null supplier.
        return Arrays.stream(objSuppliers)
                .map(Supplier::get)
                .filter(Objects::nonNull)
                .findFirst()
                .orElseThrow(() -> new NullPointerException("All given objects given from suppliers are null"));
    }

    /**
     *
     * @param objs Multiple objects
     * @return Optional with object if non-null, otherwise empty Optional
     */
    @SafeVarargs
    public static <E> Optional<E> firstNotNullOptional(E... objs) {
        return Arrays.stream(objs)
                .filter(Objects::nonNull)
                .findFirst();
    }

    /**
     *
     * @param objSuppliers Object suppliers
     * @return Optional with object if non-null, otherwise empty Optional
     */
    @SafeVarargs
    public static <E> Optional<E> firstNotNullOptional(Supplier<E>... objSuppliers) {
        return Arrays.stream(objSuppliers)
                .map(Supplier::get)
                .filter(Objects::nonNull)
                .findFirst();
    }

    /**
     * @return Optional of given object, or null if given object is null
     */
    public static <E> Optional<E> optionalOrNull(@Nullable E obj) {
        // Returns null rather than an empty Optional for a null input, so callers must check for
        // null.
        return elvis(obj, Optional::of);
    }

    public static <E extends Identified<ID>, ID> @Nullable ID getIdOrNull(@Nullable E obj) {
        return elvis(obj, Identified::getId);
    }

    @NonNull
    public static <E extends Identified<ID>, ID> ID getIdOrThrow(@NonNull E obj) {
        // The inner check rejects a null object and the outer one a null id, both as
        // NullPointerException.
        return Objects.requireNonNull(Objects.requireNonNull(obj).getId());
    }

    /**
     *
     * @param obj Source object
     * @param first First transformation function
     * @return Result of first transformation, if not null. Null if given source object is null.
     */
    public static <E, F> @Nullable F elvis(@Nullable E obj, Function<@NonNull E, F> first) {
        if (obj == null) {
            return null;
        }

        return first.apply(obj);
    }

    /**
     *
     * @param obj Source object
     * @param first First transformation function
     * @param second Second transformation function
     * @return Result of second transformation, if not null. Null if given source object or the result of first functions is null.
     */
    public static <E, F, G> @Nullable G elvis(@Nullable E obj, Function<@NonNull E, F> first, Function<@NonNull F, G> second) {
        // Null from the first function stops the chain, so second is never called with null.
        return elvis(elvis(obj, first), second);
    }

    /**
     * @return result of input or null, when result is null or zero.
     */
    public static Integer nullIfZero(Integer integer) {
        if (integer == null || integer == 0) {
            return null;
        }

        return integer;
    }

    /**
     * @return result of input or null, when result is null or zero.
     */
    public static Long nullIfZero(Long l) {
        if (l == null || l == 0L) {
            return null;
        }

        return l;
    }

    /**
     * @return result of input or zero, when result is null.
     */
    public static int zeroIfNull(Integer integer) {
        // The zero check changes nothing because zero is returned either way.
        if (integer == null || integer == 0) {
            return 0;
        }

        return integer;
    }

    /**
     * Returns true if given object exists and is true.
     * @param bool Boolean object
     * @return true if object isn't null and it's value is true
     */
    public static boolean isTrue(@Nullable Boolean bool) {
        return bool != null && bool;
    }

    /**
     * Returns true if given object is either null or true.
     * @param bool Boolean object
     * @return true if object is null or it's value is true
     */
    public static boolean isNullOrTrue(@Nullable Boolean bool) {
        return bool == null || bool;
    }

    /**
     * Returns true if given object exists and is false.
     * @param bool Boolean object
     * @return true if object isn't null and it's value is false
     */
    public static boolean isFalse(@Nullable Boolean bool) {
        return bool != null && !bool;
    }

    /**
     * Returns true if given object is either null or false.
     * @param bool Boolean object
     * @return true if object is null or it's value is false
     */
    public static boolean isNullOrFalse(@Nullable Boolean bool) {
        return bool == null || !bool;
    }

    /**
     * Returns true if optional is null or contains no value.
     *
     * @param optionalObject optional object
     * @return true if optional is null or empty, otherwise returns false
     */
    public static <E> boolean isNullOrEmpty(@Nullable Optional<E> optionalObject) {
        return optionalObject == null || optionalObject.isEmpty();
    }

    public static RuntimeException toRuntimeEx(Throwable ex, String message) {
        // Runtime exceptions are returned as they are, so message is ignored for them.
        if (ex instanceof RuntimeException) {
            return (RuntimeException) ex;
        } else {
            if (message == null) {
                return new RuntimeException(ex);
            } else {
                return new RuntimeException(message, ex);
            }
        }
    }

    public static RuntimeException toRuntimeEx(Throwable ex) {
        // The wrapped message copies the cause's message, which may be null; then the cause-only
        // constructor is used.
        return toRuntimeEx(ex, ex.getMessage());
    }

    public static <E> Class<E> getGenericType(Class<?> clazz, int typeIndex) {
        Type superclass = clazz.getGenericSuperclass();

        // Only the direct superclass is inspected; a type argument declared further up the
        // hierarchy is not found.
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalArgumentException(String.format("Class type %s is not parametrized (is not instance of ParametrizedType)", superclass));
        }

        // Unchecked cast: it fails at use time if the type argument is itself parameterized or a
        // type variable, and typeIndex past the argument count throws
        // ArrayIndexOutOfBoundsException.
        return (Class<E>) ((ParameterizedType) superclass).getActualTypeArguments()[typeIndex];
    }

    public static Object getPrivateField(Object obj, String fieldName) {
        try {
            return FieldUtils.readField(obj, fieldName, true);

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public static boolean nullSafeEquals(Object obj1, Object obj2) {
        // Two nulls give false here, unlike Objects.equals, which treats them as equal.
        if (obj1 == null || obj2 == null) {
            return false;
        }

        return obj1.equals(obj2);
    }

    public static <E extends Identified<ID>, ID> boolean equalsIdentified(@NonNull E thiz, @Nullable Object other, @NonNull Class<E> clazz) {
        //Basic checks
        if (other == null) {
            return false;
        }

        if (thiz == other) {
            return true;
        }

        //Classes have to match!
        if (!clazz.isInstance(other)) {
            return false;
        }

        final var thisObjectValue = thiz.getId();
        final var otherObjectValue = ((Identified<?>) other).getId();
        // Throws NullPointerException if this object's id is null; an unsaved entity is never
        // equal to anything here.
        return thisObjectValue.equals(otherObjectValue);
    }

    /**
     * Generic equals method for comparing two objects by a single field somewhere in its hierarchy
     *
     * @param thiz self
     * @param other other
     * @param singleGetterToCompare getter for comparison
     * @return result of the equality
     */
    public static <E> boolean equals(@NonNull E thiz, @Nullable Object other, @NonNull Class<E> clazz, Function<E, @NonNull ?> singleGetterToCompare) {
        //Basic checks
        if (other == null) {
            return false;
        }

        if (thiz == other) {
            return true;
        }

        //Classes have to match!
        if (!clazz.isInstance(other)) {
            return false;
        }

        final var thisObjectValue = singleGetterToCompare.apply(thiz);
        final var otherObjectValue = singleGetterToCompare.apply((E) other);
        return thisObjectValue.equals(otherObjectValue);
    }

    /**
     * Generic equals method for comparing two objects by extensive list of getters
     *
     * @param thiz self
     * @param other other
     * @param firstGetterToCompare required first getter for comparison (equals method would fail on NullPointerException anyway)
     * @param additionalGettersToCompare additional getters
     * @return result of the equality
     */
    @SafeVarargs
    public static <E> boolean equals(@NonNull E thiz, @Nullable Object other, @NonNull Class<E> clazz, Function<E, @NonNull ?> firstGetterToCompare, Function<E, @NonNull ?>... additionalGettersToCompare) {
        //Basic checks
        if (other == null) {
            return false;
        }

        //reflexive
        if (thiz == other) {
            return true;
        }

        //Classes and first getter must match!
        if (!equals(thiz, other, clazz, firstGetterToCompare)) {
            return false;
        }

        //Every other getter must match
        for (final var additionalGetterToCompare : additionalGettersToCompare) {
            final var thisObjectValue = additionalGetterToCompare.apply(thiz);
            final var otherObjectValue = additionalGetterToCompare.apply((E) other);
            // Getter results are required non-null; a null result from thiz throws
            // NullPointerException instead of returning false.
            if (!thisObjectValue.equals(otherObjectValue)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Generic equals method for comparing two objects by a single field somewhere in its hierarchy.
     * The difference between this method and method with to classes, is the fact, that classes here
     * doesn't have to match exactly - only the getter (first type) is enough.
     *
     * @param thiz self
     * @param other other
     * @param singleGetterToCompare getter for comparison
     * @return result of the equality
     */
    public static <E> boolean isEqual(@NonNull E thiz, @Nullable E other, Function<E, @NonNull ?> singleGetterToCompare) {
        //Basic checks
        if (other == null) {
            return false;
        }

        //reflexive
        if (thiz == other) {
            return true;
        }

        final var thisObjectValue = singleGetterToCompare.apply(thiz);
        final var otherObjectValue = singleGetterToCompare.apply(other);
        return thisObjectValue.equals(otherObjectValue);
    }


    public static <OBJECT_TYPE, RESULT_TYPE> @Nullable RESULT_TYPE castedGetOrNull(@NonNull Object o, Class<OBJECT_TYPE> desiredType, Function<OBJECT_TYPE, RESULT_TYPE> getter) {
        if (desiredType.isInstance(o)) {
            final var casted = desiredType.cast(o);
            return getter.apply(casted);
        }

        return null;
    }

    @NonNull
    public static <INPUT_TYPE, DESIRED_TYPE extends INPUT_TYPE> DESIRED_TYPE cast(@NonNull INPUT_TYPE o, Class<DESIRED_TYPE> desiredType, @NonNull Supplier<String> exceptionProvider) {
        if (desiredType.isInstance(o)) {
            return desiredType.cast(o);
        } else {
            // The message supplier runs only when the cast fails.
            throw new IllegalStateException(exceptionProvider.get());
        }
    }

    @NonNull
    public static <INPUT_TYPE, DESIRED_TYPE extends INPUT_TYPE> DESIRED_TYPE cast(@Nullable INPUT_TYPE o, Class<DESIRED_TYPE> desiredType, @NonNull Supplier<String> nullExceptionProvider, @NonNull Supplier<String> castExceptionProvider) {
        if (o == null) {
            throw new IllegalStateException(nullExceptionProvider.get());
        }

        if (desiredType.isInstance(o)) {
            return desiredType.cast(o);
        } else {
            throw new IllegalStateException(castExceptionProvider.get());
        }
    }

    /**
     * Finds accessor of given Record's field.
     *
     * @param object Record
     * @param fieldName Name of Record's field
     * @return Optional of accessor if exists.
     */
    public static Optional<Method> findRecordAccessor(Object object, String fieldName) {
        // Objects that are not records return null from getRecordComponents, so this throws
        // NullPointerException for them.
        return Arrays.stream(object.getClass().getRecordComponents())
                .filter(recordComponent -> recordComponent.getName().equals(fieldName)) //TODO: optimalizovat
                .findFirst()
                .map(RecordComponent::getAccessor);
    }

    //TODO : cachovat
    public static Optional<Method> findObjectGetter(Object object, String fieldName) throws IntrospectionException {
        return Arrays.stream(Introspector.getBeanInfo(object.getClass()).getPropertyDescriptors())
                .filter(propertyDescriptor -> propertyDescriptor.getName().equals(fieldName)) //TODO: optimalizovat
                .findFirst()
                .map(PropertyDescriptor::getReadMethod);
    }

    //TODO : cachovat
    @NonNull
    public static Stream<Field> getFieldStream(Class<?> aClass) {
        // Declared fields cover only this class, not inherited fields, so findObjectField and
        // getField miss superclass fields.
        return Arrays.stream(aClass.getDeclaredFields());
    }

    /**
     * Finds field of given object by it's name.
     *
     * @param object Object to get field from
     * @param fieldName Name of field
     * @return Optional of field if exists.
     */
    public static Optional<Field> findObjectField(Object object, String fieldName) {
        return getFieldStream(object.getClass())
                .filter(field -> field.getName().equals(fieldName))
                .findFirst();
    }

    @NonNull
    public static Stream<String> getFieldNameStream(Class<?> aClass) {
        return getFieldStream(aClass)
                .map(Field::getName);
    }

    @NonNull
    @SneakyThrows(NoSuchFieldException.class)
    public static Field getField(Object object, String fieldName) {
        return object.getClass().getDeclaredField(fieldName);
    }

    public static @Nullable Object getFieldValue(@NonNull Object object, @NonNull String fieldName) {
        // Reads through bean property accessors, not the raw field, and supports nested property
        // paths.
        return new BeanWrapperImpl(object).getPropertyValue(fieldName);
    }

    public static <T> void assertCalledClassIsExactly(T thisObject, Class<T> clazz) {
        // Exact class match; a subclass instance fails.
        if (thisObject.getClass() != clazz) {
            throw new IllegalStateException(String.format("Class %s doesn't match expected %s!", thisObject.getClass().getCanonicalName(), clazz));
        }
    }

    /**
     * Generates UUID then returns as a short, URL safe string
     */
    public static String generateUUIDShortcut() {
        UUID uuid = UUID.randomUUID();
        byte[] bytes = ByteBuffer.allocate(Long.SIZE >> 3 << 1)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array();
        return StringUtil.bytesToBase64(bytes).replace("=", "").replace("\n", "").replace("\r", "").replace("+", "-").replace("/", "_").trim();
    }
}
