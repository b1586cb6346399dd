/*
 * Drives the trimmer end to end. Test pairs accumulate in read1 and read2, and write puts them
 * into FASTQ files in the temporary folder. run then starts main on those files in a separate JVM,
 * and assertTrimmed compares each _Cut_0.fastq.gz output with the inputs. The lists stay filled
 * after write because assertTrimmed needs them; tests that reuse the lists clear them themselves.
 * All data comes from one Random seeded with 42, so each test's bases and qualities repeat from
 * run to run.
 */
package com.telvizo.variants.Algorithms.sgTrimmer;

import static com.telvizo.variants.Algorithms.sgTrimmer.FastqFiles.NEXTERA;
import static com.telvizo.variants.Algorithms.sgTrimmer.FastqFiles.TRUSEQ1;
import static com.telvizo.variants.Algorithms.sgTrimmer.FastqFiles.TRUSEQ2;
import static com.telvizo.variants.Algorithms.sgTrimmer.FastqFiles.reverseComplement;
import static com.telvizo.variants.Algorithms.sgTrimmer.FastqFiles.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The standalone trimmer's jobs, each through main in a JVM of its own.
 */
public class SGTrimmerCommandLineTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final FastqFiles data = new FastqFiles();
	private final List<String[]> read1 = new ArrayList<String[]>();
	private final List<String[]> read2 = new ArrayList<String[]>();

	private void add(String name, String[] bases) {
		// Mate names differ only in the 1 or 2 after the space. Random qualities of 30 to 40 are
		// high enough that the tests expect no quality cut.
		add(name + " 1:N:0:AC", name + " 2:N:0:AC", bases, data.qualities(FastqFiles.LENGTH), data.qualities(FastqFiles.LENGTH));
	}

	private void add(String name1, String name2, String[] bases, String qualities1, String qualities2) {
		read1.add(new String[] { name1, bases[0], qualities1 });
		read2.add(new String[] { name2, bases[1], qualities2 });
	}

	/** Writes the pairs added so far as &lt;prefix&gt;1&lt;ext&gt; and &lt;prefix&gt;2&lt;ext&gt;, and starts anew. */
	private String[] write(String prefix, String ext) throws Exception {
		String[] names = { prefix + "1" + ext, prefix + "2" + ext };
		FastqFiles.write(new File(tmp.getRoot(), names[0]), read1);
		FastqFiles.write(new File(tmp.getRoot(), names[1]), read2);
		return names;
	}

	/** Each input record i is kept to lengths[i] bases with its name and qualities, or dropped at 0. */
	private static void assertTrimmed(File out, List<String[]> in, int... lengths) throws Exception {
		List<String[]> got = FastqFiles.read(out);
		// k walks the output records while i walks the inputs. A dropped input consumes no output
		// record, and the final size check rejects extra outputs.
		int k = 0;
		for (int i = 0; i < lengths.length; i++) {
			if (lengths[i] > 0) {
				String[] expected = in.get(i);
				String[] actual = got.get(k++);
				assertEquals(expected[0], actual[0]);
				assertEquals(expected[1].substring(0, lengths[i]), actual[1]);
				assertEquals(expected[2].substring(0, lengths[i]), actual[2]);
			}
		}
		assertEquals(k, got.size());
	}

	private void halo(int... fragmentLengths) {
		for (int i = 0; i < fragmentLengths.length; i++) {
			add("r" + i, data.pair(data.bases(fragmentLengths[i]), TRUSEQ1, TRUSEQ2));
		}
	}

	@Test
	public void haloPairsAreCutAtTheFragmentEndLeftWholeOrDropped() throws Exception {
		// Fragments of 80 and 40 bases are expected to be cut to their length. The 150-base
		// fragment is longer than the 100-base reads, so that pair stays whole. The 20-base pair
		// is expected to be dropped from both files.
		halo(80, 40, 150, 20);
		String[] in = write("R", ".fastq.gz");
		String printed = run(tmp.getRoot(), "-fq1", in[0], "-fq2", in[1], "-halo");

		File[] out = FastqFiles.outputs(tmp.getRoot());
		assertEquals(2, out.length);
		assertTrue(out[0].getName().startsWith("R1.fastq"));
		assertTrue(printed, printed.contains("Trimmed file created:\n\t" + out[0] + "\n\t" + out[1] + "\n"));
		assertTrimmed(out[0], read1, 80, 40, 100, 0);
		assertTrimmed(out[1], read2, 80, 40, 100, 0);
	}

	@Test
	public void xtAndQxtEachCutTheirOwnAdaptorsOnly() throws Exception {
		// Each row holds the switch, its own two adaptors, and the other library's two adaptors.
		String[][] libraries = { { "-xt", TRUSEQ1, TRUSEQ2, NEXTERA, NEXTERA }, { "-qxt", NEXTERA, NEXTERA, TRUSEQ1, TRUSEQ2 } };
		for (String[] library : libraries) {
			add("own", data.pair(data.bases(70), library[1], library[2]));
			add("other", data.pair(data.bases(70), library[3], library[4]));
			String[] in = write(library[0].substring(1), ".fastq");
			run(tmp.getRoot(), "-fq1", in[0], "-fq2", in[1], library[0]);

			File[] out = FastqFiles.outputs(tmp.getRoot());
			// Only the pair with its own adaptors is cut to 70; the pair with the other library's
			// adaptors stays at 100.
			assertTrimmed(out[0], read1, 70, 100);
			assertTrimmed(out[1], read2, 70, 100);
			for (File f : out) {
				// Deleting the outputs and clearing the lists lets the next library's outputs and
				// expectations stand alone.
				f.delete();
			}
			read1.clear();
			read2.clear();
		}
	}

	@Test
	public void haloHsDropsTheDarkBases() throws Exception {
		String fragment = data.bases(70);
		// read 1: fragment, G, adaptor 1; read 2: C, the fragment's reverse complement, adaptor 2
		add("r0", data.pair(fragment + "G", TRUSEQ1, TRUSEQ2));
		String[] in = write("R", ".fastq");
		run(tmp.getRoot(), "-fq1", in[0], "-fq2", in[1], "-hs");

		File[] out = FastqFiles.outputs(tmp.getRoot());
		// Read 1 loses the G at index 70 and read 2 loses its leading C, leaving both reads at 70
		// bases.
		assertEquals(fragment, FastqFiles.read(out[0]).get(0)[1]);
		assertEquals(reverseComplement(fragment), FastqFiles.read(out[1]).get(0)[1]);
		// Read 2's qualities shift with its bases, so input characters 1 to 70 remain.
		assertEquals(read2.get(0)[2].substring(1, 71), FastqFiles.read(out[1]).get(0)[2]);
	}

	/** Two pairs with no adaptor whose last 10 and 40 bases have quality 2 (the given character). */
	private void lowQualityTails(char high, char low) {
		for (int i = 0; i < 2; i++) {
			String tail = String.valueOf(low).repeat(10 + 30 * i);
			// Pair q0 has 90 high qualities before a 10-base low tail, and q1 has 60 before a
			// 40-base tail. The 150-base fragments leave no adaptor in the reads.
			String qualities = String.valueOf(high).repeat(90 - 30 * i) + tail;
			add("q" + i + " 1:N:0:AC", "q" + i + " 2:N:0:AC", data.pair(data.bases(150), TRUSEQ1, TRUSEQ2), qualities, qualities);
		}
	}

	@Test
	public void qualityTrimmingCutsLowEndsAndMinFractionDropsShortPairs() throws Exception {
		lowQualityTails('I', '#');
		add("r2", data.pair(data.bases(40), TRUSEQ1, TRUSEQ2));
		String[] in = write("R", ".fastq");
		// Quality 2 is below the threshold 5, so the tails are cut to 90 and 60 bases. The 40-base
		// fragment's cut is under 50 percent of 100 bases, so that pair is expected to be dropped.
		run(tmp.getRoot(), "-fq1", in[0], "-fq2", in[1], "-halo", "-qualityTrimming", "5", "-minFractionRead", "50");

		File[] out = FastqFiles.outputs(tmp.getRoot());
		assertTrimmed(out[0], read1, 90, 60, 0);
		assertTrimmed(out[1], read2, 90, 60, 0);
	}

	@Test
	public void phred64PairIsQualityTrimmedAsPhred33() throws Exception {
		// TrimmerUtils.getEncoding reports PHRED64 for these qualities: the lowest, B, is not
		// below ; or @, and the highest, h, is above J. The expected lengths match the earlier
		// test, and the kept qualities must be the input characters unchanged.
		lowQualityTails('h', 'B');
		String[] in = write("R", ".fastq");
		run(tmp.getRoot(), "-fq1", in[0], "-fq2", in[1], "-halo");

		File[] out = FastqFiles.outputs(tmp.getRoot());
		assertTrimmed(out[0], read1, 90, 60);
		assertTrimmed(out[1], read2, 90, 60);
	}

	@Test
	public void badQualityOptionsPrintTheirErrorAndTheHelp() throws Exception {
		// 51 is rejected as a qualityTrimming value and a non-integer minFractionRead is refused.
		// Each prints its error followed by the help.
		String printed = run(tmp.getRoot(), "-fq1", "a", "-fq2", "b", "-halo", "-qualityTrimming", "51");
		assertTrue(printed.contains("ERROR: Please provide appropiate value for qualityTrimming."));
		assertTrue(printed.contains("Mandatory Parameters:"));
		printed = run(tmp.getRoot(), "-fq1", "a", "-fq2", "b", "-halo", "-minFractionRead", "half");
		assertTrue(printed.contains("-minFractionRead requires integer value."));
		assertTrue(printed.contains("Mandatory Parameters:"));
	}

	@Test
	public void ideeFixePairsOldStyleNames() throws Exception {
		String fragment = data.bases(80);
		// These names end in /1 and /2 instead of differing after a space. The plain run is
		// expected to warn about empty outputs, and the -IDEE_FIXE run to cut the pair to 80.
		add("x0/1", "x0/2", data.pair(fragment, TRUSEQ1, TRUSEQ2), data.qualities(100), data.qualities(100));
		String[] in = write("R", ".fastq");
		assertTrue(run(tmp.getRoot(), "-fq1", in[0], "-fq2", in[1], "-halo").contains("Empty output files, try -IDEE_FIXE"));
		for (File f : FastqFiles.outputs(tmp.getRoot())) {
			f.delete();
		}

		run(tmp.getRoot(), "-fq1", in[0], "-fq2", in[1], "-halo", "-IDEE_FIXE");
		File[] out = FastqFiles.outputs(tmp.getRoot());
		assertTrimmed(out[0], read1, 80);
		assertTrimmed(out[1], read2, 80);
	}

	@Test
	public void outLocReceivesTheOutputs() throws Exception {
		halo(80);
		String[] in = write("R", ".fastq");
		File dir = tmp.newFolder("out");
		// out is relative: run sets the process's working directory to the temporary folder, where
		// the out folder was made.
		run(tmp.getRoot(), "-fq1", in[0], "-fq2", in[1], "-halo", "-out_loc", "out");

		assertEquals(0, FastqFiles.outputs(tmp.getRoot()).length);
		File[] out = FastqFiles.outputs(dir);
		assertTrimmed(out[0], read1, 80);
		assertTrimmed(out[1], read2, 80);
	}

	/** Two input pairs, a and b, each of one pair with an 80-base fragment. */
	private String[] twoInputPairs() throws Exception {
		halo(80);
		String[] a = write("a", ".fastq");
		List<String[]> first1 = new ArrayList<String[]>(read1), first2 = new ArrayList<String[]>(read2);
		read1.clear();
		read2.clear();
		halo(80);
		String[] b = write("b", ".fastq");
		// Putting the first pair back in front matches the output order, with a's records before
		// b's.
		read1.addAll(0, first1);
		read2.addAll(0, first2);
		// Each option takes its files comma separated, with read 1's list and read 2's list in the
		// same order.
		return new String[] { a[0] + "," + b[0], a[1] + "," + b[1] };
	}

	@Test
	public void severalInputPairsEndInOneOutputPair() throws Exception {
		String[] in = twoInputPairs();
		String printed = run(tmp.getRoot(), "-fq1", in[0], "-fq2", in[1], "-halo");

		File[] out = FastqFiles.outputs(tmp.getRoot());
		assertEquals(2, out.length);
		// The single output pair is named after the first input, a1.
		assertTrue(out[0].getName().startsWith("a1"));
		assertTrue(printed.contains("\t" + out[0]));
		assertTrimmed(out[0], read1, 80, 80);
		assertTrimmed(out[1], read2, 80, 80);

		// fq1 lists two files but fq2 only one, which the program must reject.
		printed = run(tmp.getRoot(), "-fq1", in[0], "-fq2", "a2.fastq", "-halo");
		assertTrue(printed.contains("ERROR: Number of input multi fastq file should be same"));
	}

	@Test
	public void severalInputPairsWithOutLocEndInThatFolder() throws Exception {
		String[] in = twoInputPairs();
		File dir = tmp.newFolder("out");
		run(tmp.getRoot(), "-fq1", in[0], "-fq2", in[1], "-halo", "-out_loc", dir.getPath());

		File[] out = FastqFiles.outputs(dir);
		assertEquals(2, out.length);
		assertTrimmed(out[0], read1, 80, 80);
		assertTrimmed(out[1], read2, 80, 80);
	}

	@Test
	public void helpAndInputErrors() throws Exception {
		// Asking for help, omitting -fq2, or omitting the library switch each print the help.
		String[][] helpRuns = { { "-h" }, { "-fq1", "a" }, { "-fq1", "a", "-fq2", "b" } };
		for (String[] args : helpRuns) {
			assertTrue(run(tmp.getRoot(), args).contains("At least one of these switch is mandatory:"));
		}
		String unknown = run(tmp.getRoot(), "-fq1", "a", "-fq2", "b", "-bogus");
		assertTrue(unknown.contains("WARNING: unknown command line option: -bogus"));
		assertTrue(unknown.contains("At least one of these switch is mandatory:"));
		// Input files that do not exist must fail without reporting any output.
		String printed = run(tmp.getRoot(), "-fq1", "missing1.fastq", "-fq2", "missing2.fastq", "-halo");
		assertTrue(printed.contains("Trimming failed. Please check input files."));
		assertFalse(printed.contains("Trimmed file created"));
	}
}
