package com.telvizo.mutation.entityhandlers;

import com.telvizo.mutation.entities.PhredEncoding;
import com.telvizo.mutation.entities.Sequence;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

/**
 * Reads the records of a FASTQ file, gzip when the name ends in .gz. parse reads the first record,
 * which getCurrent returns; hasNext and next then give every record from the first one on.
 */
public class SeqReader {
	private final int phredOffset;
	private BufferedReader reader;
	private Sequence current;
	private Sequence pending;

	/**
	 * Records carry phred offset 64 when phred64 is set, 33 otherwise.
	 */
	public SeqReader(boolean phred64) {
		this.phredOffset = (phred64 ? PhredEncoding.PHRED64 : PhredEncoding.PHRED33).getOffset();
	}

	public void parse(String fileName) throws IOException {
		InputStream in = new FileInputStream(fileName);
		if (fileName.endsWith(".gz")) {
			in = new GZIPInputStream(in);
		}
		reader = new BufferedReader(new InputStreamReader(in));
		pending = readRecord();
		current = pending;
	}

	public Sequence getCurrent() {
		return current;
	}

	public boolean hasNext() throws IOException {
		return pending != null;
	}

	public Sequence next() throws IOException {
		current = pending;
		pending = readRecord();
		return current;
	}

	public void close() throws IOException {
		reader.close();
	}

	private Sequence readRecord() throws IOException {
		String header = reader.readLine();
		if (header == null) {
			return null;
		}
		String bases = reader.readLine();
		String plus = reader.readLine();
		String quality = reader.readLine();
		return new Sequence(header.substring(1), bases, plus.substring(1), quality, phredOffset);
	}
}
