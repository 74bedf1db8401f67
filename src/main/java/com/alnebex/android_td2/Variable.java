/*
 * Turns script words into ints, strings, booleans or arrays, and evaluates integer expressions by
 * recursive descent, from || down through &&, equality, relations, sums, products and unary
 * operators to primaries. scriptVar is the shared store: getInt, getString, getBool and the vN/$N
 * terms of an expression read it, and set writes it. The parser keeps its input and cursor in the
 * static fields text and pos, so eval is synchronized and each parse method leaves pos just past
 * what it consumed. splitString feeds parseShortArray, which parseByteArray narrows further.
 */
package com.alnebex.android_td2;

import java.util.ArrayList;

/**
 * 脚本变量与取值
 *
 * A script word (short) is either a literal or a reference into a table that the caller passes:
 * -16384..16383 is the literal itself; 0x4000|i is exp[i], 0x5000|i is bInt[i], 0x6000|i is
 * array[i] and 0x7000|i is scriptVar[i], with i in 0..4095. Anything else is invalid and throws
 * IllegalArgumentException, as does a reference a reader cannot take.
 *
 * Expressions are integer only: || && == = != < <= > >= + - * / % ! unary - ( ) true false,
 * decimal numbers, and vN or $N for scriptVar[N]. A non-zero result is true.
 */
final class Variable {

	/** 脚本变量, saved and loaded byte by byte by Record */
	static byte[] scriptVar = new byte[128];

	/**
	 * Tags are the word's top four bits: 0x5003 has tag 5 (T_INT) and index 3.
	 */
	static final int T_EXP = 4, T_INT = 5, T_ARRAY = 6, T_VAR = 7;

	private static boolean isLiteral(short v) {
		// Words 0x4000..0x7FFF are references; negative words below -0x4000 (0x8000..0xBFFF) are
		// neither, and their tags 8..0xB match no case.
		return v >= -0x4000 && v <= 0x3FFF;
	}

	private static int tag(short v) {
		// The shift sign-extends negative words, and the mask keeps only four bits, so 0x7003
		// gives 7.
		return (v >> 12) & 0xF;
	}

	private static IllegalArgumentException bad(short v) {
		// The 16-bit mask prints a negative word as four hex digits, for example 0x8000 rather
		// than ffff8000.
		return new IllegalArgumentException("bad script value 0x" + Integer.toHexString(v & 0xFFFF));
	}

	/**
	 * Literals come back unchanged, and references use the low 12 bits as the index. A T_ARRAY
	 * word is refused here.
	 */
	static int getInt(short v, String[] exp, int[] bInt) {
		if (isLiteral(v))
			return v;
		int i = v & 0xFFF;
		switch (tag(v)) {
		case T_EXP:
			return eval(exp[i]);
		case T_INT:
			return bInt[i];
		case T_VAR:
			// scriptVar holds signed bytes, so the result is -128..127; an index above 127
			// overflows the table.
			return scriptVar[i];
		}
		throw bad(v);
	}

	/**
	 * A T_EXP word returns the expression text without evaluating it, and T_INT is refused because
	 * no bInt table is passed.
	 */
	static String getString(short v, String[] exp) {
		if (isLiteral(v))
			return Integer.toString(v);
		int i = v & 0xFFF;
		switch (tag(v)) {
		case T_EXP:
			return exp[i];
		case T_VAR:
			return Integer.toString(scriptVar[i]);
		}
		throw bad(v);
	}

	static boolean getBool(short v, String[] exp) {
		if (isLiteral(v))
			return v != 0;
		int i = v & 0xFFF;
		switch (tag(v)) {
		case T_EXP:
			// conditionIsTrue counts a blank expression as true, so an empty exp entry reads as
			// true.
			return conditionIsTrue(exp[i]);
		case T_VAR:
			return scriptVar[i] != 0;
		}
		throw bad(v);
	}

	/** A literal stands for no array and gives null. */
	static short[] getArray(short v, short[][] array) {
		if (isLiteral(v))
			return null;
		if (tag(v) == T_ARRAY)
			return array[v & 0xFFF];
		throw bad(v);
	}

	static int getIntValue(String s) {
		return Integer.parseInt(s.trim());
	}

	/**
	 * Splits on the literal separator. Empty tokens inside are kept, trailing ones dropped; ""
	 * gives {""} and null gives {}. With "\n" a trailing '\r' is taken off each token.
	 */
	static String[] splitString(String s, String separator) {
		if (s == null)
			return new String[0];
		ArrayList<String> list = new ArrayList<String>();
		int start = 0, end;
		// Matches the separator literally, not as a regex. Start moves past the whole separator,
		// so multi-character separators such as "\r\n" work: "1,,2," with "," collects "1", "",
		// "2", "".
		while ((end = s.indexOf(separator, start)) != -1) {
			list.add(s.substring(start, end));
			start = end + separator.length();
		}
		list.add(s.substring(start));
		// The '\r' is stripped only when splitting on "\n", so CRLF text splits into clean lines.
		if ("\n".equals(separator)) {
			for (int i = 0; i < list.size(); i++) {
				String t = list.get(i);
				if (t.endsWith("\r"))
					list.set(i, t.substring(0, t.length() - 1));
			}
		}
		int size = list.size();
		// Keeping size above 1 lets "" still give {""}; the example above ends as {"1", "", "2"}.
		while (size > 1 && list.get(size - 1).length() == 0)
			size--;
		return list.subList(0, size).toArray(new String[size]);
	}

