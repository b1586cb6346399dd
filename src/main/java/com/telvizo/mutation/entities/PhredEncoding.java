package com.telvizo.mutation.entities;

/**
 * The quality encodings a FASTQ file may use, by the character offset of quality zero.
 */
public enum PhredEncoding {
	PHRED33(33), SOLEXA(59), PHRED64(64);

	private final int offset;

	PhredEncoding(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}
}
