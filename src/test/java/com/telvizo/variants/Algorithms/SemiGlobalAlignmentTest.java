/*
 * Checks SemiGlobalAlignment against TRUSEQ1 placed after a 60-base insert, so a match lands at
 * index 60. It covers whole adaptors, prefixes at the read's end, minOverlap, and both ways of
 * counting errors.
 */
package com.telvizo.variants.Algorithms;

import static com.telvizo.variants.Algorithms.sgTrimmer.FastqFiles.TRUSEQ1;
import static org.junit.Assert.assertEquals;

import com.telvizo.variants.Algorithms.sgTrimmer.FastqFiles;

import org.junit.Test;

public class SemiGlobalAlignmentTest {
	private final FastqFiles data = new FastqFiles();

	private static int aligned(String read, int minOverlap, int allowedErrors, boolean isIllumina) {
		return new SemiGlobalAlignment(read, TRUSEQ1, minOverlap, allowedErrors, isIllumina).getAlignedAdaptor();
	}

	@Test
	public void placesTheAdaptorOrItsPrefixAtTheReadsEnd() {
		String insert = data.bases(59) + "C";
		assertEquals(60, new SemiGlobalAlignment(insert + TRUSEQ1.substring(0, 20), TRUSEQ1, 5, 0).getAlignedAdaptor());
		assertEquals(60, aligned(insert + TRUSEQ1 + data.bases(10), 5, 0, true));
		// Only 4 adaptor bases follow index 60, fewer than minOverlap 5, and later starts have
		// fewer still, so no start qualifies.
		assertEquals(-1, aligned(insert + TRUSEQ1.substring(0, 4), 5, 0, true));
		assertEquals(60, aligned(insert + TRUSEQ1.substring(0, 4), 4, 0, true));
	}

	@Test
	public void countsMismatchesAndOnIonTorrentIndels() {
		String insert = data.bases(59) + "C";
		String mismatch = insert + TRUSEQ1.substring(0, 10) + "T" + TRUSEQ1.substring(11, 30);
		assertEquals(-1, aligned(mismatch, 20, 0, true));
		assertEquals(60, aligned(mismatch, 20, 1, true));

		String deletion = insert + TRUSEQ1.substring(0, 10) + TRUSEQ1.substring(11, 31);
		// Counted as mismatches, the deletion throws the later bases out of line with the adaptor,
		// giving more than 1 error.
		assertEquals(-1, aligned(deletion, 20, 1, true));
		// As edit distance, 30 read bases against the 31-base adaptor prefix cost exactly 1.
		assertEquals(60, aligned(deletion, 20, 1, false));
	}
}
