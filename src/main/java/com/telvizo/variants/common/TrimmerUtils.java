package com.telvizo.variants.common;

import com.telvizo.mutation.entities.HaloIlluminaAdaptorSequence;
import com.telvizo.mutation.entities.PhredEncoding;
import com.telvizo.mutation.entities.QXTIlluminaAdaptorSequence;
import com.telvizo.mutation.entities.Sequence;
import com.telvizo.mutation.entities.XTIlluminaAdaptorSequence;

import java.io.File;
import java.util.List;

/**
 * Adaptors, sequence helpers and the detection of a record's quality encoding.
 */
public class TrimmerUtils {
	/** Ion Torrent: the reverse complement of the P1 adaptor, which a read runs into at its 3' end. */
	private static final String ION_P1_ADAPTOR_RC = "ATCACCGACTGCCCATAGAGAGGAAAGCGGAGGCGTAGTGG";
	/** Ion Torrent: the A adaptor, at a read's 5' end. */
	private static final String ION_A_ADAPTOR = "CCATCTCATCCCTGCGTGTCTCCGACTCAG";

	private char minQuality = Character.MAX_VALUE;
	private char maxQuality = Character.MIN_VALUE;

	public void processSequence(Sequence seq) {
		for (char c : seq.getQuality().toCharArray()) {
			minQuality = (char) Math.min(minQuality, c);
			maxQuality = (char) Math.max(maxQuality, c);
		}
	}

	/**
	 * A quality below ';' only phred+33 has. Otherwise one above 'J' means phred+64, or Solexa's
	 * 59 when another lies below '@'. Anything else, such as a phred+33 read of only high
	 * qualities, is phred+33.
	 */
	public PhredEncoding getEncoding() {
		if (minQuality < ';') {
			return PhredEncoding.PHRED33;
		}
		if (maxQuality > 'J') {
			return minQuality < '@' ? PhredEncoding.SOLEXA : PhredEncoding.PHRED64;
		}
		return PhredEncoding.PHRED33;
	}

	public static boolean checkFile(String fileName) {
		File file = new File(fileName);
		return file.isFile() && file.canRead();
	}

	public static String getIlluminaHaloMate1Adaptor() {
		return new HaloIlluminaAdaptorSequence().getFirstMateAdaptor();
	}

	public static String getIlluminaHaloMate2Adaptor() {
		return new HaloIlluminaAdaptorSequence().getSecondMateAdaptor();
	}

	public static String getIlluminaXTMate1Adaptor() {
		return new XTIlluminaAdaptorSequence().getFirstMateAdaptor();
	}

	public static String getIlluminaXTMate2Adaptor() {
		return new XTIlluminaAdaptorSequence().getSecondMateAdaptor();
	}

	public static String getIlluminaSureSelectMate1Adaptor() {
		return new QXTIlluminaAdaptorSequence().getFirstMateAdaptor();
	}

	public static String getIlluminaSureSelectMate2Adaptor() {
		return new QXTIlluminaAdaptorSequence().getSecondMateAdaptor();
	}

	public static String getIONHaloAdaptor() {
		return ION_P1_ADAPTOR_RC;
	}

	public static String getIONHaloVector() {
		return ION_A_ADAPTOR;
	}

	public static String getIONSureSelectMate1Adaptor() {
		return ION_P1_ADAPTOR_RC;
	}

	public static String getIONSureSelectMate2Adaptor() {
		return ION_A_ADAPTOR;
	}

	public static int min(int[] values) {
		int min = values[0];
		for (int v : values) {
			min = Math.min(min, v);
		}
		return min;
	}

	/**
	 * A and T, C and G swap, in either case; N and anything else stays.
	 */
	public static byte[] reverseComplement(byte[] bases) {
		byte[] rc = new byte[bases.length];
		for (int i = 0; i < bases.length; i++) {
			byte b = bases[bases.length - 1 - i];
			int at = "ACGTacgt".indexOf(b);
			rc[i] = at == -1 ? b : (byte) "TGCAtgca".charAt(at);
		}
		return rc;
	}

	public static int[] arrayList2IntArray(List<Integer> list) {
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}
}
