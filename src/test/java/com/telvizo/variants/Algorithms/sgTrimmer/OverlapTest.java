/*
 * Builds read pairs from FastqFiles with known fragments and checks which candidate lengths come
 * back. SGMatesFivePrimeOverlap runs with minOverlap 50. SemiGlobalAdaptorAlignmentFilter runs
 * over a single candidate with minOverlap 5, similarityTh 0.8 and scoreThreshold 0.5.
 */
package com.telvizo.variants.Algorithms.sgTrimmer;

import static com.telvizo.variants.Algorithms.sgTrimmer.FastqFiles.TRUSEQ1;
import static com.telvizo.variants.Algorithms.sgTrimmer.FastqFiles.TRUSEQ2;
import static org.junit.Assert.assertArrayEquals;

import com.telvizo.mutation.entities.AdaptorSequence;
import com.telvizo.mutation.entities.HaloIlluminaAdaptorSequence;
import com.telvizo.mutation.entities.QXTIlluminaAdaptorSequence;
import com.telvizo.mutation.entities.Sequence;

import org.junit.Test;

/**
 * The two searches that place a pair's fragment end: the mates' five-prime overlap and the adaptor
 * filter on its candidates.
 */
public class OverlapTest {
	private final FastqFiles data = new FastqFiles();

	private static Sequence[] sequences(String[] pair) {
		String quality = "I".repeat(FastqFiles.LENGTH);
		return new Sequence[] { new Sequence("r 1", pair[0], "", quality, 33), new Sequence("r 2", pair[1], "", quality, 33) };
	}

	private static int[] overlaps(String[] pair, double similarityTh) {
		return new SGMatesFivePrimeOverlap(sequences(pair)).findPotentialOverlaps(50, similarityTh);
	}

	@Test
	public void matesOverlapOverTheFragment() {
		String fragment = data.bases(70);
		// Only at n = 70 does read 1's start match the reverse complement of read 2's start. A
		// 150-base fragment gives reads from opposite ends of it, and 40 lies below minOverlap 50,
		// so neither yields any n.
		assertArrayEquals(new int[] { 70 }, overlaps(data.pair(fragment, TRUSEQ1, TRUSEQ2), 0.8));
		assertArrayEquals(new int[0], overlaps(data.pair(data.bases(150), TRUSEQ1, TRUSEQ2), 0.8));
		assertArrayEquals(new int[0], overlaps(data.pair(data.bases(40), TRUSEQ1, TRUSEQ2), 0.8));

		String[] mismatch = data.pair(fragment, TRUSEQ1, TRUSEQ2);
		// Swapping read 1's first base leaves 69 of 70 bases equal, about 0.986. That is enough
		// for 0.95 but not for 1.0.
		mismatch[0] = (mismatch[0].charAt(0) == 'A' ? "C" : "A") + mismatch[0].substring(1);
		assertArrayEquals(new int[] { 70 }, overlaps(mismatch, 0.95));
		assertArrayEquals(new int[0], overlaps(mismatch, 1.0));
	}

	private static int[] filter(AdaptorSequence adaptors, String[] pair, int candidate) {
		return new SemiGlobalAdaptorAlignmentFilter(adaptors, sequences(pair), new int[] { candidate }, 0.5f)
				.findPotentialOverlaps(5, 0.8);
	}

	/** Read 2's adaptor with its first bases altered. */
	private static String changed(int changed) {
		char[] bases = TRUSEQ2.toCharArray();
		for (int i = 0; i < changed; i++) {
			bases[i] = bases[i] == 'A' ? 'C' : 'A';
		}
		return new String(bases);
	}

	@Test
	public void adaptorFilterKeepsCandidatesFollowedByTheAdaptors() {
		String fragment = data.bases(70);
		String[] halo = data.pair(fragment, TRUSEQ1, TRUSEQ2);
		AdaptorSequence haloAdaptors = new HaloIlluminaAdaptorSequence();
		assertArrayEquals(new int[] { 70 }, filter(haloAdaptors, halo, 70));
		assertArrayEquals(new int[0], filter(haloAdaptors, halo, 60));
		assertArrayEquals(new int[0], filter(new QXTIlluminaAdaptorSequence(), halo, 70));
		// At 97 each tail is 3 bases, under minOverlap 5, so both mates score 1.0 and the
		// candidate stays.
		assertArrayEquals(new int[] { 97 }, filter(haloAdaptors, halo, 97));

		// read 1 reaches similarityTh; read 2 (23 or 14 of 30 bases equal) must reach scoreThreshold
		assertArrayEquals(new int[] { 70 }, filter(haloAdaptors, data.pair(fragment, TRUSEQ1, changed(7)), 70));
		// 14 of 30 gives about 0.47, under scoreThreshold 0.5, even though read 1 still scores
		// 1.0.
		assertArrayEquals(new int[0], filter(haloAdaptors, data.pair(fragment, TRUSEQ1, changed(16)), 70));
	}
}
