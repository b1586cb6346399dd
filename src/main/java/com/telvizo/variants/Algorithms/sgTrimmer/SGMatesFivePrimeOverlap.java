package com.telvizo.variants.Algorithms.sgTrimmer;

import com.telvizo.mutation.entities.Sequence;
import com.telvizo.mutation.entities.SequenceOverlap;
import com.telvizo.variants.common.TrimmerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * When a fragment of n bases is shorter than the reads, read 1's first n bases are the reverse
 * complement of read 2's first n bases, and both reads go on into their adaptors from index n.
 */
public class SGMatesFivePrimeOverlap extends SequenceOverlap {

	public SGMatesFivePrimeOverlap(Sequence[] pair) {
		super(pair);
	}

	/**
	 * Returns each n from minOverlap to the shorter read's length at which the fraction of equal
	 * bases between read1[0,n) and the reverse complement of read2[0,n) reaches similarityTh.
	 */
	@Override
	public int[] findPotentialOverlaps(int minOverlap, double similarityTh) {
		byte[] read1 = pair[0].getSequence().getBytes();
		// The reverse complement of read2[0,n) is the last n bases of read 2's reverse complement.
		byte[] mate = TrimmerUtils.reverseComplement(pair[1].getSequence().getBytes());
		List<Integer> overlaps = new ArrayList<Integer>();
		for (int n = minOverlap; n <= Math.min(read1.length, mate.length); n++) {
			int equal = 0;
			for (int i = 0; i < n; i++) {
				if (read1[i] == mate[mate.length - n + i]) {
					equal++;
				}
			}
			if ((double) equal / n >= similarityTh) {
				overlaps.add(n);
			}
		}
		return TrimmerUtils.arrayList2IntArray(overlaps);
	}
}
