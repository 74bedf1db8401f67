/*
 * Checks the Variable rules with plain JUnit and no Android runner. It covers how a 16-bit word is
 * read as a literal or as a reference into a table, how expressions evaluate, and how set,
 * splitString and the parse helpers behave, including every input that must throw
 * IllegalArgumentException. Variable.scriptVar is a static byte array shared by all tests, so
 * clearScriptVar zeroes it before and after each one. calc evaluates a string through an exp
 * reference.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules of Variable (spec script.md §2): word encoding, expressions, set, split and parse. */
public class VariableTest {

	/**
	 * Running both before and after means no slot value set here leaks into a later test, in this
	 * class or another.
	 */
	@Before
	@After
	public void clearScriptVar() {
		Arrays.fill(Variable.scriptVar, (byte) 0);
	}

	/** Evaluates an expression through an exp reference, as a script reads an int. */
	private static int calc(String expression) {
		// 0x4000 refers to exp[0], so the one-element array holds the expression; bInt is null
		// because no int-table reference is read.
		return Variable.getInt((short) 0x4000, new String[] { expression }, null);
	}

	@Test
	public void literalsDecodeWithoutTables() {
		// These are the ends of the literal range as signed shorts: words 0x0000 to 0x3FFF read as
		// 0 to 16383, and 0xC000 to 0xFFFF as -16384 to -1. Tables are null, so decoding a literal
		// must not touch them.
		for (int n : new int[] { 0, -1, 16383, -16384 }) {
			short v = (short) n;
			assertEquals(n, Variable.getInt(v, null, null));
			assertEquals(Integer.toString(n), Variable.getString(v, null));
			// A literal reads as true when non-zero and as its decimal text.
			assertEquals(n != 0, Variable.getBool(v, null));
			assertNull(Variable.getArray(v, null));
		}
		// A literal is never an index, even when a table is there.
		assertNull(Variable.getArray((short) 0, new short[][] { { 7 } }));
	}

	@Test
	public void referencesReadTheirOwnTable() {
		// exp has 4096 entries so that 0x4FFF, index 4095 and the largest a 12-bit index gives,
		// can be read.
		String[] exp = new String[4096];
		exp[0] = "12";
		exp[1] = "v3 * 2";
		exp[2] = "v3 > 8";
		exp[3] = "v3 > 9";
		exp[4095] = "5";
		// The bInt values lie outside a short's range, which an int table can hold.
		int[] bInt = { 100000, 70000 };
		short[][] array = { { 1 }, { 2, 3 } };
		Variable.scriptVar[3] = 9;

		assertEquals(12, Variable.getInt((short) 0x4000, exp, bInt)); // 0x4000 is exp[0], not 16384
		// An exp reference evaluates its string: v3 * 2 with scriptVar[3] = 9 gives 18.
		assertEquals(18, Variable.getInt((short) 0x4001, exp, bInt));
		assertEquals(5, Variable.getInt((short) 0x4FFF, exp, bInt));
		// The high nibble chooses the table (4 exp, 5 bInt, 6 array, 7 scriptVar) and the low 12
		// bits the index, so 0x5001 reads bInt[1].
		assertEquals(70000, Variable.getInt((short) 0x5001, exp, bInt));
		assertEquals(9, Variable.getInt((short) 0x7003, exp, bInt));
		// An array reference returns the stored row itself.
		assertSame(array[1], Variable.getArray((short) 0x6001, array));

		// getString returns an exp entry's text without evaluating it, while a scriptVar slot
		// gives its number as text.
		assertEquals("v3 * 2", Variable.getString((short) 0x4001, exp));
		assertEquals("9", Variable.getString((short) 0x7003, exp));

		// getBool evaluates an exp entry (9 > 8 true, 9 > 9 false) and takes a scriptVar slot as
		// true when non-zero; slot 4 is 0 after clearing.
		assertTrue(Variable.getBool((short) 0x4002, exp));
		assertFalse(Variable.getBool((short) 0x4003, exp));
		assertTrue(Variable.getBool((short) 0x7003, exp));
		assertFalse(Variable.getBool((short) 0x7004, exp));
	}

