package com.telvizo.variants.Algorithms;

/**
 * Places an adaptor in a read: the full adaptor inside the read, or a prefix of it that runs off
 * the read's 3' end.
 */
public class SemiGlobalAlignment {
	private final String read;
	private final String adaptor;
	private final int minOverlap;
	private final int allowedErrors;
	private final boolean isIllumina;

	public SemiGlobalAlignment(String read, String adaptor, int minOverlap, int allowedErrors) {
		this(read, adaptor, minOverlap, allowedErrors, true);
	}

	/**
	 * Illumina reads count mismatches as errors; other reads (Ion Torrent) also count an inserted
	 * or deleted base.
	 */
	public SemiGlobalAlignment(String read, String adaptor, int minOverlap, int allowedErrors, boolean isIllumina) {
		this.read = read;
		this.adaptor = adaptor;
		this.minOverlap = minOverlap;
		this.allowedErrors = allowedErrors;
		this.isIllumina = isIllumina;
	}

	/**
	 * Returns the leftmost read index where the adaptor aligns over at least minOverlap bases with
	 * at most allowedErrors errors, or -1.
	 */
	public int getAlignedAdaptor() {
		for (int start = 0; start < read.length(); start++) {
			if (Math.min(adaptor.length(), read.length() - start) >= minOverlap && errorsFrom(start) <= allowedErrors) {
				return start;
			}
		}
		return -1;
	}

	private int errorsFrom(int start) {
		if (isIllumina) {
			int errors = 0;
			for (int i = 0; i < adaptor.length() && start + i < read.length(); i++) {
				if (read.charAt(start + i) != adaptor.charAt(i)) {
					errors++;
				}
			}
			return errors;
		}
		// Edit distance of read[start, start + a) to adaptor[0, b), row by row over a. The
		// alignment ends with the whole adaptor, or at the read's end with at least minOverlap
		// adaptor bases.
		int[] row = new int[adaptor.length() + 1];
		for (int b = 0; b < row.length; b++) {
			row[b] = b;
		}
		int best = row[adaptor.length()];
		for (int a = 1; start + a <= read.length(); a++) {
			int[] next = new int[row.length];
			next[0] = a;
			for (int b = 1; b < row.length; b++) {
				int diagonal = row[b - 1] + (read.charAt(start + a - 1) == adaptor.charAt(b - 1) ? 0 : 1);
				next[b] = Math.min(diagonal, Math.min(row[b], next[b - 1]) + 1);
			}
			row = next;
			best = Math.min(best, row[adaptor.length()]);
		}
		for (int b = minOverlap; b < row.length; b++) {
			best = Math.min(best, row[b]);
		}
		return best;
	}
}
