/*
 * Holds four public static switches, all starting false and settable from anywhere. It also holds
 * precondition checks that throw NullPointerException, IllegalArgumentException or
 * IllegalStateException when their condition fails; several of them are aliases of others.
 */
package com.elrorio.util;

/**
 * Opaque flags read across the library, and the argument and state checks its classes call.
 * The flags are plain switches left off.
 */
public final class ToggleState
{
    public static boolean state = false;
    public static boolean flag = false;
    public static boolean enabled = false;
    public static boolean toggled = false;

    private ToggleState()
    {
    }

    public static <T> T checkNotNull(T value)
    {
        if (value == null)
            throw new NullPointerException();
        return value;
    }

    public static <T> T requireNonNull(T value)
    {
        return checkNotNull(value);
    }

    public static void checkArgument(boolean condition, String message)
    {
        if (!condition)
            throw new IllegalArgumentException(message);
    }

    public static void checkState(boolean condition, String message)
    {
        if (!condition)
            throw new IllegalStateException(message);
    }

    public static void check(boolean condition, String message)
    {
        checkArgument(condition, message);
    }

    public static String checkNotEmpty(String value)
    {
        // A null value throws NullPointerException first; an empty one throws
        // IllegalArgumentException with no message.
        checkArgument(checkNotNull(value).length() > 0, null);
        return value;
    }

    public static String checkString(String value)
    {
        return checkNotEmpty(value);
    }

    public static void checkMinimum(long value, long minimum, String message)
    {
        // Inclusive bound: a value equal to minimum passes, unlike in checkValue.
        checkArgument(value >= minimum, message);
    }

    public static void checkValue(long value, long minimum, String message)
    {
        // Strict bound: checkValue(5, 5, m) throws.
        checkArgument(value > minimum, message);
    }

    public static void assertAssignable(Class<?> type, Class<?> expected, String message)
    {
        // The direction matters: type Integer with expected Number passes, and the reverse throws.
        checkArgument(expected.isAssignableFrom(type), message);
    }
}