	@Test
	public void expressionPrecedenceAndAssociativity() {
		// Multiplication binds tighter than addition, and parentheses override that.
		assertEquals(14, calc("2 + 3 * 4"));
		assertEquals(20, calc("(2 + 3) * 4"));
		// Operators of one level associate left: (10 - 4) - 3 = 3 and (20 / 2) / 5 = 2.
		assertEquals(3, calc("10 - 4 - 3"));
		assertEquals(2, calc("20 / 2 / 5"));
		// % shares the level of *, so 7 % 4 = 3 is taken first, then 3 * 2 = 6.
		assertEquals(6, calc("7 % 4 * 2"));
		// Unary minus and ! bind tightest; !0 is 1, so -!0 is -1 and !0 + 1 is 2, while ! of any
		// non-zero value is 0.
		assertEquals(-6, calc("-2 * 3"));
		assertEquals(-3, calc("-(1 + 2)"));
		assertEquals(-1, calc("-!0"));
		assertEquals(2, calc("!0 + 1"));
		assertEquals(0, calc("!5"));
		// Comparisons bind looser than arithmetic, so 2 > (1 + 1) is 0, and they yield 1 or 0.
		assertEquals(0, calc("2 > 1 + 1"));
		assertEquals(1, calc("1 + 1 == 2"));
		// This gives 1 only if < is taken before ==, since 1 < (2 == 1) would be 0.
		assertEquals(1, calc("1 < 2 == 1"));
		// && binds tighter than ||, so 1 || (0 && 0) is 1; logical operators give 1 for any
		// non-zero operands, as 3 && 4 shows.
		assertEquals(1, calc("1 || 0 && 0"));
		assertEquals(1, calc("1 == 1 && 2 != 3"));
		assertEquals(1, calc("3 && 4"));
		assertEquals(1, calc("0 || 5"));
	}

	@Test
	public void expressionOperatorsWordsAndVariables() {
		// A single = compares like ==, and true and false are words for 1 and 0.
		String[] truths = { "1 < 2", "2 <= 2", "3 >= 3", "3 > 2", "1 == 1", "1 != 2", "2 = 2",
				"true", "!false", "true && !false" };
		for (String e : truths)
			assertEquals(e, 1, calc(e));
		String[] falsehoods = { "2 < 1", "3 <= 2", "2 >= 3", "3 > 3", "1 == 2", "1 != 1", "1 = 2",
				"false", "!true" };
		for (String e : falsehoods)
			assertEquals(e, 0, calc(e));

		Variable.scriptVar[5] = 3;
		Variable.scriptVar[12] = -2;
		// v and $ both prefix a scriptVar slot, and slots hold signed bytes, so $12 reads -2 and 3
		// * -2 = -6.
		assertEquals(-6, calc("v5 * $12"));
		// Spaces around and inside the expression are ignored.
		assertEquals(1, calc("  (  v5  )+$12  "));
		// v5 - v12 + -1 is 3 - (-2) + (-1) = 4, so a unary minus may follow a binary operator.
		assertEquals(4, calc("v5-v12+-1"));
	}

	@Test
	public void conditionIsTrueIffNonZeroAndBlankIsTrue() {
		Variable.scriptVar[0] = 2;
		// A blank or all-space condition counts as true; otherwise any non-zero result is true, -1
		// included.
		assertTrue(Variable.conditionIsTrue(""));
		assertTrue(Variable.conditionIsTrue("   "));
		assertTrue(Variable.conditionIsTrue("-1"));
		// = compares here, true because slot 0 holds 2.
		assertTrue(Variable.conditionIsTrue("v0 = 2"));
		assertFalse(Variable.conditionIsTrue("v0 == 0"));
		assertFalse(Variable.conditionIsTrue("0"));
	}

	@Test
	public void setStoresTheEvaluatedValueAsAByte() {
		// The target may be a bare index, v4 or $5, and the value is evaluated, so slot 4 gets
		// scriptVar[3] + 1 = 8.
		Variable.set("3", "7");
		Variable.set("v4", "v3 + 1");
		Variable.set("$5", "200");
		Variable.set("6", "-1");
		// 200 is stored as the byte -56 (200 - 256) and -1 stays -1; slots 0 to 2 and 7 stay 0.
		assertArrayEquals(new byte[] { 0, 0, 0, 7, 8, -56, -1, 0 }, Arrays.copyOf(Variable.scriptVar, 8));
	}

