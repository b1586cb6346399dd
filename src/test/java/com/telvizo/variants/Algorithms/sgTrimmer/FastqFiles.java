package com.telvizo.variants.Algorithms.sgTrimmer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Test data: read pairs made from random fragments with adaptors after them, FASTQ files written
 * and read back independently of the project's own reader and writer, and runs of the program.
 */
public class FastqFiles {
	public static final String TRUSEQ1 = "AGATCGGAAGAGCACACGTCTGAACTCCAGTCAC";
	public static final String TRUSEQ2 = "AGATCGGAAGAGCGTCGTGTAGGGAAAGAGTGT";
	public static final String NEXTERA = "CTGTCTCTTATACACATCT";
	public static final int LENGTH = 100;

	private final Random random = new Random(42);

	public String bases(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append("ACGT".charAt(random.nextInt(4)));
		}
		return sb.toString();
	}

	/** High phred+33 qualities (30 to 40). */
	public String qualities(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append((char) ('?' + random.nextInt(11)));
		}
		return sb.toString();
	}

	public static String reverseComplement(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = s.length() - 1; i >= 0; i--) {
			sb.append("TGCA".charAt("ACGT".indexOf(s.charAt(i))));
		}
		return sb.toString();
	}

	/** Read 1 and read 2 bases of a fragment: each mate reads into its adaptor, then on. */
	public String[] pair(String fragment, String adaptor1, String adaptor2) {
		return new String[] { (fragment + adaptor1 + bases(LENGTH)).substring(0, LENGTH),
				(reverseComplement(fragment) + adaptor2 + bases(LENGTH)).substring(0, LENGTH) };
	}

	/** Records are {name, bases, qualities}; the file is gzip when its name ends in .gz. */
	public static File write(File file, List<String[]> records) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] r : records) {
			sb.append('@').append(r[0]).append('\n').append(r[1]).append("\n+\n").append(r[2]).append('\n');
		}
		try (OutputStream out = file.getName().endsWith(".gz") ? new GZIPOutputStream(new FileOutputStream(file))
				: new FileOutputStream(file)) {
			out.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
		}
		return file;
	}

	public static List<String[]> read(File file) throws IOException {
		List<String[]> records = new ArrayList<String[]>();
		try (InputStream in = file.getName().endsWith(".gz") ? new GZIPInputStream(new FileInputStream(file))
				: new FileInputStream(file)) {
			String[] lines = new String(in.readAllBytes(), StandardCharsets.US_ASCII).split("\n");
			for (int i = 0; i + 3 < lines.length; i += 4) {
				records.add(new String[] { lines[i].substring(1), lines[i + 1], lines[i + 3] });
			}
		}
		return records;
	}

	/** The trimmed outputs in a folder, read 1's first. */
	public static File[] outputs(File dir) {
		File[] found = dir.listFiles((d, name) -> name.endsWith("_Cut_0.fastq.gz"));
		Arrays.sort(found);
		return found;
	}

	/** Runs the program's main in its own JVM, in dir; returns what it printed. */
	public static String run(File dir, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), SGTrimmer.class.getName()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String printed = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return printed;
	}
}
