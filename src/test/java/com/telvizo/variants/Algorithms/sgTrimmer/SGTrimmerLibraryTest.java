/*
 * Runs SGTrimmer end to end on FASTQ files written to a temporary folder and read back with
 * FastqFiles, checking trimmed bases, qualities, output names and QC metrics. Every run builds the
 * trimmer, may set an output path or read-group map, then calls PreProcess and Process, both
 * expected true, before output names or the counter are read. trimSingleEnd and trimPairs hold
 * that sequence, and fourPairs gives the naming and metrics tests the same paired input.
 */
package com.telvizo.variants.Algorithms.sgTrimmer;

import static com.telvizo.variants.Algorithms.sgTrimmer.FastqFiles.NEXTERA;
import static com.telvizo.variants.Algorithms.sgTrimmer.FastqFiles.TRUSEQ1;
import static com.telvizo.variants.Algorithms.sgTrimmer.FastqFiles.TRUSEQ2;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.variants.Algorithms.params.TrimmerParams;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SGTrimmer's public calls as a larger program joins them: constructor, set-up, PreProcess,
 * Process, then the result.
 */
public class SGTrimmerLibraryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final FastqFiles data = new FastqFiles();

	/**
	 * Every run in the class uses these same positional values, so results differ only by input
	 * and flags.
	 */
	private static TrimmerParams params() {
		return new TrimmerParams(0, 5, 5, 0.30, 1, 50);
	}

	/**
	 * Qualities match the bases in length, so tests can slice both with the same indices.
	 */
	private String[] read(String name, String bases) {
		return new String[] { name, bases, data.qualities(bases.length()) };
	}

	private List<String[]> trimSingleEnd(boolean isIllumina, List<String[]> reads) throws Exception {
		File in = FastqFiles.write(tmp.newFile("S.fastq"), reads);
		File out = new File(tmp.getRoot(), "S_trimmed.fastq.gz");
		// A null second path makes this a single-end run; the output path is set before
		// PreProcess, and Cleanup runs before the output is read back.
		SGTrimmer trimmer = new SGTrimmer(in.getPath(), null, params(), isIllumina, 0.5f, 5, 0.8, true, true, false, null, null, false);
		trimmer.setDefaultOutputFilePair1(out.getPath());
		assertTrue(trimmer.PreProcess());
		assertTrue(trimmer.Process());
		assertEquals(Arrays.asList(out.getPath()), trimmer.getTrimmedFileNames());
		trimmer.Cleanup();
		return FastqFiles.read(out);
	}

	@Test
	public void singleEndIlluminaReadsAreQualityAndAdaptorTrimmed() throws Exception {
		List<String[]> reads = new ArrayList<String[]>();
		reads.add(read("partial", data.bases(70) + TRUSEQ1.substring(0, 30)));
		reads.add(read("exact", data.bases(39) + "C" + TRUSEQ1 + data.bases(27)));
		String[] lowTail = read("lowTail", data.bases(89) + "C" + data.bases(9) + "C");
		// Marks only the last 10 of 100 quality characters as '#', so a cut at 90 comes from
		// quality alone.
		lowTail[2] = lowTail[2].substring(0, 90) + "#".repeat(10);
		reads.add(lowTail);

		List<String[]> out = trimSingleEnd(true, reads);
		// Expected lengths: 70 drops the 30-base partial adaptor, 40 keeps the C before the full
		// adaptor, and 90 drops the low-quality tail.
		int[] kept = { 70, 40, 90 };
		assertEquals(3, out.size());
		for (int i = 0; i < kept.length; i++) {
			assertEquals(reads.get(i)[0], out.get(i)[0]);
			assertEquals(reads.get(i)[1].substring(0, kept[i]), out.get(i)[1]);
			assertEquals(reads.get(i)[2].substring(0, kept[i]), out.get(i)[2]);
		}
	}

	@Test
	public void ionTorrentReadsLoseTheirAdaptorsAtBothEnds() throws Exception {
		String insert = data.bases(60);
		// An 11-base prefix, the 60-base insert and a 23-base suffix, trimmed with isIllumina
		// false.
		String[] ion = read("ion", "CTCCGACTCAG" + insert + "ATCACCGACTGCCCATAGAGAGG");

		List<String[]> out = trimSingleEnd(false, Arrays.<String[]>asList(ion));
		assertEquals(insert, out.get(0)[1]);
		// Qualities 11 to 71 line up with the insert, so qualities are cut at the same places as
		// bases.
		assertEquals(ion[2].substring(11, 71), out.get(0)[2]);
	}

	/** A paired run through the library calls, with the sample's names: SAMPLE_ID S1_L001. */
	private SGTrimmer trimPairs(File r1, File r2) throws Exception {
		// No output path is set here, so names come from the trimmer itself.
		SGTrimmer trimmer = new SGTrimmer(r1.getPath(), r2.getPath(), params(), true, 0.5f, 5, 0.8, true, true, false, null, null, false);
		Map<String, String> rg = new HashMap<String, String>();
		rg.put("SAMPLE_ID", "S1_L001");
		rg.put("sampleName", "S1");
		trimmer.setRGInfo(rg);
		assertTrue(trimmer.PreProcess());
		assertTrue(trimmer.Process());
		return trimmer;
	}

	/** Pairs with fragments of 80 (cut), 150 (whole), 20 (dropped) and 40 (cut) bases. */
	private File[] fourPairs() throws Exception {
		List<String[]> read1 = new ArrayList<String[]>(), read2 = new ArrayList<String[]>();
		int i = 0;
		// The 20-base pair is the one both reads of which are discarded; the 150-base pair keeps
		// all its bases.
		for (int fragment : new int[] { 80, 150, 20, 40 }) {
			String[] pair = data.pair(data.bases(fragment), TRUSEQ1, TRUSEQ2);
			read1.add(read("p" + i + " 1:N:0:AC", pair[0]));
			// Post-increment here gives both reads of a pair the same index.
			read2.add(read("p" + i++ + " 2:N:0:AC", pair[1]));
		}
		return new File[] { FastqFiles.write(tmp.newFile("R1.fastq"), read1), FastqFiles.write(tmp.newFile("R2.fastq"), read2) };
	}

	@Test
	public void sampleNamesTheOutputsOfAPairedRun() throws Exception {
		File[] in = fourPairs();
		List<String> names = trimPairs(in[0], in[1]).getTrimmedFileNames();
		// The expected names take R1 and R2 from the inputs and L001 as in the SAMPLE_ID set by
		// trimPairs.
		assertEquals(Arrays.asList(new File(tmp.getRoot(), "R1_L001_Cut_0.fastq.gz").getPath(),
				new File(tmp.getRoot(), "R2_L001_Cut_0.fastq.gz").getPath()), names);
		// Three of four read-2 records remain once the 20-base pair is dropped.
		assertEquals(3, FastqFiles.read(new File(names.get(1))).size());
	}

	/**
	 * Read 2 gets 19,999 records with no read-1 mate; the timeout fails the test if the run hangs
	 * instead of ending.
	 */
	@Test(timeout = 20000)
	public void aRead2FileLongerByManyChunksEndsTheRun() throws Exception {
		List<String[]> read1 = new ArrayList<String[]>(), read2 = new ArrayList<String[]>();
		String[] pair = data.pair(data.bases(80), TRUSEQ1, TRUSEQ2);
		read1.add(read("p0 1:N:0:AC", pair[0]));
		read2.add(read("p0 2:N:0:AC", pair[1]));
		for (int i = 1; i < 20000; i++) {
			read2.add(new String[] { "p" + i + " 2:N:0:AC", pair[1], read2.get(0)[2] });
		}
		File r1 = FastqFiles.write(tmp.newFile("R1.fastq"), read1), r2 = FastqFiles.write(tmp.newFile("R2.fastq"), read2);
		List<String> names = trimPairs(r1, r2).getTrimmedFileNames();
		// The one real pair is still written, read 2 cut to its 80-base fragment.
		assertEquals(pair[1].substring(0, 80), FastqFiles.read(new File(names.get(1))).get(0)[1]);
	}

	@Test
	public void adaptorFileConstructorTrimsTheSureSelectAdaptor() throws Exception {
		String[] pair = data.pair(data.bases(70), NEXTERA, NEXTERA);
		File r1 = FastqFiles.write(tmp.newFile("R1.fastq"), Arrays.<String[]>asList(read("p0 1:N:0:AC", pair[0])));
		File r2 = FastqFiles.write(tmp.newFile("R2.fastq"), Arrays.<String[]>asList(read("p0 2:N:0:AC", pair[1])));
		// The other constructor, with null as its fourth argument and Nextera adaptors on both
		// reads.
		SGTrimmer trimmer = new SGTrimmer(r1.getPath(), r2.getPath(), params(), null, true, 0.5f, 5, 0.8, true, false, false, null, null);
		assertTrue(trimmer.PreProcess());
		assertTrue(trimmer.Process());
		assertEquals(pair[0].substring(0, 70), FastqFiles.read(new File(trimmer.getTrimmedFileNames().get(0))).get(0)[1]);
	}

	private static String[] metrics(File qc) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(qc)) {
			p.load(in);
		}
		String[] keys = { "1NumIn", "2NumOut", "3NumReadsTrimmed", "4NumUnTrimmedReads", "5NumThrown" };
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			// Properties.getProperty gives null for a key not written, which would fail the array
			// comparison.
			values[i] = p.getProperty("Read trimming###!!" + keys[i]);
		}
		return values;
	}

	@Test
	public void qcMetricsAreWrittenAndAddedUpOverSplitRuns() throws Exception {
		File[] in = fourPairs();
		trimPairs(in[0], in[1]).getCounter().createMetricsOutputProperty(tmp.getRoot().getPath(), "S1", false);
		File qc = new File(tmp.getRoot(), "S1_QCMetrics.properties");
		// Eight reads in, the 20-base pair's two discarded leaves 6; the 80 and 40 pairs make 4
		// trimmed, the 150 pair 2 untrimmed.
		assertArrayEquals(new String[] { "Number of reads before trimming###!!8", "Number of reads after trimming###!!6",
				"Number of reads trimmed###!!4###!!true", "Number of reads left untrimmed###!!2###!!true",
				"Number of reads discarded###!!2" }, metrics(qc));

		// With true the second run's counts are added to the existing file, doubling each value.
		trimPairs(in[0], in[1]).getCounter().createMetricsOutputProperty(tmp.getRoot().getPath(), "S1", true);
		assertArrayEquals(new String[] { "Number of reads before trimming###!!16", "Number of reads after trimming###!!12",
				"Number of reads trimmed###!!8###!!true", "Number of reads left untrimmed###!!4###!!true",
				"Number of reads discarded###!!4" }, metrics(qc));
	}
}
