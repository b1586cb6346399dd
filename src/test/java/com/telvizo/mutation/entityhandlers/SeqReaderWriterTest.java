/*
 * Round-trips FASTQ records through SeqWriter and SeqReader in a temporary folder. One test
 * appends to gzip output, overwrites it and reads the names back. The other parses a hand-written
 * plain file into name, bases, comment and phred+33 qualities.
 */
package com.telvizo.mutation.entityhandlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telvizo.mutation.entities.Sequence;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SeqReaderWriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File file, boolean append, String name) throws Exception {
		SeqWriter writer = new SeqWriter();
		writer.open(file, append);
		// Every record gets five bases, a comment equal to its name, and qualities II#5I at offset
		// 33.
		writer.writeRecord(new Sequence(name, "ACGTN", name, "II#5I", 33));
		writer.close();
	}

	/** Every record's name, from the first on; checks that getCurrent gives the first. */
	private static List<String> names(File file) throws Exception {
		SeqReader reader = new SeqReader(false);
		reader.parse(file.getPath());
		String first = reader.getCurrent().getName();
		List<String> names = new ArrayList<String>();
		while (reader.hasNext()) {
			names.add(reader.next().getName());
		}
		reader.close();
		// parse stores the first record as both current and pending, so the first next must return
		// the record getCurrent gave.
		assertEquals(first, names.get(0));
		return names;
	}

	@Test
	public void gzipOutputIsWrittenAppendedAndReadBack() throws Exception {
		File gz = tmp.newFile("x.fastq.gz");
		write(gz, false, "r1 1:N:0:AC");
		write(gz, true, "r2 1:N:0:AC");
		assertEquals(List.of("r1 1:N:0:AC", "r2 1:N:0:AC"), names(gz));
		// Without append the file is truncated, so only r3 remains.
		write(gz, false, "r3 1:N:0:AC");
		assertEquals(List.of("r3 1:N:0:AC"), names(gz));
	}

	@Test
	public void plainFastqRecordsCarryTheirPartsAndPhred33() throws Exception {
		File plain = tmp.newFile("y.fastq");
		Files.writeString(plain.toPath(), "@p1 extra\nACGT\n+p1\nII#5\n@p2\nTTTT\n+\nIIII\n");
		SeqReader reader = new SeqReader(false);
		reader.parse(plain.getPath());
		Sequence first = reader.next();
		assertEquals("p1 extra", first.getName());
		assertEquals("ACGT", first.getSequence());
		assertEquals("p1", first.getComment());
		assertArrayEquals(new int[] { 40, 40, 2, 20 }, first.getQualityAsInteger(true));
		assertEquals("TTTT", reader.next().getSequence());
		assertFalse(reader.hasNext());
	}
}
