/*
 * Checks how TrimmerUtils infers the quality offset from one record's quality string, and that its
 * reverse complement handles either case and leaves N in place.
 */
package com.telvizo.variants.common;

import static org.junit.Assert.assertEquals;

import com.telvizo.mutation.entities.Sequence;

import org.junit.Test;

public class TrimmerUtilsTest {

	private static int offset(String qualities) {
		// A fresh instance per call, so each detection sees only this string.
		TrimmerUtils utils = new TrimmerUtils();
		utils.processSequence(new Sequence("r", "A".repeat(qualities.length()), "", qualities, 33));
		return utils.getEncoding().getOffset();
	}

	@Test
	public void detectsTheQualityEncoding() {
		assertEquals(33, offset("II#5I"));
		assertEquals(64, offset("hhBh"));
		assertEquals(59, offset("hh;h"));
		assertEquals(33, offset("FFIIF"));
	}

	@Test
	public void reverseComplementsEitherCaseAndKeepsN() {
		assertEquals("acgtNACGT", new String(TrimmerUtils.reverseComplement("ACGTNacgt".getBytes())));
	}
}