	@Test
	public void splitStringOnALiteralSeparator() {
		// The separator is literal text, not a pattern: | needs no escaping, and :: splits only on
		// the pair, leaving a:b whole.
		assertArrayEquals(new String[] { "a", "b" }, Variable.splitString("a|b", "|"));
		assertArrayEquals(new String[] { "a:b", "c" }, Variable.splitString("a:b::c", "::"));
		// Empty tokens inside the string are kept but trailing empty ones are dropped, so ,a,,b,,
		// starts with an empty token and ends at b.
		assertArrayEquals(new String[] { "", "a", "", "b" }, Variable.splitString(",a,,b,,", ","));
		// Splitting on \n also takes off a \r just before it, so CRLF text splits into lines; the
		// empty middle line is kept and the two trailing ones dropped.
		assertArrayEquals(new String[] { "x", "", " y" }, Variable.splitString("x\r\n\r\n y\r\n\r\n", "\n"));
		// With any other separator a \r stays in the token.
		assertArrayEquals(new String[] { "x\r", "y" }, Variable.splitString("x\r,y", ","));
		// An empty input gives one empty token, while null gives an empty array.
		assertArrayEquals(new String[] { "" }, Variable.splitString("", ","));
		assertArrayEquals(new String[0], Variable.splitString(null, ","));
	}

	@Test
	public void parseArraysSkipBlankTokens() {
		// Tokens are trimmed and blank ones skipped, so doubled and trailing separators add no
		// entries and an empty string gives an empty array.
		assertArrayEquals(new short[] { 1, -2, 300 }, Variable.parseShortArray(" 1, -2,, 300 ,", ","));
		assertArrayEquals(new byte[] { 1, 2, -3 }, Variable.parseByteArray("1 , 2,,-3,", ","));
		assertArrayEquals(new short[0], Variable.parseShortArray("", ","));
		assertArrayEquals(new byte[0], Variable.parseByteArray("", ","));
	}

	@Test
	public void badValuesThrowIllegalArgumentException() {
		final String[] exp = { "1" };
		final int[] bInt = { 1 };
		final short[][] array = { { 1 } };
		// Invalid words, at both ends of 0x8000..0xBFFF, with the hex value in the message.
		for (final short v : new short[] { (short) 0x8000, (short) 0xBFFF }) {
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
					() -> Variable.getInt(v, exp, bInt));
			// v & 0xFFFF turns the negative short back into 8000 or bfff, and lower-casing the
			// message makes the match independent of hex case.
			assertTrue(e.getMessage(), e.getMessage().toLowerCase().contains(Integer.toHexString(v & 0xFFFF)));
			assertThrows(IllegalArgumentException.class, () -> Variable.getString(v, exp));
			assertThrows(IllegalArgumentException.class, () -> Variable.getBool(v, exp));
			assertThrows(IllegalArgumentException.class, () -> Variable.getArray(v, array));
		}
		// A reference kind the reader cannot take.
		assertThrows(IllegalArgumentException.class, () -> Variable.getInt((short) 0x6000, exp, bInt));
		// getInt refuses only array references, getString and getBool refuse int-table and array
		// references, and getArray takes array references alone.
		assertThrows(IllegalArgumentException.class, () -> Variable.getString((short) 0x5000, exp));
		assertThrows(IllegalArgumentException.class, () -> Variable.getString((short) 0x6000, exp));
		assertThrows(IllegalArgumentException.class, () -> Variable.getBool((short) 0x5000, exp));
		assertThrows(IllegalArgumentException.class, () -> Variable.getBool((short) 0x6000, exp));
		assertThrows(IllegalArgumentException.class, () -> Variable.getArray((short) 0x4000, array));
		assertThrows(IllegalArgumentException.class, () -> Variable.getArray((short) 0x5000, array));
		assertThrows(IllegalArgumentException.class, () -> Variable.getArray((short) 0x7000, array));
		// Numbers that do not fit the array type.
		assertThrows(IllegalArgumentException.class, () -> Variable.parseByteArray("1,128", ","));
		// 128 and 32768 are one past the byte and short maxima, so the parsers check range rather
		// than wrap as set does.
		assertThrows(IllegalArgumentException.class, () -> Variable.parseShortArray("1,32768", ","));
		// Malformed expressions and division by zero, through every entry point.
		for (final String bad : new String[] { "1 +", "(1", "1 2", "v", "1 & 2", "1 | 0", "abc",
				"1 / 0", "5 % (1 - 1)" }) {
			// Each bad input must throw from calc, conditionIsTrue and set alike. The inputs are a
			// dangling operator, an unclosed parenthesis, two adjacent numbers, a bare v, a single
			// & or |, an unknown word, and division or remainder by zero.
			assertThrows(bad, IllegalArgumentException.class, () -> calc(bad));
			assertThrows(bad, IllegalArgumentException.class, () -> Variable.conditionIsTrue(bad));
			assertThrows(bad, IllegalArgumentException.class, () -> Variable.set("0", bad));
		}
	}
}
