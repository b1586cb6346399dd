package com.telvizo.mutation.entities;

/**
 * HaloPlex and HaloPlex HS libraries on Illumina: TruSeq adaptors.
 */
public class HaloIlluminaAdaptorSequence extends AdaptorSequence {
	public HaloIlluminaAdaptorSequence() {
		super(TRUSEQ_READ1, TRUSEQ_READ2);
	}
}
