package com.telvizo.mutation.entities;

/**
 * SureSelect XT libraries on Illumina: TruSeq adaptors.
 */
public class XTIlluminaAdaptorSequence extends AdaptorSequence {
	public XTIlluminaAdaptorSequence() {
		super(TRUSEQ_READ1, TRUSEQ_READ2);
	}
}
