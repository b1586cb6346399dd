package com.telvizo.mutation.entities;

/**
 * A search over a read pair for the positions where the fragment may end.
 */
public abstract class SequenceOverlap {
	protected final Sequence[] pair;

	protected SequenceOverlap(Sequence[] pair) {
		this.pair = pair;
	}

	/**
	 * Returns the candidate fragment lengths, ascending.
	 */
	public abstract int[] findPotentialOverlaps(int minOverlap, double similarityTh);
}
