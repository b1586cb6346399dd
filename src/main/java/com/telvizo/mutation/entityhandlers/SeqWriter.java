package com.telvizo.mutation.entityhandlers;

import com.telvizo.mutation.entities.Sequence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

/**
 * Writes FASTQ records gzip-compressed. With append, a new gzip member follows what the file holds,
 * and readers of gzip take both as one stream.
 */
public class SeqWriter {
	private Writer writer;

	public void open(File file, boolean append) throws IOException {
		writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(file, append))));
	}

	public void writeRecord(Sequence seq) throws IOException {
		writer.write("@" + seq.getName() + "\n" + seq.getSequence() + "\n+" + seq.getComment() + "\n"
				+ seq.getQuality() + "\n");
	}

	public void close() throws IOException {
		writer.close();
	}
}
