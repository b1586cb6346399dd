package com.telvizo.mutation.entities;

/**
 * One FASTQ record: the header line after '@', the bases, the text after '+' on the third line and
 * the quality characters, which carry the given phred offset.
 */
public class Sequence {
	private final String name;
	private final String sequence;
	private final String comment;
	private String quality;
	private final int phredOffset;
	private boolean processed = false;

	public Sequence(String name, String sequence, String comment, String quality, int phredOffset) {
		this.name = name;
		this.sequence = sequence;
		this.comment = comment;
		this.quality = quality;
		this.phredOffset = phredOffset;
	}

	public String getName() {
		return name;
	}

	public String getSequence() {
		return sequence;
	}

	public String getComment() {
		return comment;
	}

	public String getQuality() {
		return quality;
	}

	public int getPhredOffset() {
		return phredOffset;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	/**
	 * Each quality character as a number: minus the record's phred offset when subtractOffset is
	 * set, its character code otherwise.
	 */
	public int[] getQualityAsInteger(boolean subtractOffset) {
		int shift = subtractOffset ? phredOffset : 0;
		int[] quals = new int[quality.length()];
		for (int i = 0; i < quals.length; i++) {
			quals[i] = quality.charAt(i) - shift;
		}
		return quals;
	}

	/**
	 * Stores the values back as quality characters, each value plus the record's phred offset.
	 */
	public void setQualityAsInteger(int[] quals) {
		StringBuilder sb = new StringBuilder(quals.length);
		for (int q : quals) {
			sb.append((char) (q + phredOffset));
		}
		quality = sb.toString();
	}
}
