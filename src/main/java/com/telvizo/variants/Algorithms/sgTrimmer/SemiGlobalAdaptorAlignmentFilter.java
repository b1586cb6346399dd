package com.telvizo.variants.Algorithms.sgTrimmer;

import com.telvizo.mutation.entities.AdaptorSequence;
import com.telvizo.mutation.entities.Sequence;
import com.telvizo.mutation.entities.SequenceOverlap;
import com.telvizo.variants.common.TrimmerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the candidate fragment lengths n at which both reads go on into their own adaptor.
 */
public class SemiGlobalAdaptorAlignmentFilter extends SequenceOverlap {
	private final String[] adaptors;
	private final int[] candidates;
	private final float scoreThreshold;

	public SemiGlobalAdaptorAlignmentFilter(AdaptorSequence adaptors, Sequence[] pair, int[] candidates,
			float scoreThreshold) {
		super(pair);
		this.adaptors = new String[] { adaptors.getFirstMateAdaptor(), adaptors.getSecondMateAdaptor() };
		this.candidates = candidates;
		this.scoreThreshold = scoreThreshold;
	}

	/**
	 * n stays when the better mate's tail reaches similarityTh and the other's reaches
	 * scoreThreshold.
	 */
	@Override
	public int[] findPotentialOverlaps(int minOverlap, double similarityTh) {
		List<Integer> kept = new ArrayList<Integer>();
		for (int n : candidates) {
			double score1 = tailScore(pair[0].getSequence(), adaptors[0], n, minOverlap);
			double score2 = tailScore(pair[1].getSequence(), adaptors[1], n, minOverlap);
			if (Math.max(score1, score2) >= similarityTh && Math.min(score1, score2) >= scoreThreshold) {
				kept.add(n);
			}
		}
		return TrimmerUtils.arrayList2IntArray(kept);
	}

	/**
	 * The fraction of read[n,...) equal to the adaptor over their common length. A tail shorter
	 * than minOverlap scores 1: it is too short to tell, and stands as adaptor.
	 */
	private static double tailScore(String read, String adaptor, int n, int minOverlap) {
		int tail = read.length() - n;
		if (tail < minOverlap) {
			return 1.0;
		}
		int length = Math.min(tail, adaptor.length());
		int equal = 0;
		for (int i = 0; i < length; i++) {
			if (read.charAt(n + i) == adaptor.charAt(i)) {
				equal++;
			}
		}
		return (double) equal / length;
	}
}
