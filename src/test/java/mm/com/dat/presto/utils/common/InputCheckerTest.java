/*
 * Fixes what InputChecker.isBlankOrNull counts as blank: null and the empty string only, not
 * whitespace.
 */
package mm.com.dat.presto.utils.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputCheckerTest {

	@Test
	public void nullAndEmptyAreBlankWhitespaceIsNot() {
		assertTrue(InputChecker.isBlankOrNull(null));
		assertTrue(InputChecker.isBlankOrNull(""));
		assertFalse(InputChecker.isBlankOrNull(" "));
		assertFalse(InputChecker.isBlankOrNull("x"));
	}
}
