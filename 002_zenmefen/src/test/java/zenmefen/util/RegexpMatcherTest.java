/*
 * Checks RegexpMatcher.match(pattern, signature): * stands for any text, the pattern must cover
 * the whole signature, and a space after a comma may be left out.
 */
package zenmefen.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegexpMatcherTest {

	private static final String SIGNATURE = "void p.C.m(int, java.lang.String)";

	@Test
	public void wildcardsMatchWholeSignatures() {
		assertTrue(RegexpMatcher.match("* *.*(*)", SIGNATURE));
		assertTrue(RegexpMatcher.match("void p.C.m(int, *)", SIGNATURE));
		assertTrue(RegexpMatcher.match("void p.C.m(int,java.lang.String)", SIGNATURE));
		// (*) also matches an empty parameter list.
		assertTrue(RegexpMatcher.match("* p.C.*(*)", "int p.C.n()"));
	}

	@Test
	public void otherSignaturesAreRejected() {
		assertFalse(RegexpMatcher.match("void p.C.m(int)", SIGNATURE));
		assertFalse(RegexpMatcher.match("int p.C.m(*)", SIGNATURE));
		// a dot in the pattern is no wildcard, and a prefix is no match
		assertFalse(RegexpMatcher.match("void pxC.m(*)", "void p.C.m()"));
		assertFalse(RegexpMatcher.match("void p.C.m(*)", "void p.C.m()x"));
		// The method name m does not match mm, since no * follows it.
		assertFalse(RegexpMatcher.match("void p.C.m(*)", "void p.C.mm()"));
	}
}
