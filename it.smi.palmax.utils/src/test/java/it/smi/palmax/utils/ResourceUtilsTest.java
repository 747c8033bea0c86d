/*
 * Reads one UTF-8 resource by a package-relative name and by an absolute path, expecting the same
 * accented text and trailing newline from both.
 */
package it.smi.palmax.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourceUtilsTest {

	@Test
	public void readsResourceAsUtf8() {
		assertEquals("Città: Forlì — €5\n", ResourceUtils.getResource(ResourceUtilsTest.class, "sample.txt"));
		assertEquals("Città: Forlì — €5\n",
				ResourceUtils.getResource(ResourceUtils.class, "/it/smi/palmax/utils/sample.txt"));
	}
}
