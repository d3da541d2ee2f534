/*
 * Exercises ReflectionUtils on a small fixture hierarchy. Base holds private, static and annotated
 * members; Child extends it, shadows a field and implements Named; Loner only implements Named.
 * The tests cover reading an object from a ByteBuffer, the tabular toString, field access up the
 * class chain, reflective method and constructor calls with their exception wrapping, annotation
 * lookup through superclasses and interfaces, and objectsEqual. The one test that writes the
 * shared static Base.counter restores it in a finally block, so test order does not matter.
 */
package com.melvivik.pearsonlibv2.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

public class ReflectionUtilsTest {

    /**
     * RUNTIME retention keeps Mark readable through reflection; without it every annotation lookup
     * below would find nothing.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Mark {
        String value();
    }

    @Mark("interface")
    interface Named {
        @Mark("interface field")
        String KIND = "named";

        @Mark("interface method")
        String name();
    }

    @Mark("base")
    static class Base {
        private static final String ORIGIN = "base origin";
        private static String counter = "base counter";
        @Mark("base field")
        public String label = "base label";
        private String secret = "base secret";
        private String shadow = "base shadow";

        @Mark("base method")
        public String describe() {
            return "base";
        }

        private String hidden(String s) {
            return "hidden " + s;
        }

        private void fail() {
            throw new IllegalStateException("boom");
        }
    }

    /**
     * Child declares its own shadow next to Base's, so a lookup that starts at the runtime class
     * sees "child shadow" before the inherited one.
     */
    static class Child extends Base implements Named {
        private String shadow = "child shadow";
        private Integer count = 3;

        Child() {
        }

        private Child(String shadow, Integer count) {
            this.shadow = shadow;
            this.count = count;
        }

        /**
         * This constructor always throws, which lets a test see how getInstanceOf wraps a
         * constructor failure.
         */
        Child(Boolean explode) {
            throw new IllegalArgumentException("bad");
        }

        @Override
        public String describe() {
            return "child";
        }

        @Override
        public String name() {
            return "child";
        }
    }

    /**
     * Loner has no annotated superclass, so its only Mark can come from Named.
     */
    static class Loner implements Named {
        @Override
        public String name() {
            return "loner";
        }
    }

