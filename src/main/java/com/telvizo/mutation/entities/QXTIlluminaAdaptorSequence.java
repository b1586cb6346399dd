package com.telvizo.mutation.entities;

/**
 * SureSelect QXT libraries on Illumina: the Nextera transposase sequence on both reads.
 */
public class QXTIlluminaAdaptorSequence extends AdaptorSequence {
	private static final String TRANSPOSASE = "CTGTCTCTTATACACATCT";

	public QXTIlluminaAdaptorSequence() {
		super(TRANSPOSASE, TRANSPOSASE);
	}
}
