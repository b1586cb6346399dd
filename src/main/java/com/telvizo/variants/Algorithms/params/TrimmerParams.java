/*
 * Holds one trimming run's settings. The constructor fixes five of them and sets qualityTrim,
 * which setQualityTrim may later replace. needIDFix stays false and transformOffset zero until
 * their setters run. The allowed adaptor errors and the similarity threshold are constants, the
 * same for every instance.
 */
package com.telvizo.variants.Algorithms.params;

/**
 * The settings of one trimming run. Quality values and offsets are phred units; fractions are of
 * the read's original length.
 */
public class TrimmerParams {
	private final int transformEncoding;
	private final int numMasked;
	/**
	 * Not final, because setQualityTrim may replace the constructor's value.
	 */
	private int qualityTrim;
	private final double minfractionRead;
	private final int minAdaptorOverlapinBases;
	private final int fivePrimeOverlapinBases;
	/**
	 * Zero for every instance: neither the constructor nor any setter touches it, so
	 * getAllowedErrorInAdaptor always returns 0.
	 */
	private final int allowedErrorInAdaptor = 0;
	/**
	 * Fixed in the same way, so getSimilarityThreshold always returns 0.8.
	 */
	private final double similarityThreshold = 0.8;
	private boolean needIDFix = false;
	private int transformOffset = 0;
	private boolean oldTrim;

	public TrimmerParams(int transformEncoding, int numMasked, int qualityTrim, double minfractionRead,
			int minAdaptorOverlapinBases, int fivePrimeOverlapinBases) {
		this.transformEncoding = transformEncoding;
		this.numMasked = numMasked;
		this.qualityTrim = qualityTrim;
		this.minfractionRead = minfractionRead;
		this.minAdaptorOverlapinBases = minAdaptorOverlapinBases;
		this.fivePrimeOverlapinBases = fivePrimeOverlapinBases;
	}

	public int getTransformEncoding() {
		return transformEncoding;
	}

	public int getQualityTrim() {
		return qualityTrim;
	}

	public void setQualityTrim(int qualityTrim) {
		this.qualityTrim = qualityTrim;
	}

	public double getMinfractionRead() {
		return minfractionRead;
	}

	public int getMinAdaptorOverlapinBases() {
		return minAdaptorOverlapinBases;
	}

	public int getFivePrimeOverlapinBases() {
		return fivePrimeOverlapinBases;
	}

	public int getAllowedErrorInAdaptor() {
		return allowedErrorInAdaptor;
	}

	public double getSimilarityThreshold() {
		return similarityThreshold;
	}

	public boolean isNeedIDFix() {
		return needIDFix;
	}

	public void setNeedIDFix(boolean needIDFix) {
		this.needIDFix = needIDFix;
	}

	public int getTransformOffset() {
		return transformOffset;
	}

	public void setTransformOffset(int transformOffset) {
		this.transformOffset = transformOffset;
	}

	public void setOldTrim(boolean oldTrim) {
		this.oldTrim = oldTrim;
	}
}
