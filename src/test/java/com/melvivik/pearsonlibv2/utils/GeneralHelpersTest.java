/*
 * Checks that generateRandomString gives only ASCII letters, in the requested count after any
 * prefix, and that a count of zero or below gives just the prefix, or an empty string when no
 * prefix is given.
 */
package com.melvivik.pearsonlibv2.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class GeneralHelpersTest {

    @Test
    public void generateRandomStringGivesLettersOnly() {
        assertTrue(GeneralHelpers.generateRandomString(40).matches("[a-zA-Z]{40}"));
        assertTrue(GeneralHelpers.generateRandomString("id-", 5).matches("id-[a-zA-Z]{5}"));
    }

    @Test
    public void numOfZeroOrBelowGivesThePrefixAlone() {
        assertEquals("id-", GeneralHelpers.generateRandomString("id-", 0));
        assertEquals("id-", GeneralHelpers.generateRandomString("id-", -3));
        assertEquals("", GeneralHelpers.generateRandomString(0));
    }
}
