package com.telvizo.mutation.entities;

/**
 * The adaptors that read 1 and read 2 of a library run into when the fragment is shorter than the
 * read.
 */
public abstract class AdaptorSequence {
	/** Illumina TruSeq adaptors, carried by HaloPlex and SureSelect XT reads. */
	protected static final String TRUSEQ_READ1 = "AGATCGGAAGAGCACACGTCTGAACTCCAGTCAC";
	protected static final String TRUSEQ_READ2 = "AGATCGGAAGAGCGTCGTGTAGGGAAAGAGTGT";

	private final String firstMateAdaptor;
	private final String secondMateAdaptor;

	protected AdaptorSequence(String firstMateAdaptor, String secondMateAdaptor) {
		this.firstMateAdaptor = firstMateAdaptor;
		this.secondMateAdaptor = secondMateAdaptor;
	}

	public String getFirstMateAdaptor() {
		return firstMateAdaptor;
	}

	public String getSecondMateAdaptor() {
		return secondMateAdaptor;
	}
}
