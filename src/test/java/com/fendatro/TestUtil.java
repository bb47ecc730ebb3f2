/*
 * Test helpers: await polls a condition every 20 ms for up to 10 seconds and then asserts it, and
 * setStatic writes a static field through reflection, private ones included.
 */
package com.fendatro;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

public final class TestUtil {

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a success right at the deadline
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Puts a singleton or static field back to its first state between tests. */
    public static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