    @Test
    public void objectFromBufferReadsFromPositionToLimit() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Three junk bytes come before the stream; positioning the buffer at 3 checks that reading
        // starts at the position, not at index 0.
        bytes.write(new byte[] {9, 9, 9});
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ArrayList<>(Arrays.asList("a", "b")));
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes.toByteArray());
        buffer.position(3);

        ArrayList<String> list = ReflectionUtils.objectFromBuffer(buffer);

        assertEquals(Arrays.asList("a", "b"), list);
        // The position must reach the limit, so the whole stream is consumed.
        assertEquals(buffer.limit(), buffer.position());
    }

    @Test
    public void objectFromBufferRejectsBytesThatAreNoStream() {
        // Four bytes that are not a serialization stream make reading fail with an IOException
        // rather than return null.
        assertThrows(IOException.class, () -> ReflectionUtils.objectFromBuffer(ByteBuffer.wrap(new byte[] {1, 2, 3, 4})));
    }

    @Test
    public void createToStringTabulatesDeclaredFieldsInOneWidth() throws Exception {
        // Seven lines are expected: the type line, a border, the header, a separator, one row each
        // for Child's declared fields shadow and count, and a closing border. Base's fields do not
        // appear.
        String[] lines = ReflectionUtils.createToString(new Child()).split("\n");

        assertEquals(7, lines.length);
        assertEquals("Object type: " + Child.class, lines[0]);
        String border = lines[1];
        // Rows are 138 characters wide, with dividers at indexes 0, 26 and 137. That gives a name
        // column of 25 characters ("Field Name:" is 11 plus 14 spaces) and a value column of 110.
        assertTrue(border.matches("-{138}"));
        assertTrue(lines[2].matches("\\|Field Name: {14}\\|Field Value: +\\|"));
        assertEquals('|', lines[3].charAt(0));
        assertEquals('|', lines[3].charAt(26));
        assertEquals('|', lines[3].charAt(137));
        assertTrue(lines[4].matches("\\|shadow +\\|child shadow +\\|"));
        assertTrue(lines[5].matches("\\|count +\\|3 +\\|"));
        assertEquals(border, lines[6]);
        for (int i = 2; i < 6; i++) {
            assertEquals(138, lines[i].length());
            assertEquals('|', lines[i].charAt(26));
        }
    }

    @Test
    public void getFieldFromObjectReadsAPrivateField() {
        Integer count = ReflectionUtils.getFieldFromObject("count", new Child());
        assertEquals(3, count);
    }

    @Test
    public void getStaticFieldInClassReadsAPrivateStaticField() {
        // ORIGIN is private static final and is read without any instance.
        String origin = ReflectionUtils.getStaticFieldInClass("ORIGIN", Base.class);
        assertEquals("base origin", origin);
    }

    @Test
    public void setFieldInObjectWritesAPrivateField() {
        Child child = new Child();
        ReflectionUtils.setFieldInObject("count", child, 7);
        assertEquals(7, child.count);
    }

    @Test
    public void setStaticFieldInClassWritesThroughASubclass() {
        try {
            // counter is declared in Base but looked up from Child, so the write must climb to the
            // superclass. The static value outlives the test, which is why finally resets it.
            ReflectionUtils.setStaticFieldInClass("counter", Child.class, "set");
            assertEquals("set", Base.counter);
            assertEquals("set", ReflectionUtils.getStaticFieldInClass("counter", Child.class));
        } finally {
            Base.counter = "base counter";
        }
    }

    @Test
    public void fieldsAreSearchedUpTheClassChain() {
        Child child = new Child();
        assertEquals("base secret", ReflectionUtils.getFieldFromObject("secret", child));
        // Lookup stops at the first match from the runtime class upward, so Child's shadow wins; a
        // missing name gives null rather than an exception.
        assertEquals("child shadow", ReflectionUtils.getFieldFromObject("shadow", child));
        assertNull(ReflectionUtils.getFieldFromObject("missing", child));
        assertNull(ReflectionUtils.getStaticFieldInClass("missing", Child.class));
    }

    @Test
    public void setFieldInObjectLeavesTheObjectAsItWasWhenNothingMatches() {
        Child child = new Child();
        // A value of the wrong type and an unknown field name are both absorbed without throwing,
        // and count stays 3.
        ReflectionUtils.setFieldInObject("count", child, "not a number");
        ReflectionUtils.setFieldInObject("missing", child, 1);
        assertEquals(3, child.count);
    }

    @Test
    public void callMethodOnObjectCallsInheritedAndPrivateMethods() {
        Child child = new Child();
        // describe dispatches to Child's override, and private hidden is found in Base. The
        // inferred-type and explicit-type overloads reach the same method, and an unknown name
        // gives null.
        assertEquals("child", ReflectionUtils.callMethodOnObject("describe", child));
        assertEquals("hidden x", ReflectionUtils.callMethodOnObject("hidden", child, "x"));
        assertEquals("hidden y", ReflectionUtils.callMethodOnObject("hidden", child, new Class<?>[] {String.class}, new Object[] {"y"}));
        assertNull(ReflectionUtils.callMethodOnObject("missing", child));
    }

    @Test
    public void callMethodOnObjectWrapsTheTargetsException() {
        // The target's exception becomes the direct cause of the RuntimeException; getInstanceOf,
        // by contrast, leaves an InvocationTargetException in between.
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> ReflectionUtils.callMethodOnObject("fail", new Child()));
        assertInstanceOf(IllegalStateException.class, thrown.getCause());
    }

    @Test
    public void callMethodOnObjectWithExceptionThrowsACheckedException() throws Exception {
        Child child = new Child();
        assertEquals("hidden x", ReflectionUtils.callMethodOnObjectWithException("hidden", child, "x"));

        Exception thrown = assertThrows(Exception.class,
                () -> ReflectionUtils.callMethodOnObjectWithException("fail", child, new Class<?>[0], new Object[0]));
        // The class is checked with assertSame so that a plain Exception passes and any subclass
        // fails.
        assertSame(Exception.class, thrown.getClass());
        assertInstanceOf(IllegalStateException.class, thrown.getCause());
    }

    @Test
    public void getAnnoationFromMethodReadsTheMethodsAnnotation() throws Exception {
        assertEquals("base method", ReflectionUtils.getAnnoationFromMethod(Mark.class, Base.class.getMethod("describe")).value());
    }

    @Test
    public void getAnnoationFromClassReadsTheClassAnnotation() {
        assertEquals("base", ReflectionUtils.getAnnoationFromClass(Mark.class, Base.class).value());
    }

    @Test
    public void getAnnoationFromFieldReadsThePublicFieldsAnnotation() {
        assertEquals("base field", ReflectionUtils.getAnnoationFromField(Mark.class, Base.class, "label").value());
    }

    @Test
    public void annotationsAreFoundOnSuperclassesAndInterfaces() throws Exception {
        // Child's overrides carry no annotation, so lookup must reach Base.describe and
        // Named.name.
        assertEquals("base method", ReflectionUtils.getAnnoationFromMethod(Mark.class, Child.class.getMethod("describe")).value());
        assertEquals("interface method", ReflectionUtils.getAnnoationFromMethod(Mark.class, Child.class.getMethod("name")).value());
        // Child extends Base and implements Named, and "base" is expected, so the superclass is
        // searched before interfaces.
        assertEquals("base", ReflectionUtils.getAnnoationFromClass(Mark.class, Child.class).value());
        assertEquals("interface", ReflectionUtils.getAnnoationFromClass(Mark.class, Loner.class).value());
        assertEquals("base field", ReflectionUtils.getAnnoationFromField(Mark.class, Child.class, "label").value());
        // KIND is an interface constant and is found from Loner through Named.
        assertEquals("interface field", ReflectionUtils.getAnnoationFromField(Mark.class, Loner.class, "KIND").value());
    }

    @Test
    public void annotationLookupsGiveNullForNullOrMissing() throws Exception {
        assertNull(ReflectionUtils.getAnnoationFromMethod(null, Child.class.getMethod("describe")));
        assertNull(ReflectionUtils.getAnnoationFromMethod(Mark.class, null));
        assertNull(ReflectionUtils.getAnnoationFromMethod(Mark.class, Loner.class.getMethod("toString")));
        assertNull(ReflectionUtils.getAnnoationFromClass(Mark.class, null));
        // Child carries Mark but no Retention, so asking for Retention gives null.
        assertNull(ReflectionUtils.getAnnoationFromClass(Retention.class, Child.class));
        assertNull(ReflectionUtils.getAnnoationFromField(Mark.class, Child.class, null));
        // secret carries no annotation, so null is expected.
        assertNull(ReflectionUtils.getAnnoationFromField(Mark.class, Child.class, "secret"));
    }

    @Test
    public void objectsEqualComparesValues() {
        assertTrue(ReflectionUtils.objectsEqual("a", new String("a")));
        assertFalse(ReflectionUtils.objectsEqual("a", "b"));
    }

    @Test
    public void objectsEqualRules() {
        assertTrue(ReflectionUtils.objectsEqual(null, null));
        assertFalse(ReflectionUtils.objectsEqual(null, "a"));
        assertFalse(ReflectionUtils.objectsEqual("a", null));
        // The two BigDecimals differ in scale yet count as equal, so BigDecimals are compared by
        // numeric value rather than by BigDecimal.equals.
        assertTrue(ReflectionUtils.objectsEqual(new BigDecimal("1.0"), new BigDecimal("1.00")));
        assertFalse(ReflectionUtils.objectsEqual(new BigDecimal("1.0"), new BigDecimal("1.1")));
        // Date(0) equals Timestamp(0) but not the reverse, matching the asymmetry of Date.equals
        // and Timestamp.equals, so argument order matters here.
        assertTrue(ReflectionUtils.objectsEqual(new Date(0), new Timestamp(0)));
        assertFalse(ReflectionUtils.objectsEqual(new Timestamp(0), new Date(0)));
        // Integer 1 and Long 1 are unequal, so there is no numeric widening across boxed types.
        assertFalse(ReflectionUtils.objectsEqual(1, 1L));
        assertFalse(ReflectionUtils.objectsEqual(1, 2));
        assertTrue(ReflectionUtils.objectsEqual(new ArrayList<>(Arrays.asList(1, 2)), new ArrayList<>(Arrays.asList(1, 2))));
        // Lists are compared element by element in order, so [1, 2] and [2, 1] differ.
        assertFalse(ReflectionUtils.objectsEqual(new ArrayList<>(Arrays.asList(1, 2)), new ArrayList<>(Arrays.asList(2, 1))));
    }

    @Test
    public void getInstanceOfCallsAPrivateConstructor() {
        // The argument types String and Integer (5 is boxed) select the private two-argument
        // constructor.
        Child child = ReflectionUtils.getInstanceOf(Child.class, "made", 5);
        assertEquals("made", child.shadow);
        assertEquals(5, child.count);
    }

    @Test
    public void getInstanceOfWrapsTheConstructorsException() {
        RuntimeException thrown = assertThrows(RuntimeException.class,
                () -> ReflectionUtils.getInstanceOf(Child.class, new Class<?>[] {Boolean.class}, new Object[] {true}));
        assertInstanceOf(InvocationTargetException.class, thrown.getCause());
        assertInstanceOf(IllegalArgumentException.class, thrown.getCause().getCause());
    }
}