	static boolean conditionIsTrue(String expression) {
		// trim removes every kind of whitespace, but eval skips only spaces, so a tab inside a
		// non-blank expression is rejected.
		return expression.trim().length() == 0 || eval(expression) != 0;
	}

	/** varIndex is "N", "vN" or "$N"; value is an expression. */
	static void set(String varIndex, String value) {
		String index = varIndex.trim();
		if (index.startsWith("v") || index.startsWith("$"))
			index = index.substring(1);
		// The value wraps to a byte: 200 is stored as -56.
		scriptVar[Integer.parseInt(index)] = (byte) eval(value);
	}

	static short[] parseShortArray(String s, String separator) {
		String[] str = splitString(s, separator);
		short[] temp = new short[str.length];
		int len = 0;
		for (int i = 0; i < str.length; i++) {
			// Blank tokens are skipped rather than parsed, so "1, ,2" gives {1, 2}; temp is then
			// cut to the len values found.
			if (str[i].trim().length() > 0)
				temp[len++] = Short.parseShort(str[i].trim());
		}
		short[] out = new short[len];
		System.arraycopy(temp, 0, out, 0, len);
		return out;
	}

	static byte[] parseByteArray(String s, String separator) {
		short[] values = parseShortArray(s, separator);
		byte[] out = new byte[values.length];
		for (int i = 0; i < out.length; i++) {
			// A value that changes when cast to byte is outside -128..127; 200 casts to -56 and
			// throws.
			if (values[i] != (byte) values[i])
				throw new NumberFormatException("not a byte: " + values[i]);
			out[i] = (byte) values[i];
		}
		return out;
	}

	// ---------------------------------------------------------------- 表达式

	private static String text;
	/**
	 * Cursor into text.
	 */
	private static int pos;

	static synchronized int eval(String expression) {
		text = expression;
		pos = 0;
		int value = parseOr();
		skipSpace();
		// Leftover input is rejected, so "1 2" or "1 | 2" throws instead of returning 1.
		if (pos < text.length())
			throw new IllegalArgumentException("bad expression: " + expression);
		return value;
	}

	private static void skipSpace() {
		// Only ' ' is skipped.
		while (pos < text.length() && text.charAt(pos) == ' ')
			pos++;
	}

	private static boolean accept(String op) {
		skipSpace();
		// Prefix match, so each caller tests longer operators first, such as "<=" before "<".
		if (text.startsWith(op, pos)) {
			pos += op.length();
			return true;
		}
		return false;
	}

	private static int parseOr() {
		int value = parseAnd();
		while (accept("||"))
			value = (parseAnd() != 0 | value != 0) ? 1 : 0;
		return value;
	}

	private static int parseAnd() {
		int value = parseEquality();
		while (accept("&&"))
			value = (parseEquality() != 0 & value != 0) ? 1 : 0;
		return value;
	}

	private static int parseEquality() {
		int value = parseRelation();
		while (true) {
			if (accept("=="))
				value = value == parseRelation() ? 1 : 0;
			else if (accept("!="))
				value = value != parseRelation() ? 1 : 0;
			else if (accept("="))
				value = value == parseRelation() ? 1 : 0;
			else
				return value;
		}
	}

	private static int parseRelation() {
		int value = parseSum();
		while (true) {
			// Comparisons chain left to right: "1<2<3" gives (1<2)=1, then 1<3=1.
			if (accept("<="))
				value = value <= parseSum() ? 1 : 0;
			else if (accept(">="))
				value = value >= parseSum() ? 1 : 0;
			else if (accept("<"))
				value = value < parseSum() ? 1 : 0;
			else if (accept(">"))
				value = value > parseSum() ? 1 : 0;
			else
				return value;
		}
	}

	private static int parseSum() {
		int value = parseProduct();
		while (true) {
			// Left-associative, with Java int wraparound: "10-3-2" gives 5.
			if (accept("+"))
				value += parseProduct();
			else if (accept("-"))
				value -= parseProduct();
			else
				return value;
		}
	}

	private static int parseProduct() {
		int value = parseUnary();
		while (true) {
			if (accept("*"))
				value *= parseUnary();
			else if (accept("/"))
				value /= nonZero(parseUnary());
			else if (accept("%"))
				value %= nonZero(parseUnary());
			else
				return value;
		}
	}

	private static int nonZero(int value) {
		// A zero divisor throws IllegalArgumentException, naming the whole expression, instead of
		// ArithmeticException.
		if (value == 0)
			throw new IllegalArgumentException("division by zero in: " + text);
		return value;
	}

	private static int parseUnary() {
		if (accept("!"))
			return parseUnary() == 0 ? 1 : 0;
		if (accept("-"))
			return -parseUnary();
		return parsePrimary();
	}

	private static int parsePrimary() {
		if (accept("(")) {
			int value = parseOr();
			if (!accept(")"))
				throw new IllegalArgumentException("missing ) in: " + text);
			return value;
		}
		if (accept("true"))
			return 1;
		if (accept("false"))
			return 0;
		// Digits are read straight after v or $ with no space skip, so "v 3" throws.
		boolean isVar = accept("v") || accept("$");
		int start = pos;
		while (pos < text.length() && Character.isDigit(text.charAt(pos)))
			pos++;
		if (start == pos)
			throw new IllegalArgumentException("bad expression: " + text);
		// Only digits reach parseInt; a number past Integer.MAX_VALUE throws
		// NumberFormatException.
		int number = Integer.parseInt(text.substring(start, pos));
		return isVar ? scriptVar[number] : number;
	}
}
