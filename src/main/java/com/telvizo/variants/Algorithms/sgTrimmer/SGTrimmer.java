/*
 * Trims FASTQ reads. It cuts low-quality 3' tails, removes adaptors found exactly or by alignment,
 * cuts both mates at a shared adaptor overlap, and writes the kept reads to files named with
 * .fastq.gz. PreProcess opens the readers and writers and detects the Phred offset from the first
 * record, which raises the quality threshold held in the shared TrimmerParams; Process must come
 * after it. Reader threads queue lists of up to 1000 records, the calling thread submits each list
 * as a ChunkProcessor task, and writer threads take the futures in submission order. A shared
 * Counter sums reads in, out and trimmed. main runs this once per input pair.
 */
package com.telvizo.variants.Algorithms.sgTrimmer;

import com.telvizo.genepanel.utility.Messages;
import com.telvizo.mutation.entities.AdaptorSequence;
import com.telvizo.mutation.entities.HaloIlluminaAdaptorSequence;
import com.telvizo.mutation.entities.PhredEncoding;
import com.telvizo.mutation.entities.QXTIlluminaAdaptorSequence;
import com.telvizo.mutation.entities.Sequence;
import com.telvizo.mutation.entities.SequenceOverlap;
import com.telvizo.mutation.entities.XTIlluminaAdaptorSequence;
import com.telvizo.mutation.entityhandlers.SeqReader;
import com.telvizo.mutation.entityhandlers.SeqWriter;
import com.telvizo.variants.Algorithms.SemiGlobalAlignment;
import com.telvizo.variants.Algorithms.params.TrimmerParams;
import com.telvizo.variants.common.TrimmerUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SGTrimmer {
	private static final String FASTQ_GZ = ".fastq.gz";

	private static Logger objLogger = Logger.getLogger(SGTrimmer.class.getName());
	/**
	 * These are the bases checked when trimDarkBase is on. A mate1 cut also drops the base just
	 * before it, and mate2 drops its first base, when that base is this letter or N in either
	 * case.
	 */
	private static final char PAIR1_READ_DARK_BASE_DEFAULT = 'G';
	private static final char PAIR2_READ_DARK_BASE_DEFAULT = 'C';
	/**
	 * These are static, so every SGTrimmer in the JVM shares one pair. Each constructor resets
	 * them, so the values from the trimmer built last apply to every ChunkProcessor that runs
	 * afterwards.
	 */
	private static char PAIR1_READ_DARK_BASE = PAIR1_READ_DARK_BASE_DEFAULT;
	private static char PAIR2_READ_DARK_BASE = PAIR2_READ_DARK_BASE_DEFAULT;
	
	
	/**
	 * idee_fixe is read by InitializePairedEnd, so it must be set before PreProcess to have any
	 * effect; main sets it right after construction.
	 */
	public boolean isIdee_fixe() {

		return idee_fixe;
	}

	public void setIdee_fixe(boolean idee_fixe) {

		this.idee_fixe = idee_fixe;
	}
	
	
	/**
	 * Replaces the adaptor pair that initAdaptors chose in the constructor. ProcessPairedEnd and
	 * ProcessSingleEnd pass these strings to each ChunkProcessor, so a change counts only if made
	 * before Process.
	 */
	public void setAdaptorString(String mate1, String mate2) {
		this.mate1AdaptorString=mate1;
		this.mate2AdaptorString=mate2;
	}
	
	/**
	 * Null until PreProcess detects the encoding from the first input record.
	 */
	public PhredEncoding getEncode() {
		return encode;
	}

	public void setEncode(PhredEncoding encode) {
		this.encode = encode;
	}

	/**
	 * Lists only outputs that pass TrimmerUtils.checkFile and are non-empty, so a mate whose reads
	 * were all dropped is left out. It reads the name arrays built by initReaderWriter, so
	 * PreProcess must have run; secondOutputFastq stays null for single-end input.
	 */
	public List<String> getTrimmedFileNames(){
		List<String> op = new ArrayList<String>();
		for(int i=0;i<numWriters;i++) {
			if(TrimmerUtils.checkFile(firstOutputFastq[i]) && new File(firstOutputFastq[i]).length()>0) {
				op.add(firstOutputFastq[i]);
			}
			if(secondOutputFastq != null && TrimmerUtils.checkFile(secondOutputFastq[i]) && new File(secondOutputFastq[i]).length()>0) {
				op.add(secondOutputFastq[i]);
			}
		}
		
		return op;
	}

	private String firstFastq, secondFastq,defaultOutputFilePair1,defaultOutputFilePair2;
	/**
	 * PreProcess raises this to one less than the available processors when there are at least
	 * two, e.g. 8 cores give 7 pool threads. It also sizes the reader and writer queues.
	 */
	private int 	numthreads = 1;
	/**
	 * Holds one output directory per writer, each ending in a separator; main assigns it directly.
	 * When null, output names come from the default output files or from the input name.
	 */
	private String[] outputLocation = null;
	private String[] firstOutputFastq = null;
	private String[] secondOutputFastq = null;
	private SeqReader firstReader = null;
	private PhredEncoding encode = null;
	private SeqReader secondReader = null;
	/**
	 * This is only ever assigned here, so each mate has exactly one output file and ChunkWriter's
	 * round-robin always lands on index 0.
	 */
	private int numWriters = 1;
	private SeqWriter[] firstWriter = null;
	private SeqWriter[] secondWriter = null;
	private final String suffix = "_Cut";

	/**
	 * Only the first constructor stores adaptorFile. initAdaptors fills the mate adaptor strings,
	 * and every ChunkProcessor reads them.
	 */
	private String adaptorFile, mate1AdaptorString, mate2AdaptorString;

	private TrimmerParams params = null;

	boolean isIllumina = true;
	boolean doAdaptorTrimming = true;
	/**
	 * Each PreProcess call creates a new one and hands it to every processor and writer, which add
	 * into it from several threads.
	 */
	private Counter counter;
	private boolean isPairedEnd = true;
	private boolean isHalo = true;
	private boolean isXT = false;
	/**
	 * scoreThreshold, minOverlap and similarityTh go to SemiGlobalAdaptorAlignmentFilter, and only
	 * the paired path uses them.
	 */
	private float scoreThreshold;
	private final int minOverlap;
	private final double similarityTh;
	private boolean idee_fixe = false;
	/**
	 * When true, every adaptor cut also removes the dark base next to it.
	 */
	private boolean trimDarkBase = false;
	/**
	 * Holds read-group values that getTimeStamp consults; setRGInfo sets it.
	 */
	private Map<String, String> rGMap;

	/**
	 * A null second file makes the run single-end. isXT stays false here, so initAdaptors never
	 * takes its isXT branch for trimmers built by this constructor.
	 */
	public SGTrimmer(String first, String second, TrimmerParams par, String adaptors, boolean isillumina, float scoreThreshold,
			int minOverlap, double similarityTh, boolean doAdaptorTrimming, boolean isHalo, boolean useMolecularBarcode, String pair1ReadDarkBase, String pair2ReadDarkBase) {
		
		this.firstFastq = first;
		if (second == null) {
			isPairedEnd = false;
		} else{
			this.secondFastq = second; isPairedEnd = true; 
		}
		
		this.params = par;
		this.adaptorFile = adaptors;
		this.isIllumina = isillumina;
		this.doAdaptorTrimming=doAdaptorTrimming;
		this.scoreThreshold = scoreThreshold;
		this.minOverlap = minOverlap;
		this.similarityTh = similarityTh;
		this.isHalo = isHalo;
		// With neither isHalo nor isillumina set, adaptor trimming is turned off whatever
		// doAdaptorTrimming says, so reads come back after quality trimming only.
		if(!isHalo && !isillumina){
			this.doAdaptorTrimming = false;
		}
		// Here dark bases are trimmed only for a molecular-barcode design that is also isHalo; the
		// other constructor uses the barcode flag alone.
		trimDarkBase = useMolecularBarcode && isHalo;
		// initAdaptors reads isXT, isHalo and isIllumina, so it must run after they are assigned.
		initAdaptors();
		//just make sure were initialized
		String base = pair1ReadDarkBase;
		// A one-character argument is upper-cased, so "c" becomes 'C'. Null or any other length
		// falls back to the defaults, G for mate1 and C for mate2.
		PAIR1_READ_DARK_BASE = PAIR1_READ_DARK_BASE_DEFAULT;
		PAIR2_READ_DARK_BASE = PAIR2_READ_DARK_BASE_DEFAULT;
		if (base != null && base.length() == 1) {
			PAIR1_READ_DARK_BASE = Character.toUpperCase(base.charAt(0));
		} else {
			PAIR1_READ_DARK_BASE = PAIR1_READ_DARK_BASE_DEFAULT;
		}
		base = pair2ReadDarkBase;
		if (base != null && base.length() == 1) {
			PAIR2_READ_DARK_BASE = Character.toUpperCase(base.charAt(0));
		} else {
			PAIR2_READ_DARK_BASE = PAIR2_READ_DARK_BASE_DEFAULT;
		}
	}
	
	
	/**
	 * main uses this constructor. Unlike the other one, it sets isXT before initAdaptors and reads
	 * no adaptor file.
	 */
	public SGTrimmer(String first, String second, TrimmerParams par, boolean isillumina, float scoreThreshold,
			int minOverlap, double similarityTh, boolean doAdaptorTrimming, boolean isHalo, boolean useMolecularBarcode, String pair1ReadDarkBase, String pair2ReadDarkBase, boolean isXT) {
		
		this.firstFastq = first;
		if (second == null) {
			isPairedEnd = false;
		} else{
			this.secondFastq = second; isPairedEnd = true; 
		}
		
		this.params = par;
		this.isIllumina = isillumina;
		this.doAdaptorTrimming=doAdaptorTrimming;
		this.scoreThreshold = scoreThreshold;
		this.minOverlap = minOverlap;
		this.similarityTh = similarityTh;
		this.isHalo = isHalo;
		this.isXT = isXT;
		
		if(!isHalo && !isillumina){
			this.doAdaptorTrimming = false;
		}
		// Here dark-base trimming follows the barcode flag alone, for any library type.
		trimDarkBase = useMolecularBarcode ;
		initAdaptors();
		//just make sure were initialized
		String base = pair1ReadDarkBase;
		PAIR1_READ_DARK_BASE = PAIR1_READ_DARK_BASE_DEFAULT;
		PAIR2_READ_DARK_BASE = PAIR2_READ_DARK_BASE_DEFAULT;
		if (base != null && base.length() == 1) {
			PAIR1_READ_DARK_BASE = Character.toUpperCase(base.charAt(0));
		} else {
			PAIR1_READ_DARK_BASE = PAIR1_READ_DARK_BASE_DEFAULT;
		}
		base = pair2ReadDarkBase;
		if (base != null && base.length() == 1) {
			PAIR2_READ_DARK_BASE = Character.toUpperCase(base.charAt(0));
		} else {
			PAIR2_READ_DARK_BASE = PAIR2_READ_DARK_BASE_DEFAULT;
		}
	}
	/**
	 * Chooses the mate1 and mate2 adaptor strings from TrimmerUtils. isXT is tested before isHalo,
	 * anything else gets the remaining set, and isIllumina picks between two variants of each. For
	 * input that is not isIllumina, the isXT and isHalo cases give the same pair.
	 */
	private void initAdaptors(){
		if(isXT){
			objLogger.debug("setAdaptorString TrimmerUtils.getIlluminaXTMate1Adaptor(), TrimmerUtils.getIlluminaXTMate2Adaptor()");
			if(isIllumina) {
				setAdaptorString(TrimmerUtils.getIlluminaXTMate1Adaptor(), TrimmerUtils.getIlluminaXTMate2Adaptor());
			}else {
				setAdaptorString(TrimmerUtils.getIONHaloAdaptor(), TrimmerUtils.getIONHaloVector());
			}
		} else if (isHalo) {
			if(isIllumina) {
				setAdaptorString(TrimmerUtils.getIlluminaHaloMate1Adaptor(), TrimmerUtils.getIlluminaHaloMate2Adaptor());				
			}else {
				setAdaptorString(TrimmerUtils.getIONHaloAdaptor(), TrimmerUtils.getIONHaloVector());
			}
		} else{
			//since it's SureSelect
			if(isIllumina) {
				setAdaptorString(TrimmerUtils.getIlluminaSureSelectMate1Adaptor(), TrimmerUtils.getIlluminaSureSelectMate2Adaptor());
			} else {
				setAdaptorString(TrimmerUtils.getIONSureSelectMate1Adaptor(), TrimmerUtils.getIONSureSelectMate2Adaptor());
			}
		}
	}

	/**
	 * Returns initFlag, or false when opening or reading the inputs throws IOException.
	 */
	private boolean InitializePairedEnd(boolean initFlag) {
		boolean result = initFlag;
		try {
			/*Get the first reader so we can check it's encoding and setup quality thresholds*/
			initReaderWriter(true);
			// TrimmerUtils inspects the first record of each mate, and the run uses the encoding
			// found in mate1's record.
			Sequence one = firstReader.getCurrent();
			Sequence two = secondReader.getCurrent();
			TrimmerUtils utils = new TrimmerUtils(); utils.processSequence(one);
			PhredEncoding encode1 = utils.getEncoding();
			int offset1 = encode1.getOffset();
			utils = new TrimmerUtils(); 
			utils.processSequence(two);
			PhredEncoding encode2 = utils.getEncoding();
			int offset2 = encode2.getOffset();
			if(offset1==offset2) {
				this.encode=encode1;
			}else {
				this.encode=encode1;
			}
			int offset = encode.getOffset();
			// A transform encoding of 0 maps the detected offset 33 to 0, 59 to 26 and 64 to 31.
			// Any other transform encoding, or an unlisted offset, gives 0. The result is added to
			// the quality threshold, so offset 64 with a threshold of 5 gives 36.
			int encodingInAnalysisMethod = params.getTransformEncoding();
			switch (encodingInAnalysisMethod) {
			case 0:
				switch (offset) {
				case 33:
					offset = 0;
					break;
				case 59:
					offset = 26;
					break;
				case 64:
					offset = 31;
					break;
				default:
					offset = 0;
					break;
				}
				break;
			default:
				offset = 0;
			}
			// params is changed in place, so PreProcess should run once per TrimmerParams; a
			// second run would add the offset again.
			int trim = params.getQualityTrim();
			// This applies only with idee_fixe. If the first names end in /1 and /2, the flag set
			// here makes each ChunkProcessor match mates on the text before the slash, pass reads
			// through transformRead1 and transformRead2, and skip doQualityTrim. A non-zero offset
			// is stored negated, e.g. 31 becomes -31, and is later added to every quality value.
			if(idee_fixe){ 
				if(one.getName().endsWith("/1") && two.getName().endsWith("/2")){
					params.setNeedIDFix(true);
				}
				if(offset != 0){
					params.setTransformOffset(-1*offset);
				}
				
				
			}
			// As on the single-end path, the threshold is raised by the offset.
			params.setQualityTrim(trim + offset);
			
		} catch (IOException e) {
			objLogger.debug("Files not accessible", e);
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Parses each input before opening its outputs, and repeats this for mate2 on paired input.
	 * Each writer is opened with a flag that is true exactly when a default output file name was
	 * set.
	 */
	private void initReaderWriter(boolean pairedEnd) throws IOException {
		this.firstReader = new SeqReader(false);
		this.firstReader.parse(firstFastq);
		/*
		 * Writers to write out SequenceRecords
		 */
		this.firstOutputFastq = new String[numWriters];
		this.firstWriter = new SeqWriter[numWriters];
		for (int i = 0; i < numWriters; i++) {
			// The names are built before the writers open them and are kept for
			// getTrimmedFileNames.
			this.firstOutputFastq[i] = getOutputFileName(getDefaultOutputFilePair1(), firstFastq, i);
			this.firstWriter[i] = new SeqWriter();
			this.firstWriter[i].open(new File(firstOutputFastq[i]),isMultiFastqCase(getDefaultOutputFilePair1()));
		}
		if (pairedEnd) {
			this.secondReader = new SeqReader(false);
			this.secondReader.parse(secondFastq);
			this.secondOutputFastq = new String[numWriters];
			this.secondWriter = new SeqWriter[numWriters];
			for (int i = 0; i < numWriters; i++) {
				this.secondOutputFastq[i] = getOutputFileName(getDefaultOutputFilePair2(), secondFastq, i);
				this.secondWriter[i] = new SeqWriter();
				this.secondWriter[i].open(new File(secondOutputFastq[i]), isMultiFastqCase(getDefaultOutputFilePair2()));
			}
		}
	}

	/**
	 * Without outputLocation, a default output name wins and gains .fastq.gz if it lacks it, so
	 * "/o/s_Cut_0" becomes "/o/s_Cut_0.fastq.gz"; with no default, the name is derived from the
	 * input. With outputLocation, the input's base name, or the last path segment of an http URL,
	 * goes after outputLocation[index] and before the timestamp, "_Cut_", the index and .fastq.gz.
	 * For example, "/d/s1.fq" with "/o/" and stamp T gives "/o/s1.fqT_Cut_0.fastq.gz".
	 */
	private String getOutputFileName(String defaultOutputFile, String inputFileName, int index) {
		if (outputLocation == null) {
			if (defaultOutputFile != null) {
				if (defaultOutputFile.endsWith(FASTQ_GZ))
					return defaultOutputFile;
				else
					return defaultOutputFile + FASTQ_GZ;
			} else {
				return createCutFastqFileName(inputFileName, index);
			}
		} else {
			String name = null;
			if (inputFileName.startsWith("http")) {
				try {
					URL inputURL = new URL(inputFileName);
					final String path = inputURL.getPath();
					String[] split = path.split("/");
					 name = split[split.length - 1];
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			} else {
				name = (new File(inputFileName)).getName();
			}
			return outputLocation[index] + name + getTimeStamp() + suffix + "_" + index + FASTQ_GZ;
		}
	}

	private boolean isMultiFastqCase(String defaultOutputFile) {
		return defaultOutputFile != null;
	}

	/**
	 * Drops everything from the last dot, so "/d/s1.fastq.gz" with stamp T and index 0 gives
	 * "/d/s1.fastqT_Cut_0.fastq.gz". A name with no dot makes substring throw.
	 */
	public String createCutFastqFileName(String inputFileName, int index) {
		return inputFileName.substring(0, inputFileName.lastIndexOf(".")) + getTimeStamp() + suffix + "_" + index + FASTQ_GZ;
	}

	/**
	 * Follows the same encoding and threshold steps as the paired path, but for one file and
	 * without the idee_fixe name check.
	 */
	private boolean InitializeSingleEnd(boolean initFlag) {
		boolean result = initFlag;
		try {
			initReaderWriter(false);
			
			Sequence one = firstReader.getCurrent();
			TrimmerUtils utils = new TrimmerUtils();

			utils.processSequence(one);
			PhredEncoding encode1 = utils.getEncoding();
			int offset1 = encode1.getOffset();
			this.encode=encode1;
			
			int encodingInAnalysisMethod = params.getTransformEncoding();
			switch (encodingInAnalysisMethod) {
			case 0:
				switch (offset1) {
				case 33:
					offset1 = 0;
					break;
				case 59:
					offset1 = 26;
					break;
				case 64:
					offset1 = 31;
					break;
				default:
					offset1 = 0;
					break;
				}
				break;
			default:
				offset1 = 0;
			}
			
			int trim = params.getQualityTrim();
			params.setQualityTrim(trim + offset1);
		} catch (IOException e) {
			objLogger.debug("Files not accessible", e);
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Must run before Process and before getTrimmedFileNames. A missing input returns false before
	 * any file is opened; otherwise the initializer opens the readers and writers and adjusts
	 * params. It replaces counter each time, so totals from an earlier run on this instance are
	 * lost.
	 */
	public boolean PreProcess() {
		counter = new Counter();
		int cores = Runtime.getRuntime().availableProcessors();
		if (cores >= 2) {
			numthreads = cores - 1;
		}
		boolean result = true;
		
		if (isPairedEnd) {
			if (!TrimmerUtils.checkFile(firstFastq) || !TrimmerUtils.checkFile(secondFastq)){
				result = false;
				return result;
			}
			result = InitializePairedEnd(result);
			
		} else {
			if (!TrimmerUtils.checkFile(firstFastq)){
				result = false;
				return result;
			}
			result = InitializeSingleEnd(result);
		}
		return result;
	}

	/**
	 * Each task handles one list of up to 1000 records, or one list per mate, and returns the same
	 * SequenceChunk with its processed lists filled in. Settings are copied from TrimmerParams at
	 * construction, so the values PreProcess wrote are the ones used. setCounter must be called
	 * before submission, because call adds to the counter first. numDiscardedReads stays local to
	 * the task.
	 */
	class ChunkProcessor implements Callable<SequenceChunk> {
		private boolean trimAdaptor;
		private SequenceChunk chunk;
		private boolean isPairedEnd;
		private HashMap<String, String> adaptorMap = new HashMap<String, String>();
		private TrimmerParams p;
		
		/**
		 * A read is dropped when its kept length, as a fraction of the original, is at or below
		 * allowedfrac. allowadditional bounds how far the extra alignment cut may sit from the 5'
		 * overlap cut.
		 */
		double allowedfrac = 0.0;
		int allowadditional = 1;
		int qThresh = 0;
		private int numDiscardedReads;

		public int getNumDiscardedReads() {
	
			return numDiscardedReads;
		}

		public void setNumDiscardedReads(int numDiscardedReads) {
	
			this.numDiscardedReads = numDiscardedReads;
		}

		private int numTrimmedBases = 0;
		private Counter counter;
		private int minAdaptorOverlap = 1;
		private int allowedErrorInAdaptor = 0;
		private String mate1Adapt;
		private String mate2Adapt;
		private String adaptorFile;
		private boolean isIllumina = true;
		private SequenceOverlap matesOverlap ;
		private SemiGlobalAdaptorAlignmentFilter adaptorOverlap;
		private boolean idee_fixe=false;
		private int transformOffset=0;
		private String dummyRead1Suffix="1:N:0:NNNNNNNN";
		private String dummyRead2Suffix="2:N:0:NNNNNNNN";
		
		
		/**
		 * Reads the adaptor file into adaptorMap as tab-separated pairs of name and sequence.
		 * Lines starting with # and blank lines are skipped, and lines without exactly two fields
		 * print a warning. A missing file only prints a stack trace and leaves the map empty.
		 */
		public ChunkProcessor(SequenceChunk sequences, boolean isPaired, String adaptorfile, TrimmerParams params,
				boolean illumina, boolean trimAdaptor, String mate1Adapt, String mate2Adapt) {
			this.isIllumina=illumina;
			this.trimAdaptor = trimAdaptor;
			p = params;
			allowedfrac = p.getMinfractionRead();
			qThresh = p.getQualityTrim();
			minAdaptorOverlap = p.getMinAdaptorOverlapinBases();
			this.allowedErrorInAdaptor = p.getAllowedErrorInAdaptor();
			idee_fixe = p.isNeedIDFix();
			transformOffset = p.getTransformOffset();
		

			BufferedReader br;
			try {
				br = new BufferedReader(new FileReader(adaptorfile));
				String line = null;
				while ((line = br.readLine()) != null) {
					if (line.startsWith("#") || line.trim().length() == 0)
						continue;// comment
					String[] sections = line.split("\\t+");
					if (sections.length != 2) {
						System.err.println(
								"Expected 2 sections for adaptor  line but got " + sections.length + " from " + line);
						continue;
					}
					adaptorMap.put(sections[0], sections[1]);
				}

				br.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			this.chunk = sequences;
			this.isPairedEnd = isPaired;
			this.mate1Adapt = mate1Adapt;
			this.mate2Adapt=mate2Adapt;
			
		}

		/**
		 * Both Process paths use this constructor; it reads no file.
		 */
		public ChunkProcessor(SequenceChunk sequences, boolean isPaired, TrimmerParams params, boolean illumina,
				boolean trimAdaptor, String mate1Adapt, String mate2Adapt) {
			this.isIllumina=illumina;
			this.trimAdaptor = trimAdaptor;
			p = params;
			allowedfrac = p.getMinfractionRead();
			qThresh = p.getQualityTrim();
			qThresh = p.getQualityTrim();
			minAdaptorOverlap = p.getMinAdaptorOverlapinBases();
			this.allowedErrorInAdaptor = p.getAllowedErrorInAdaptor();
			idee_fixe = p.isNeedIDFix();
			transformOffset = p.getTransformOffset();
			
			this.chunk = sequences;
			this.isPairedEnd = isPaired;
			this.mate1Adapt = mate1Adapt;
			this.mate2Adapt=mate2Adapt;
			
		}
		
		/**
		 * Fills chunk.setProcessed with one list per mate. A list of null entries marks the empty
		 * end-of-input chunk, which tells ChunkWriter to stop, while empty lists mean nothing
		 * survived. Reads in are counted before matching, so the count includes mates that are
		 * later dropped.
		 */
		@Override
		public SequenceChunk call() throws Exception {
			try {

				if (isPairedEnd) {
					Sequence[] unprocessed = new Sequence[2];
					List<Sequence> inputSeq1 = chunk.getFirst();
					List<Sequence> inputSeq2 = chunk.getSecond();
					final int input1_size = inputSeq1.size();
					final int input2_size = inputSeq2.size();
					
					counter.setNumReadsTrimmerIn(input1_size,0);
					
					counter.setNumReadsTrimmerIn(input2_size,1);
					List<Sequence> paired1 = new ArrayList<Sequence>();
					List<Sequence> paired2 = new ArrayList<Sequence>();
					// Both mates are empty only in the last chunk the main loop builds after both
					// readers have sent their empty end marker. The [null, null] result tells each
					// writer to stop.
					if(input1_size == 0 && input2_size==0) {
						List<List<Sequence>> trimmedRecs = new ArrayList<List<Sequence>>();
						for (int i = 0; i < 2; i++) {
							trimmedRecs.add(null);
						}
						chunk.setProcessed(trimmedRecs);
						return chunk;
					}
					// The larger list becomes the candidate pool, and each read of the other list
					// is looked up in it by name. Because pairing is by name within one chunk, a
					// read whose mate fell in a different chunk of 1000 goes unpaired and counts
					// as dropped. For example, 1000 mate1 and 998 mate2 reads with 998 matches add
					// 2 to numDiscardedReads.
					int len = (input1_size < input2_size) ? input1_size : input2_size;
					boolean useFirst = input1_size >= input2_size;
					List<Sequence> matched1 = new ArrayList<Sequence>();
					List<Sequence> matched2 = new ArrayList<Sequence>();
					if(useFirst){ 
						for (int i = 0; i < input1_size; i++) {
						
							paired1.add(inputSeq1.get(i));
							
						}
						int match = 0;
						try{
						for (int i = 0; i < input2_size; i++) {
							if (paired1.isEmpty()) {
							
								break;
							}
							match = match(inputSeq2.get(i), paired1,true);
							if (match != -1) {
					
								matched2.add(inputSeq2.get(i));
								matched1.add(paired1.get(match));
								
							}
						}
						this.numDiscardedReads += inputSeq1.size() - matched1.size();
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}else{ 
						for (int i = 0; i < input2_size; i++) {
						
							paired2.add(inputSeq2.get(i));
						}
						int match = 0;
						
						for (int i = 0; i < input1_size; i++) {
							if (paired2.isEmpty()) {
								
								break;
							}
							match = match(inputSeq1.get(i), paired2, false);
							if (match != -1) {
								
								matched2.add(paired2.get(match));
								
								matched1.add(inputSeq1.get(i));
								// Removing the matched candidate stops it from pairing with a
								// second read and shortens later searches.
								paired2.remove(match);
							}
						}
						this.numDiscardedReads += inputSeq2.size() - matched2.size(); 
					}
					/*
					 * now we have some matched reads
					 */
					
					/*
					 * If there is nothing to process, mark this sequence chunk processed
					 */
					if (matched1.isEmpty() || matched2.isEmpty()) {
						// These are empty lists rather than nulls, so the writers keep waiting for
						// the end marker.
						List<List<Sequence>> trimmedRecs = new ArrayList<List<Sequence>>();
						for (int i = 0; i < 2; i++) {
							trimmedRecs.add(new ArrayList<Sequence>());
						}
						chunk.setProcessed(trimmedRecs);
						return chunk;
					}
					len = (matched1.size() < matched2.size()) ? matched1.size() : matched2.size();
					paired1 = new ArrayList<Sequence>();
					paired2 = new ArrayList<Sequence>();
					int numTrimmed0 = 0;
					int numTrimmed1 = 0;
					// A mate counts as trimmed when its output is shorter than its input. A pair
					// that doProcessing drops, or that throws, adds 2 to numDiscardedReads.
					for (int i = 0; i < len; i++) {
						try{
						
							unprocessed[0] = matched1.get(i);
							unprocessed[1] = matched2.get(i);
							if(idee_fixe){
								unprocessed[0] = transformRead1(unprocessed[0],this.transformOffset);
								unprocessed[1] = transformRead2(unprocessed[1],this.transformOffset);
							}
							Sequence[] recs = doProcessing(unprocessed);
							if (recs != null && recs[0] != null && recs[1] != null) {
								paired1.add(recs[0]);
								paired2.add(recs[1]);
								if (recs[0].getSequence().length() < unprocessed[0].getSequence().length()) {
									numTrimmed0++;
								}
								if (recs[1].getSequence().length() < unprocessed[1].getSequence().length()) {
									numTrimmed1++;
								}
							} else {
								
								this.numDiscardedReads += 2;
							}
						}catch(Exception ex){
							// A pair that fails is dropped; the rest of the chunk goes on.
							ex.printStackTrace();
							this.numDiscardedReads += 2;
						}
					}
					
					List<List<Sequence>> proc = new ArrayList<List<Sequence>>();
					proc.add(paired1);
					proc.add(paired2);
					chunk.setProcessed(proc);
					// The Counter methods are synchronized and add rather than set, so tasks on
					// several pool threads can report at the same time.
					this.counter.setNumTrimmed(numTrimmed0,0);
					this.counter.setNumTrimmed(numTrimmed1,1);
					
					
				} else {
					List<Sequence> inputSeq1 = chunk.getFirst();
					final int input1_size = inputSeq1.size();
					counter.setNumReadsTrimmerIn(input1_size,0);
					// A single null entry is the end marker for the one writer.
					if (inputSeq1.size() == 0) {
						List<List<Sequence>> trimmedRecs = new ArrayList<List<Sequence>>();
						for (int i = 0; i < 1; i++) {
							trimmedRecs.add(null);
						}
						chunk.setProcessed(trimmedRecs);
						return chunk;
					}
					
					List<Sequence> paired1 = new ArrayList<Sequence>();
					int len = inputSeq1.size();
					int numTrimmed0 = 0;
					
					for (int i = 0; i < len; i++) {
						// doProcessingSingleEnd returns null for a dropped read. A kept read
						// counts as trimmed when it is shorter than its input.
						Sequence rec = doProcessingSingleEnd(inputSeq1.get(i),isIllumina);
						if (rec != null) {
							paired1.add(rec);
							
							if (rec.getSequence().length() < inputSeq1.get(i).getSequence().length()) {
								numTrimmed0++;
							}
						} else {
							
							this.numDiscardedReads ++;
						}
					}
				
					List<List<Sequence>> proc = new ArrayList<List<Sequence>>();
					proc.add(paired1);
					
					chunk.setProcessed(proc);
					this.counter.setNumTrimmed(numTrimmed0, 0);
					
				}
				return chunk;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}

		/**
		 * Adds offset to every quality value and stores the result back on the same Sequence, e.g.
		 * offset -31 turns 40 into 9. The name must contain "/1"; otherwise lastIndexOf gives -1,
		 * substring throws, and call drops the pair.
		 */
		private Sequence transformRead1(Sequence sequence, int offset) {

			String name = sequence.getName().substring(0, sequence.getName().lastIndexOf("/1"));
			name = name + " "+this.dummyRead1Suffix;
			if(offset != 0){
				int[] origQuals = sequence.getQualityAsInteger(true);
				for(int i=0;i<origQuals.length;i++){
					origQuals[i]+=offset;
				}
				sequence.setQualityAsInteger(origQuals);
			}
			return sequence;
		}
		/**
		 * Works like transformRead1, for mate2, and needs "/2" in the name.
		 */
		private Sequence transformRead2(Sequence sequence, int offset) {

			String name = sequence.getName().substring(0, sequence.getName().lastIndexOf("/2"));
			name = name + " "+this.dummyRead2Suffix;
			
			if(offset != 0){
				int[] origQuals = sequence.getQualityAsInteger(true);
				for(int i=0;i<origQuals.length;i++){
					origQuals[i]+=offset;
				}
				sequence.setQualityAsInteger(origQuals);
			}
			return sequence;
		}


		/**
		 * Returns the index of the first candidate whose name matches the query, or -1 if none
		 * does. Names match if equal ignoring case. Otherwise, under idee_fixe, they must match up
		 * to the last '/', and without it, up to the first space. So "r7/1" pairs with "r7/2"
		 * under idee_fixe, and "r7 1:N:0" with "r7 2:N:0" otherwise. Each rule treats both names
		 * alike, so the isFirst swap does not change the result. The search is linear, up to 1000
		 * by 1000 comparisons per chunk.
		 */
		private int match(Sequence s1, List<Sequence> second,boolean isFirst) {
			int match = -1;
			Sequence query = s1;
			Sequence s2;
			for (int i = 0; i < second.size(); i++) {
				 s1 = query;
				 s2 = second.get(i);
				 if(!isFirst){
					Sequence temp=s1;
					s1=s2;
					s2=temp;					
				}
				if (s1.getName().equalsIgnoreCase(s2.getName())) {
					match = i;
					break;
				}else if(this.idee_fixe){
					//check till /
					int slashindex = s1.getName().lastIndexOf("/");
					String name1 = s1.getName(); 
					if(slashindex != -1){
						name1 = s1.getName().substring(0, slashindex);
					}
					String name2 =s2.getName(); 
					int slashindex2 = s2.getName().lastIndexOf("/");
					if(slashindex2 != -1){
						name2 = s2.getName().substring(0, slashindex2);
					}
					if (name1.equalsIgnoreCase(name2)) {
						match = i;
						break;
					}
					
				}else{
					//check till ' 1:N:'
					int s1Index = s1.getName().indexOf(" ");
					String name1 = s1.getName();
					if(s1Index != -1){
						name1 = s1.getName().substring(0, s1Index);
					}
					
					
					String name2 = s2.getName();
					int s2Index = s2.getName().indexOf(" ");
					if(s2Index != -1){
						name2 = s2.getName().substring(0, s2Index);
					}
					if (name1.equalsIgnoreCase(name2)) {
						match = i;
						break;
					}
				}
			}

			return match;
		}

		/**
		 * Cuts the read at the first exact copy of adapt and repeats on what remains until no copy
		 * is left or at most one base remains. With trimDarkBase, a base just before the adaptor
		 * that equals darkBase or N is removed too. For example, "ACGTGAGATC" with adapt "AGATC"
		 * and darkBase G finds index 5, steps back over the G and keeps "ACGT". It returns
		 * [sequence, quality], and an exception returns the pair as cut so far.
		 */
		private List<String> doExactTrim(String inputSeq, String qual, String adapt, char darkBase) {
			List<String> trimmed = new ArrayList<String>();
			try {
				int index = -1;

				index = inputSeq.indexOf(adapt);
				while (index != -1) {
					if(trimDarkBase && 0 < index  ){
						char b = Character.toUpperCase(inputSeq.charAt(index-1));
						// also drop a preceding dark base or N
						if(darkBase == b  || 'N' == b  ){
							index--;
						}
					}
					inputSeq = inputSeq.substring(0, index).trim();
					qual = qual.substring(0, index).trim();

					if (inputSeq.length() <= 1) {
						break;
					}

					index = inputSeq.indexOf(adapt);
				}
			} catch (Exception e) {
				trimmed.add(inputSeq);
				trimmed.add(qual);
				return trimmed;
			}
			trimmed.add(inputSeq);
			trimmed.add(qual);
			return trimmed;
		}

		/**
		 * Keeps positions firstPos to lastPos - 1. With trimDarkBase, mate1 (isMatePair false)
		 * also loses the base just before lastPos, and mate2 loses its first base, when that base
		 * is the configured dark base or N in either case. For example, mate1 "ACGTG" with lastPos
		 * 5 and dark base G gives "ACGT". Any index error returns the read untouched, such as
		 * lastPos 0 making charAt(-1) throw.
		 */
		private List<String> getTrimmedRead(String inputSeq, String qual, int lastPos, boolean isMatePair) {
			List<String> trimmed = new ArrayList<String>();
			try {
				int firstPos = 0;
				if(trimDarkBase){
					if(!isMatePair)
					{
						if (PAIR1_READ_DARK_BASE==inputSeq.charAt(lastPos - 1) || 'N'==inputSeq.charAt(lastPos - 1) || Character.toLowerCase(PAIR1_READ_DARK_BASE) == inputSeq.charAt(lastPos - 1) || 'n'==inputSeq.charAt(lastPos - 1)){
							lastPos --;
						}
					}else{
						if (PAIR2_READ_DARK_BASE==inputSeq.charAt(firstPos) || 'N'==inputSeq.charAt(firstPos) || Character.toLowerCase(PAIR2_READ_DARK_BASE) == inputSeq.charAt(firstPos) || 'n'==inputSeq.charAt(firstPos)){
							firstPos ++;
						}
					}
				}
				trimmed.add(inputSeq.substring(firstPos, lastPos));
				trimmed.add(qual.substring(firstPos, lastPos));
			} catch (Exception e) {
				trimmed.add(inputSeq);
				trimmed.add(qual);
				return trimmed;
			}

			return trimmed;

		}


		/**
		 * Keeps the read from lastPos to the end, so "AAACGT" with 3 gives "CGT". An out-of-range
		 * lastPos returns the read untouched.
		 */
		private List<String> getTrimmedReadFivePrime(String inputSeq, String qual, int lastPos) {
			List<String> trimmed = new ArrayList<String>();
			try { 
				trimmed.add(inputSeq.substring(lastPos, inputSeq.length()));
				trimmed.add(qual.substring(lastPos, inputSeq.length()));
			} catch (Exception e) {
				trimmed.add(inputSeq);
				trimmed.add(qual);
				return trimmed;
			}
				
			return trimmed;

		}
		
		
		
		  /**
		   * Returns the length to keep, where 0 means no cut, and is active only when isIllumina
		   * is set and idee_fixe is not. Walking in from the 3' end, it sums threshold minus
		   * quality, stops once the sum goes negative, and keeps the position where the sum
		   * peaked. For example, threshold 20, q = [30,30,30,10,5] and minAllowed 1 give sums of
		   * 15 at 4, 25 at 3, 15 at 2 and 5 at 1, so it returns 3. A result below minAllowed
		   * becomes q.length, which leaves the read whole.
		   */
		  private int doQualityTrim(int[] q, int threshold, int minAllowed ) {
			  
		    if( (isIllumina  && !idee_fixe) ){
		    	
			    int trim = 0;
			    
					  int sum = 0;
					  int max_qual = 0;
					  for(int i=q.length-1;i>=minAllowed;i--) {
						  sum += (threshold - q[i]);
						  if(sum < 0) break;
						  if(sum > max_qual) {
							  max_qual = sum;
							  trim = i;
						  }
					  }
					  if(trim < minAllowed) {
						  trim = q.length; 
					  }
			    
			    return trim;
		    }else{
		    	return 0;
		    }
		    	 
		  } 
		/**
		 * Returns a new Sequence marked processed, or null when the read is dropped; any exception
		 * drops the read. The isIllumina path quality-trims the read and removes exact copies of
		 * the mate1 adaptor. When trimAdaptor is set, it also cuts where SemiGlobalAlignment
		 * places the mate1 adaptor.
		 */
		private Sequence doProcessingSingleEnd(Sequence input, boolean isIllumina) {
			Sequence s1=null;
			if(isIllumina){
					try {
						 s1= input;
						String seq1 = s1.getSequence();
						String q1 = s1.getQuality();
						final int origlength = seq1.length();
						// minAllowedLength limits the quality cut. For example, allowedfrac 0.3 on
						// a 150-base read gives 45, so the quality trim never keeps fewer than 45
						// bases.
						final int minAllowedLength = (int) (this.allowedfrac * origlength);
						boolean keep = true;

						// first do quality trim

						int[] quals = s1.getQualityAsInteger(true);
						int trimbases = doQualityTrim(quals, this.qThresh,minAllowedLength);
						
						if (trimbases == -1) {
							keep= false;
						}else if (trimbases > 0) {
							seq1 = seq1.substring(0, trimbases);
							q1 = q1.substring(0, trimbases);
						}
						if(keep){
							List<String> trimmed = doExactTrim(seq1, q1, this.mate1Adapt ,SGTrimmer.this.trimDarkBase ? PAIR1_READ_DARK_BASE : '\0');
							seq1 = trimmed.get(0);
							q1 = trimmed.get(1);

							// A fraction at or below allowedfrac drops the read: on a 150-base
							// read with 0.3, 45 remaining bases are dropped and 46 are kept.
							float frac = (float) seq1.length() / origlength;
							if (frac <= this.allowedfrac) {
								this.numDiscardedReads ++;
								keep = false;
							}
						}
						
						// Without adaptor trimming, the read is returned here only if more than 10
						// bases remain, and it is built with Phred offset 0 rather than the
						// input's.
						if(!this.trimAdaptor){
							if(keep){
								int finalLength = Math.min(seq1.length(),q1.length());
								seq1 = seq1.substring(0,finalLength).trim();
								q1 = q1.substring(0	,finalLength).trim();
								if(seq1.length() > 10){
									s1= new Sequence(s1.getName(), seq1, s1.getComment(), q1, 0);
									s1.setProcessed(true);
									return s1;
								}else{
									return null;
								}
								
							}else{
								return null;
							}
						}
						
						if (keep) {

							// getAlignedAdaptor gives the cut index, and -1 leaves the read
							// unchanged.
							SemiGlobalAlignment sg = new SemiGlobalAlignment(seq1, this.mate1Adapt, this.minAdaptorOverlap, this.allowedErrorInAdaptor);
							
							if(!this.isIllumina){
								sg = new SemiGlobalAlignment(seq1, this.mate1Adapt, 1, 3,this.isIllumina);
							}
							int index = sg.getAlignedAdaptor();
							if (index != -1) {
								seq1 = seq1.substring(0, index);
								q1 = q1.substring(0, index);
								float frac = (float) seq1.length() / origlength;
								if (frac <= this.allowedfrac) {
									this.numDiscardedReads += 1;
									keep = false;
								}

							}
						
							
						}
						if (keep) {
							// The kept read carries the input's Phred offset.
							int off = s1.getPhredOffset();
							
							s1 = new Sequence(s1.getName(), seq1, s1.getComment(), q1,
									off);
							s1.setProcessed(true);
							return s1;
						} else {
							return null;
						}
					}
					catch (Exception e)
					{
						
						e.printStackTrace();
						return null;

					}
				
			}else{
					// On this path isIllumina is false, so doQualityTrim returns 0 and makes no
					// quality cut. Exact copies of both adaptors are removed. Then a window search
					// places mate1's adaptor near the 3' end, and the reverse complement of
					// mate2's adaptor near the 5' end.
					try {
						s1= input;
						String seq1 = s1.getSequence();
						String q1 = s1.getQuality();
						final int origlength = seq1.length();
						if(s1.getName().equalsIgnoreCase("6ADET:01037:01570")){
							System.out.println("check");
						}
						final int minAllowedLength = (int) (this.allowedfrac * origlength);
						boolean keep = true;

						// first do quality trim

						int[] quals = s1.getQualityAsInteger(true);
						int trimbases = doQualityTrim(quals, this.qThresh,minAllowedLength);
						
						if (trimbases == -1) {
							keep= false;
						}else if (trimbases > 0) {
							seq1 = seq1.substring(0, trimbases);
							q1 = q1.substring(0, trimbases);
						}
						if(keep){
							List<String> trimmed = doExactTrim(seq1, q1, this.mate1Adapt ,SGTrimmer.this.trimDarkBase ? PAIR1_READ_DARK_BASE : '\0');
							seq1 = trimmed.get(0);
							q1 = trimmed.get(1);
							float frac = (float) seq1.length() / origlength;
							if (frac <= this.allowedfrac) {
								this.numDiscardedReads += 1;
								keep = false;
							}
						}	
						if(keep){
							List<String> trimmed = doExactTrim(seq1, q1, this.mate2Adapt, SGTrimmer.this.trimDarkBase ? PAIR1_READ_DARK_BASE : '\0');
							seq1 = trimmed.get(0);
							q1 = trimmed.get(1);
							float frac = (float) seq1.length() / origlength;
							if (frac <= this.allowedfrac) {
								this.numDiscardedReads += 1;
								keep = false;
							}
						}
						if (keep) {
							// The search needs at least 5 compared bases and 70% identity. When
							// there are several best positions, the smallest is used, so the
							// earliest cut wins.
							int[] finalOverlapPos = 
									findPotentialAdaptorReadOverlaps(seq1.getBytes(),this.mate1Adapt.getBytes(),5,0.7 );
							float frac = 1.0f;
							//find the smallest index if there are more than one
							if(finalOverlapPos.length > 0){
								int trimPos = finalOverlapPos[0];
								if(finalOverlapPos.length > 1){
									trimPos = TrimmerUtils.min(finalOverlapPos);
								}
								frac = (float)trimPos/origlength;
								if(frac <= this.allowedfrac){
									this.numDiscardedReads++;
									keep = false;
								}else{
									List<String> trimmed = 
											getTrimmedRead(seq1, q1, trimPos, false);
									seq1 = trimmed.get(0);
									q1 = trimmed.get(1);
									frac = (float)seq1.length()/origlength;
									if(frac <= this.allowedfrac){
										this.numDiscardedReads++;
										keep = false;
									}
								}
							}else{
								frac = (float)seq1.length()/origlength;
								if(frac <= this.allowedfrac){
									this.numDiscardedReads++;
									keep = false;
								}
							}
							//Trim from 5 prime
							int trimPos = -1;
							 // Both the read and mate2's adaptor are reverse-complemented, and
							 // seq1.length() minus a found position gives the 5' cut. For example,
							 // a 100-base read with position 90 keeps bases from 10 on. With
							 // several positions, subtracting the minimum gives the largest cut.
							 finalOverlapPos = 
									findPotentialAdaptorReadOverlaps(TrimmerUtils.reverseComplement(seq1.getBytes()),
											TrimmerUtils.reverseComplement(this.mate2Adapt.getBytes()),4,0.7 );
							frac = 1.0f;
							if(finalOverlapPos.length > 0){
									 trimPos = seq1.length() - finalOverlapPos[finalOverlapPos.length-1];
									 if(finalOverlapPos.length > 1){
										 System.out.println("Found " + finalOverlapPos.length + " possible cut sites.");
											trimPos =  seq1.length() - TrimmerUtils.min(finalOverlapPos);
									 }
									 // The fraction counts the bases that would remain after the
									 // 5' cut, not the bases removed.
									 frac = (float) (seq1.length() - trimPos)/origlength;
										if(frac <= this.allowedfrac){
											this.numDiscardedReads++;
											keep = false;
										}else{
											List<String> trimmed = 
													getTrimmedReadFivePrime(seq1, q1, trimPos);
											seq1 = trimmed.get(0);
											q1 = trimmed.get(1);
											frac = (float)seq1.length()/origlength;
											if(frac <= this.allowedfrac){
												this.numDiscardedReads++;
												keep = false;
											}
										}
								}else{
									frac = (float)seq1.length()/origlength;
									if(frac <= this.allowedfrac){
										this.numDiscardedReads++;
										keep = false;
									}
								}
						}
						// As on the other path, a kept read needs more than 10 bases and gets
						// Phred offset 0. Sequence and quality are first cut to the shorter of
						// their two lengths.
						if(keep){
							int finalLength = Math.min(seq1.length(),q1.length());
							seq1 = seq1.substring(0,finalLength).trim();
							q1 = q1.substring(0	,finalLength).trim();
							if(seq1.length() > 10){
								s1= new Sequence(s1.getName(), seq1, s1.getComment(), q1, 0);
								s1.setProcessed(true);
								return s1;
							}else{
								return null;
							}
						}else{
							return null;
						}
					
					}
					catch (Exception e)
					{
						return null;
					}
			}

		}

		/**
		 * For each start i, it compares the adaptor's prefix with the read from i over min(adaptor
		 * length, read length - i - 1) bases, at least 1. A start whose identity reaches
		 * similarityTh is added if it ties the best so far, and a better one clears the list
		 * first. Windows shorter than minOverlap are added without scoring. For a 100-base read, a
		 * 20-base adaptor and minOverlap 5, starts 95 to 99 are therefore always in the result.
		 */
		private int[] 
				findPotentialAdaptorReadOverlaps(byte[] read, byte[] adaptor, int minOverlap, double similarityTh) {
			ArrayList<Integer> foundOverlaps = new ArrayList<Integer>();
			int match = 0;
			double bestmatch =0;
			double currentmatch = 0;
			int start = 0;
			int end = 0;
			int length =0;
			for(int i=0;i<read.length;i++){
				start = i+1;
				end  = (read.length > (start+adaptor.length))?(start+adaptor.length):read.length;
				length = ((end - start) > 0)?(end - start):1;
				if(length >= minOverlap){
					//calculate match now
					match = 0;
					for(int pos=0;pos<length;pos++){
						if( read[start+pos-1] == adaptor[pos]){
							match++;
						}
					}
					//now find percentage
					currentmatch = (double)match/length;
					if(currentmatch >= similarityTh){
						if(currentmatch > bestmatch){
							bestmatch = currentmatch;	
							foundOverlaps.clear();
							foundOverlaps.add(start-1);
						}
						else if(currentmatch == bestmatch){
							foundOverlaps.add(start-1);
						}
					}
				}else{
					foundOverlaps.add(start-1);
				}
			}
			
			return TrimmerUtils.arrayList2IntArray(foundOverlaps);
		}

		/**
		 * Returns the trimmed pair as new Sequences built with mate1's Phred offset, or null when
		 * the pair is dropped; any exception drops it. The steps run in order: name check, quality
		 * trim of each mate, a shared cut at a 5' mate overlap that lines up with an adaptor,
		 * exact adaptor removal with both mates cut to equal length, then an optional extra
		 * alignment cut. keepSeq and keepQual hold the last accepted state.
		 */
		private Sequence[] doProcessing(Sequence[] input) {
			Sequence[] output = null;
			try {
				Sequence s1 = input[0];
				Sequence s2 = input[1];
				if(s1.getName().indexOf("M00168:229:000000000-A8JA3:1:2113:12778:7706") !=-1){
					System.out.println(s2.getName());
				}
				if(s2.getName().indexOf("M00168:229:000000000-A8JA3:1:2113:12778:7706") !=-1){
					System.out.println(s2.getName());
				}
				// Without idee_fixe, names must be equal or equal up to the first space, such as
				// "r7 1:N:0" and "r7 2:N:0". A differing name with no space makes substring throw,
				// which drops the pair. With idee_fixe, mate1 must end in /1, mate2 in /2, and the
				// text before those endings must match.
				if(!idee_fixe){
					if (!s1.getName().equalsIgnoreCase(s2.getName())) {
					
						String name1 = s1.getName().substring(0, s1.getName().indexOf(" "));
						String name2 = s2.getName().substring(0, s2.getName().indexOf(" "));
						if(!name1.equalsIgnoreCase(name2)) {
							this.numDiscardedReads += 2;
							return null;
						}
						
					}
				}else{
					if (!s1.getName().equalsIgnoreCase(s2.getName())) {
					
						if(!s1.getName().endsWith("/1") || !s2.getName().endsWith("/2")){
							return null;
						}
						String name1 = s1.getName().substring(0, s1.getName().indexOf("/1"));
						String name2 = s2.getName().substring(0, s2.getName().indexOf("/2"));
						if(!name1.equalsIgnoreCase(name2)) {
							this.numDiscardedReads += 2;
							return null;
						}
					}
					
				}
				String seq1 = s1.getSequence();
				String q1 = s1.getQuality();
				final int origlength = seq1.length();
				// minAllowedLength is taken from mate1's length and used for both mates' quality
				// trims. The fraction checks below also divide by mate1's original length.
				final int minAllowedLength = (int) (this.allowedfrac * origlength);
				String seq2 = s2.getSequence();
				String q2 = s2.getQuality();
				
				boolean keep = true;
				boolean isTrimmed = false;
				String keepSeq1=seq1;
				String keepSeq2=seq2;
				String keepQual1=q1;
				String keepQual2=q2;
				// first do quality trim
				 
				int trimbases = -1;
				int quals[]=null;
				
				try{
					quals = s1.getQualityAsInteger(true);
					// An empty quality string drops the pair, since trimbases stays -1. If reading
					// the qualities throws, the mate is kept untrimmed.
					if(quals.length>0) {
					trimbases = doQualityTrim(quals, this.qThresh,minAllowedLength);
					}else {
						trimbases = -1;
					}
					if (trimbases == -1) {
						keep= false;
					}else if (trimbases > 0) {
						seq1 = seq1.substring(0, trimbases);
						q1 = q1.substring(0, trimbases);
						if(!isTrimmed){
							isTrimmed = true;
						}
					}else{
						keep=true;
					}
				}catch(Exception e){
					seq1=keepSeq1;
					q1=keepQual1;
				}
				trimbases = -1;
				if(keep) {
					try{
						quals = s2.getQualityAsInteger(true);
						if(quals.length>0) {
						trimbases = doQualityTrim(quals, this.qThresh,minAllowedLength);
						} else {
							trimbases = -1;
						}
						if (trimbases == -1) {
							
							keep = false;
						}else if (trimbases > 0) {
							seq2 = seq2.substring(0, trimbases);
							q2 = q2.substring(0, trimbases);
						}else{
							keep=true;
						}
					}catch(Exception e){
						seq2=keepSeq2;
						q2=keepQual2;
					}
				}
				
					 if(keep){
						 keepSeq1 = seq1;
						 keepSeq2=seq2;
						 keepQual1=q1;
						 keepQual2=q2;
					 }
					
				// With adaptor trimming off, the quality-trimmed pair is returned here.
				// SequenceChunk.setProcessed marks these records processed later, which is what
				// lets ChunkWriter write them.
				if(!this.trimAdaptor){
					if(keep){
						int off = s1.getPhredOffset();
						 s1 = new Sequence(s1.getName(), seq1, s1.getComment(), q1,
								off);
						 s2 = new Sequence(s2.getName(), seq2, s2.getComment(), q2, off);
						 output = new Sequence[2];
							output[0] = s1;
							output[1] = s2;
							
						 return output;
					}else{
						s1.setProcessed(false);
						s2.setProcessed(false);
						return null;
					}
				}
					
				int fiveprimeOverlapIndex = -1;
				if (keep) {
					try{
					// SGMatesFivePrimeOverlap finds candidate positions where the mates overlap.
					// SemiGlobalAdaptorAlignmentFilter then checks them against the adaptor set
					// chosen by isXT first, then isHalo, else QXTIlluminaAdaptorSequence, using
					// the trimmer-wide scoreThreshold, minOverlap and similarityTh.
					this.matesOverlap = new SGMatesFivePrimeOverlap(input);
					int[] matesOverlapPos = this.matesOverlap.findPotentialOverlaps(this.p.getFivePrimeOverlapinBases(),
							this.p.getSimilarityThreshold());
					
					//now call the adaptor overlap
					AdaptorSequence adapters = null;
					if(isXT){
						 adapters = new XTIlluminaAdaptorSequence();
					}else if (isHalo) {
						 adapters = new HaloIlluminaAdaptorSequence();
					}else {
						 adapters = new QXTIlluminaAdaptorSequence();
					}
					this.adaptorOverlap = new SemiGlobalAdaptorAlignmentFilter(adapters, input, matesOverlapPos, SGTrimmer.this.scoreThreshold);
					int[] finalOverlapPos = 
							this.adaptorOverlap.findPotentialOverlaps(SGTrimmer.this.minOverlap, SGTrimmer.this.similarityTh);
					float frac = 1.0f;
					// The smallest position becomes the cut for both mates. For example, positions
					// [120, 95] on 150-base reads cut at 95, a fraction of 95/150 ≈ 0.63, which is
					// above 0.3. Both mates then shrink to 95 bases, minus any dark base. Mate2's
					// check also divides by mate1's original length.
					if(finalOverlapPos.length > 0){
						int trimPos = finalOverlapPos[0];
						if(finalOverlapPos.length > 1){
							trimPos = TrimmerUtils.min(finalOverlapPos);
						}
						
						
						frac = (float)trimPos/origlength;
						if(frac <= this.allowedfrac){
							this.numDiscardedReads++;
							keep = false;
						}else{
							List<String> trimmed = 
									getTrimmedRead(seq1, q1, trimPos, false);
							seq1 = trimmed.get(0);
							q1 = trimmed.get(1);
							frac = (float)seq1.length()/origlength;
							if(frac <= this.allowedfrac){
								this.numDiscardedReads++;
								keep = false;
							}
							if(!isTrimmed){isTrimmed = true; }
							if(keep){
								trimmed = getTrimmedRead(seq2, q2, trimPos, true);
								seq2 = trimmed.get(0);
								q2 = trimmed.get(1);
								frac = (float)seq2.length()/origlength;
								if(frac <= this.allowedfrac){
									this.numDiscardedReads++;
									keep = false;
								}
							}
							// fiveprimeOverlapIndex is set only when this cut is made, and it
							// later enables the extra alignment check.
							fiveprimeOverlapIndex = trimPos;
						}
						if(keep){
							 keepSeq1 = seq1;
							 keepSeq2=seq2;
							 keepQual1=q1;
							 keepQual2=q2;
						 }
					}else{
						// When no overlap is found, dark-base trimming still removes mate1's last
						// base and mate2's first base when they match. The length checks use
						// keepSeq, the lengths before that removal.
						if(SGTrimmer.this.trimDarkBase){
							List<String> trimmed = getTrimmedRead(seq1, q1, seq1.length(), false);
							seq1 = trimmed.get(0);
							q1 = trimmed.get(1);
							trimmed = getTrimmedRead(seq2, q2, seq2.length(), true);
							seq2 = trimmed.get(0);
							q2 = trimmed.get(1);
						}
						
						frac = (float)keepSeq1.length()/origlength;
						if(frac <= this.allowedfrac){
							this.numDiscardedReads++;
							keep = false;
						}else{
							
							frac = (float)keepSeq2.length()/origlength;
							if(frac <= this.allowedfrac){
								this.numDiscardedReads++;
								keep = false;
							}else{
								keep = true;
							}
						}
					}
					}catch(Exception e){
						// A failure in the overlap step drops the pair.
						keep=false;
					}
				}
			
				 if(keep){
					 keepSeq1 = seq1;
					 keepSeq2=seq2;
					 keepQual1=q1;
					 keepQual2=q2;
				 }
				
				if(keep){
					// Exact adaptor copies are removed from each mate, and mate2 never loses a
					// dark base here. So with trimDarkBase, the lengths count as agreeing when
					// mate1 is one base shorter. Otherwise both mates are cut to the shorter
					// length, e.g. 80 and 95 bases become 80 each.
					List<String> trimmed1 = doExactTrim(seq1, q1, this.mate1Adapt, SGTrimmer.this.trimDarkBase ? PAIR1_READ_DARK_BASE : '\0');
					List<String> trimmed2 = doExactTrim(seq2, q2, this.mate2Adapt, '\0');
					if ((SGTrimmer.this.trimDarkBase ? (trimmed1.get(0).length() + 1) : trimmed1.get(0).length() ) == trimmed2.get(0).length()) {
						float frac = (float) trimmed1.get(0).length() / origlength;
						
						
						if (frac <= this.allowedfrac) {
							this.numDiscardedReads += 2;
							keep = false;
						} else {
							seq1 = trimmed1.get(0);
							q1 = trimmed1.get(1);
							seq2 = trimmed2.get(0);
							q2 = trimmed2.get(1);
						}

					} else {
						int minpos = Math.min(trimmed1.get(0).length(), trimmed2.get(0).length());
						float frac = (float) minpos / origlength;
						if (frac <= this.allowedfrac) {
							this.numDiscardedReads += 2;
							keep = false;
						} else {
							seq1 = trimmed1.get(0).substring(0, minpos);
							q1 = trimmed1.get(1).substring(0, minpos);
							seq2 = trimmed2.get(0).substring(0, minpos);
							q2 = trimmed2.get(1).substring(0, minpos);
							if(!isTrimmed){isTrimmed = true; }
						}
					}
				}
				if(keep){
					
					 keepSeq1 = seq1;
					 keepSeq2=seq2;
					 keepQual1=q1;
					 keepQual2=q2;
				 }
				boolean doAdditional = false;
				int additionalIndex = -1;
				// This runs only after a 5' overlap cut. The mate1 adaptor index must not fall
				// before that cut, since fiveprimeOverlapIndex - index1 must be below
				// allowadditional (1), and it must leave a fraction above allowedfrac; a cut at 95
				// with index1 95 passes. Mate2 is then aligned. Equal indexes are used as they
				// are; otherwise the smaller index is used if mate2 passes the same test. If the
				// first test fails, the last accepted state is restored.
				if (keep && fiveprimeOverlapIndex != -1) {
					// checking additional
					SemiGlobalAlignment sg = new SemiGlobalAlignment(seq1, this.mate1Adapt, this.minAdaptorOverlap, this.allowedErrorInAdaptor);
					int index1 = sg.getAlignedAdaptor();
					int add = fiveprimeOverlapIndex - index1;
					float frac = (float) index1 / origlength;
					if (add < this.allowadditional  && frac > this.allowedfrac) {
						// additional allowed
						doAdditional = true;
						
						sg = new SemiGlobalAlignment(seq2, this.mate2Adapt, this.minAdaptorOverlap, this.allowedErrorInAdaptor);
						int index2 = sg.getAlignedAdaptor();
						// check for equality
						if (index1 == index2) {
							additionalIndex = index1;
						} else {
							// check if overlaps with additional
							add = fiveprimeOverlapIndex - index2;
							frac = (float) index2 / origlength;
							
							if (add < this.allowadditional && frac > this.allowedfrac) {
								additionalIndex = Math.min(index1, index2);
							} else {
								doAdditional = false;
							}
						}
						if (doAdditional) {
							seq1 = seq1.substring(0, additionalIndex);
							q1 = q1.substring(0, additionalIndex);
							seq2 = seq2.substring(0, additionalIndex);
							q2 = q2.substring(0, additionalIndex);
							frac = (float) seq1.length() / origlength;
							if (frac <= this.allowedfrac) {
								keep = false;
							}
						}
					}else{
						if(keep){
							
							 seq1 = keepSeq1;
							 seq2=keepSeq2;
							 q1=keepQual1;
							 q2=keepQual2;
						 }
						
					}

				}
				if(keep){
					
					 keepSeq1 = seq1;
					 keepSeq2=seq2;
					 keepQual1=q1;
					 keepQual2=q2;
				 }
				if (keep) {
					// Both mates take mate1's Phred offset.
					int off = s1.getPhredOffset();
					if (keep) {
						 s1 = new Sequence(s1.getName(), seq1, s1.getComment(), q1,
								off);
						 s2 = new Sequence(s2.getName(), seq2, s2.getComment(), q2, off);
						 output = new Sequence[2];
						output[0] = s1;
						output[1] = s2;
						
						
						
					} else{
						s1.setProcessed(false);
						s2.setProcessed(false);
						return null;
					}

				} else {
					s1.setProcessed(false);
					s2.setProcessed(false);
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return output;
		}

		public int getNumTrimmedBases() {

			return numTrimmedBases;
		}

		public void setNumTrimmedBases(int numTrimmedBases) {

			this.numTrimmedBases = numTrimmedBases;
		}

		public Counter getCounter() {

			return counter;
		}

		public void setCounter(Counter counter) {

			this.counter = counter;
		}

	}

	/**
	 * Builds lists of up to SIZEOfChunk records and puts them on a bounded queue, so put blocks
	 * while the consumer is behind; 2500 records give lists of 1000, 1000 and 500. The finally
	 * block always adds an empty list, even after an I/O error, and that list is the end marker
	 * the Process loops wait for. isComplete turns true at the same point, so it shows that
	 * reading ended, not that it succeeded.
	 */
	class ChunkReader implements Runnable {
		public static final int SIZEOfChunk = 1000;
		private SeqReader reader;
		private ArrayBlockingQueue<List<Sequence>> readerQueue;
		private AtomicBoolean success;

		public ChunkReader(SeqReader reader, ArrayBlockingQueue<List<Sequence>> readerQueue) {

			this.reader = reader;
			this.readerQueue = readerQueue;
			this.success = new AtomicBoolean();
		}

		public boolean isComplete() {

			return this.success.get();
		}

		@Override
		public void run() {
			try {
				List<Sequence> recs = new ArrayList<Sequence>();
				while (reader.hasNext()) {
					recs.add(reader.next());
					if (recs.size() >= SIZEOfChunk) {
						readerQueue.put(recs);
						recs = new ArrayList<Sequence>();
					}
				}
				if (recs.size() > 0) {
					readerQueue.put(recs);
				}

			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} finally {
				success.set(true);
				try {// signal completion of reading by placing an empty list
					readerQueue.put(new ArrayList<Sequence>());
				} catch (InterruptedException e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}

		}

	}

	/**
	 * Takes futures in the order the main loop submitted them and waits on each, so output keeps
	 * input order even when tasks finish out of order. recIndex picks the mate's list. A null list
	 * ends the thread once the queue is empty and is skipped otherwise. Only records flagged
	 * processed are written, but every record in the list is counted as output. A failed task ends
	 * the thread with a RuntimeException.
	 */
	class ChunkWriter implements Runnable {
		private SeqWriter[] serializer;
		private ArrayBlockingQueue<Future<SequenceChunk>> serializerQueue;
		private int recIndex;
		private AtomicBoolean complete;
		private Counter counter = null;

		public ChunkWriter(SeqWriter[] serializer, ArrayBlockingQueue<Future<SequenceChunk>> serializerQueue,
				int recIndex) {

			this.serializer = serializer;
			this.serializerQueue = serializerQueue;
			this.recIndex = recIndex;
			this.complete = new AtomicBoolean();
		}

		public boolean isComplete() {

			return this.complete.get();
		}

		@Override
		public void run() {
			try {
				SequenceChunk chunk;
				int writerIndex = 0;

				while (true) {
					// take blocks until a future arrives, and get waits for that task, rethrowing
					// its failure as an ExecutionException.
					Future<SequenceChunk> future = serializerQueue.take();
					 chunk = future.get();
					List<Sequence> recs = chunk.getProcessed().get(recIndex);

					if (recs == null) {
						if (serializerQueue.size() > 0) {
							continue;
						} else {
							return;
						}
					}
					counter.setNumReadsTrimmerOut(recs.size(),recIndex);
					for (Sequence rec : recs) {
						if(rec.isProcessed()){
							// writerIndex rotates over serializer; with the single writer used
							// here it stays 0.
							serializer[writerIndex].writeRecord(rec);
							writerIndex++;
							if (writerIndex >= serializer.length) {
								writerIndex = 0;
							}
						}
						
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} finally {
				this.complete.set(true);

			}

		}

		public Counter getCounter() {

			return counter;
		}

		public void setCounter(Counter counter) {

			this.counter = counter;
		}
	}

	/**
	 * Carries one chunk from the main loop to a task and on to one or two writers. Its methods are
	 * synchronized because a pool thread stores the results and writer threads read them.
	 */
	public class SequenceChunk {
		private List<Sequence> original1;
		private List<Sequence> original2;
		private List<List<Sequence>> processed;
		private int numTrimmedReads = 0;

		public synchronized List<List<Sequence>> getProcessed() {

			return processed;
		}

		/**
		 * Marks every non-null record processed before storing the lists. ChunkWriter checks this
		 * flag, so any record placed in a processed list gets written.
		 */
		public synchronized void setProcessed(List<List<Sequence>> processed) {
			if(processed!=null && !processed.isEmpty()){
				for(List<Sequence> lp : processed){
					if(lp != null && !lp.isEmpty()) {
						for(Sequence s:lp){
							if(s!=null){
								s.setProcessed(true);
							}
						}
					}
				}
			}
			this.processed = processed;
		}

		public synchronized List<Sequence> getFirst() {

			return original1;
		}

		public synchronized List<Sequence> getSecond() {

			return original2;
		}

		public SequenceChunk(List<Sequence> o1, List<Sequence> o2) {

			this.original1 = o1;
			this.original2 = o2;
			this.processed = new ArrayList<List<Sequence>>();
		}

		public synchronized int getNumTrimmedReads() {

			return numTrimmedReads;
		}

		/**
		 * Adds to the total rather than replacing it.
		 */
		public synchronized void setNumTrimmedReads(int numTrimmedReadPairs) {

			this.numTrimmedReads += numTrimmedReadPairs;
		}

	}

	/**
	 * Slot 0 is mate1 and slot 1 is mate2. Setters add to a slot, and any idx other than 0 or 1 is
	 * ignored. Getters return the live arrays, so read them only after the run's threads have
	 * finished.
	 */
	public class Counter {

		int[] numReadsTrimmerOut = new int[] { 0, 0 };

		int[] numReadsTrimmerIn = new int[] { 0, 0 };

		int[] numTrimmed = new int[] { 0, 0 };

		public synchronized int[] getNumReadsTrimmerIn() {

			return numReadsTrimmerIn;
		}

		public synchronized void setNumReadsTrimmerIn(int numReadsTrimmerIn, int idx) {
				if (idx == 0) {
				this.numReadsTrimmerIn[0] += numReadsTrimmerIn;
			}
			if (idx == 1) {
				this.numReadsTrimmerIn[1] += numReadsTrimmerIn;
			}
		}

		public synchronized int[] getNumTrimmed() {

			return numTrimmed;
		}

		public synchronized void setNumTrimmed(int numTrimmed, int idx) {
			if (idx == 0) {
				this.numTrimmed[0] += numTrimmed;
			}
			if (idx == 1) {
				this.numTrimmed[1] += numTrimmed;
			}
		}

		public synchronized int[] getNumReadsTrimmerOut() {

			return numReadsTrimmerOut;
		}

		public synchronized void setNumReadsTrimmerOut(int numReadsTrimmerOut, int idx) {
			if (idx == 0) {
				this.numReadsTrimmerOut[0] += numReadsTrimmerOut;
			}
			if (idx == 1) {
				this.numReadsTrimmerOut[1] += numReadsTrimmerOut;
			}
		}
		
		/**
		 * Loads <jobFolder>/<sampleId>_QCMetrics.properties if it exists, then writes five keys,
		 * each a message header plus "###!!" and a numbered tag. Each value is
		 * "message###!!count", and the trimmed and untrimmed values also end in "###!!true".
		 * Counts use mate1's slot, doubled for paired input, so 1000 in, 950 out and 300 trimmed
		 * give 2,000, 1,900, 600, 1,300 and 100. With isMultiSplitFastqCase, the new counts are
		 * added to those already in the file.
		 */
		public void createMetricsOutputProperty(String jobFolder, String sampleId, boolean isMultiSplitFastqCase) 
		{
			try 
			{
				objLogger.debug("#### In SGTrimmer createMetricsOutputProperty ");
				File qcfile = new File(jobFolder, sampleId + "_" + "QCMetrics.properties");
				Properties p = new Properties();
				if (qcfile.exists())
				{
					try (FileInputStream fileInputStream = new FileInputStream(qcfile)) {
						p.load(fileInputStream);
					}
				}
							
				int countfactor = 1;
				if(isPairedEnd) 
				{
					countfactor = 2;
				}
				String value = null;
				
				int[] numReadsIn = getNumReadsTrimmerIn();
				String header = Messages.getMessage(151820);				
				objLogger.debug("#### In SGTrimmer createMetricsOutputProperty header " + header);
				String key = header +"###!!" +"1NumIn";
				// NumberFormat uses the default locale's grouping, such as 2,000 in English.
				// getMetricsValueIncludingOldIfAny strips commas before parsing a stored count
				// again.
				value = NumberFormat.getIntegerInstance().format((numReadsIn[0])*countfactor);
				String message = Messages.getMessage(151639);
				if (isMultiSplitFastqCase)
				{
					p.put(key, getMetricsValueIncludingOldIfAny(p, key, message, value, false));
				}
				else 
				{
					p.put(key, message+"###!!"+value);
				}
				
				int[] numReadsOut = getNumReadsTrimmerOut();
				key = header +"###!!" + "2NumOut";
				value = NumberFormat.getIntegerInstance().format((numReadsOut[0])*countfactor);
				message = Messages.getMessage(151640);
				if (isMultiSplitFastqCase)
				{
					p.put(key, getMetricsValueIncludingOldIfAny(p, key, message, value, false));
				}
				else 
				{
					p.put(key, message+"###!!"+value);
				}
				
				int[] numReadsTrimmed = getNumTrimmed();
				key = header +"###!!" + "3NumReadsTrimmed";
				value = NumberFormat.getIntegerInstance().format((numReadsTrimmed[0])*countfactor);
				message = Messages.getMessage(151641);
				if (isMultiSplitFastqCase)
				{
					p.put(key, getMetricsValueIncludingOldIfAny(p, key, message, value, true));
				}
				else 
				{
					p.put(key, message + "###!!" + value + "###!!" + "true");
				}
				   
				key = header +"###!!"+ "4NumUnTrimmedReads";
				value = NumberFormat.getIntegerInstance().format((numReadsOut[0] - numReadsTrimmed[0])*countfactor);
				message = Messages.getMessage(151822);
				if(isMultiSplitFastqCase)
				{
					p.put(key, getMetricsValueIncludingOldIfAny(p, key, message, value, true));
				}
				else 
				{
					p.put(key, message+"###!!"+value+"###!!"+"true");
				}
							
				key = header +"###!!" + "5NumThrown";
				value = NumberFormat.getIntegerInstance().format((numReadsIn[0] - numReadsOut[0])*countfactor);
				message = Messages.getMessage(151642);
				if(isMultiSplitFastqCase) {
					p.put(key, getMetricsValueIncludingOldIfAny(p, key, message, value,false));
				}else {
					p.put(key, message+"###!!"+value);
				}
				
				FileOutputStream fileOutputStream = new FileOutputStream(qcfile); 
				p.store(fileOutputStream,sampleId + "_" + "QCMetrics.properties");
				fileOutputStream.close();
				
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Adds value to the count stored under key and returns "message###!!sum", appending
	 * "###!!true" when isSubPara is set and the old entry had that ending. For example, old
	 * "M###!!2,000###!!true" with new "600" and isSubPara: the message and the ending are removed,
	 * separators and commas dropped, and 2000 + 600 reformatted, giving "M###!!2,600###!!true".
	 * With no old entry it returns the new value, with the ending when isSubPara is set. A parse
	 * failure returns the new value without the ending.
	 */
	public String getMetricsValueIncludingOldIfAny(Properties p,String key,String messageString,String value, boolean isSubPara) 
	{
		String defaultReturnVal = null;
		defaultReturnVal = messageString+"###!!"+value;
	try{
		Object object = p.get(key);
		
		objLogger.debug("#getMetricsValueIncludingOldIfAny 'p.get(key)' " + object);
		String endForNewPara = "###!!"+"true";
		if(object != null && object instanceof String)
		{
			boolean isSubParaFound=false;
			String oldValue = String.valueOf(object);			
			objLogger.debug("#getMetricsValueIncludingOldIfAny messageString " + messageString + " , oldValue " + oldValue);
			int indexOf = oldValue.indexOf(messageString+"###!!");
			
			objLogger.debug("#getMetricsValueIncludingOldIfAny 'oldValue.indexOf(messageString + TrimmerKeys.SEPARATOR_STRING)' indexOf " + indexOf);
			if(indexOf >-1)
			{
				oldValue = oldValue.substring(messageString.length());
				objLogger.debug("#getMetricsValueIncludingOldIfAny in 'indexOf>-1' oldValue " + oldValue);
			}
			
			
			objLogger.debug("#getMetricsValueIncludingOldIfAny isSubPara " + isSubPara + " , oldValue " + oldValue + " , endForNewPara " + endForNewPara);
			if (isSubPara && oldValue.trim().endsWith(endForNewPara)) {
				int indexOf2 = oldValue.indexOf(endForNewPara);
				if (indexOf2 > -1) {
					oldValue = oldValue.substring(0, indexOf2);
					isSubParaFound = true;
				}
			}
			objLogger.debug("#getMetricsValueIncludingOldIfAny oldValue " + oldValue + " , newValue "+ value);
			
			oldValue = oldValue.replace("###!!", "");
			Integer oldIntVal = Integer.valueOf(oldValue.replace(",", ""));
			objLogger.debug("#getMetricsValueIncludingOldIfAny oldIntVal " + oldIntVal);
			
			value=value.replace("###!!", "");
			Integer newIntVal = Integer.valueOf(value.replace(",", ""));
			objLogger.debug("#getMetricsValueIncludingOldIfAny newIntVal " + newIntVal);
			
			Integer sum = oldIntVal + newIntVal;
			objLogger.debug("#getMetricsValueIncludingOldIfAny sum " + sum);
			
			String returnProp = messageString+ "###!!"+ NumberFormat.getIntegerInstance().format(sum);
			objLogger.debug("#getMetricsValueIncludingOldIfAny returnProp " + returnProp);
			
			if(isSubParaFound)
				return returnProp+endForNewPara;
			else
				return returnProp;
		}
		else
		{
			if(isSubPara)
			{
				return defaultReturnVal+endForNewPara;
			}
		}
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
		objLogger.debug("#getMetricsValueIncludingOldIfAny defaultReturnVal " + defaultReturnVal);
		return defaultReturnVal;
	}

	/**
	 * Needs a true result from PreProcess first. Any exception is logged at debug level and
	 * rethrown, so a value that is returned is always true.
	 */
	public boolean Process() throws Exception {
		boolean result = false;
		try{
			if (isPairedEnd) {
				ProcessPairedEnd();
				result = true;
				
			} else {
				ProcessSingleEnd();
				result = true;
				
			}			
			return result;
		}catch(Exception e){
			objLogger.debug("Error in trimming reads", e );
			throw e;
			 
		}
	}

	/**
	 * Reader queues hold numthreads lists and writer queues hold numthreads * 5 futures, so
	 * blocking puts throttle every stage. Each round takes one list per mate, builds a chunk and
	 * puts the same future on both writer queues. A mate whose reader has finished keeps supplying
	 * its empty end-marker list until the other mate finishes. Shutdown order: join and close the
	 * readers, stop the pool and wait up to an hour, join the writers, then close the writers.
	 */
	private void ProcessPairedEnd() throws IOException {
		ExecutorService taskExec = Executors.newFixedThreadPool(numthreads);
		ArrayBlockingQueue<List<Sequence>> firstReaderSequences = new ArrayBlockingQueue<List<Sequence>>(numthreads);
		ArrayBlockingQueue<List<Sequence>> secondReaderSequences = new ArrayBlockingQueue<List<Sequence>>(numthreads);

		ArrayBlockingQueue<Future<SequenceChunk>> firstWriterSequences = new ArrayBlockingQueue<Future<SequenceChunk>>(
				numthreads * 5);
		ArrayBlockingQueue<Future<SequenceChunk>> secondWriterSequences = new ArrayBlockingQueue<Future<SequenceChunk>>(
				numthreads * 5);

		ChunkReader chunkReader1 = new ChunkReader(firstReader, firstReaderSequences);
		ChunkReader chunkReader2 = new ChunkReader(secondReader, secondReaderSequences);

		Thread firstReaderThread = new Thread(chunkReader1, "firstReaderThread");
		Thread secondReaderThread = new Thread(chunkReader2, "secondReaderThread");
		ChunkWriter chunkWriter1 = new ChunkWriter(firstWriter, firstWriterSequences, 0);
		ChunkWriter chunkWriter2 = new ChunkWriter(secondWriter, secondWriterSequences, 1);
		chunkWriter1.setCounter(counter);
		chunkWriter2.setCounter(counter);
		Thread firstWriterThread = new Thread(chunkWriter1, "firstWriterThread");
		Thread secondWriterThread = new Thread(chunkWriter2, "secondWriterThread");

		firstReaderThread.start();
		secondReaderThread.start();
		firstWriterThread.start();
		secondWriterThread.start();

		boolean done1 = false;
		boolean done2 = false;
		List<Sequence> recs1 = null;
		List<Sequence> recs2 = null;
		try {
			while ((!done1 || !done2)) {
				if (!done1) {
					recs1 = null;
					// poll with a one-second timeout repeats until a list arrives. The loop ends
					// because ChunkReader always enqueues its empty end marker.
					while (recs1 == null) {
						recs1 = firstReaderSequences.poll(1, TimeUnit.SECONDS);
					}
					if (recs1 == null || recs1.size() == 0) {
						done1 = true;
					}
				}
				if (!done2) {
					recs2 = null;
					while (recs2 == null) {
						recs2 = secondReaderSequences.poll(1, TimeUnit.SECONDS);
					}
					if (recs2 == null || recs2.size() == 0) {
						done2 = true;
					}
				}
				SequenceChunk chunk = new SequenceChunk(recs1, recs2);
				ChunkProcessor work = new ChunkProcessor(chunk, true, this.params, this.isIllumina,this.doAdaptorTrimming, this.mate1AdaptorString,this.mate2AdaptorString);
				work.setCounter(counter);
  
				// The future goes on the writer queues right after submit, so the writers wait on
				// tasks in submission order.
				Future<SequenceChunk> future = taskExec.submit(work);

				firstWriterSequences.put(future);
				secondWriterSequences.put(future);
			}

			firstReaderThread.join();
			secondReaderThread.join();
			this.firstReader.close();
			this.secondReader.close();

			taskExec.shutdown();
			taskExec.awaitTermination(1,TimeUnit.HOURS);

			firstWriterThread.join();
			secondWriterThread.join();

			for (int i = 0; i < numWriters; i++) {
				this.firstWriter[i].close();
				this.secondWriter[i].close();
			}
			
			/*log the details of the reads*/
		    int [] numTrimIn = this.counter.getNumReadsTrimmerIn();
			objLogger.debug("Number of reads before trimming " + numTrimIn[0] + " " + numTrimIn[1]);
			int [] numTrimOut = this.counter.getNumReadsTrimmerOut();
			objLogger.debug("Number of reads after trimming " + numTrimOut[0] + " " + numTrimOut[1]);
			int[] numTrimmed = this.counter.getNumTrimmed();
			objLogger.debug("Number of reads trimmed " + numTrimmed[0] + " " + numTrimmed[1]);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private void ProcessSingleEnd() throws IOException {
		// Here the pool has a bounded work queue of 2 * numthreads. Under the default abort
		// policy, submit throws when that queue is full, so the loop sleeps 100 ms at a time until
		// there is room. Otherwise the flow and shutdown order match ProcessPairedEnd, with one
		// reader and one writer.
		ArrayBlockingQueue<Runnable> tasks = new ArrayBlockingQueue<Runnable>(2 * numthreads);
		ThreadPoolExecutor taskExec = new ThreadPoolExecutor(numthreads, numthreads, 0L, TimeUnit.SECONDS, tasks);
		ArrayBlockingQueue<List<Sequence>> firstReaderSequences = new ArrayBlockingQueue<List<Sequence>>(numthreads);
		
		ArrayBlockingQueue<Future<SequenceChunk>> firstWriterSequences = new ArrayBlockingQueue<Future<SequenceChunk>>(
				numthreads * 5);
		
		ChunkReader chunkReader1 = new ChunkReader(firstReader, firstReaderSequences);

		Thread firstReaderThread = new Thread(chunkReader1);
		ChunkWriter chunkWriter1 = new ChunkWriter(firstWriter, firstWriterSequences, 0);
		chunkWriter1.setCounter(counter);
		Thread firstWriterThread = new Thread(chunkWriter1);

		firstReaderThread.start();
		firstWriterThread.start();

		boolean done1 = false;
		List<Sequence> recs1 = null;
		try {
			while ((!done1)) {
				if (!done1) {
					recs1 = null;
					while (recs1 == null) {
						recs1 = firstReaderSequences.poll(1, TimeUnit.SECONDS);
					}
					if (recs1 == null || recs1.size() == 0) {
						done1 = true;
					}
				}
				SequenceChunk chunk = new SequenceChunk(recs1, null);
				// Passes isPairedEnd, which is false on this path, so the task takes its
				// single-end branch.
				ChunkProcessor work = new ChunkProcessor(chunk, this.isPairedEnd, this.params, this.isIllumina,this.doAdaptorTrimming, this.mate1AdaptorString,this.mate2AdaptorString);
				work.setCounter(counter);
 
				while (tasks.remainingCapacity() < 1) {
					Thread.sleep(100);
				}
				Future<SequenceChunk> future =taskExec.submit(work);
				
			
				firstWriterSequences.put(future);
			}

			firstReaderThread.join();
			this.firstReader.close();

			taskExec.shutdown();
			taskExec.awaitTermination(1,TimeUnit.HOURS);

			firstWriterThread.join();

			for (int i = 0; i < numWriters; i++) {
				this.firstWriter[i].close();
			}
			
			/*log the details of the reads*/
		    int [] numTrimIn = this.counter.getNumReadsTrimmerIn();
			objLogger.debug("Number of reads before trimming " + numTrimIn[0] + " " + numTrimIn[1]);
			int [] numTrimOut = this.counter.getNumReadsTrimmerOut();
			objLogger.debug("Number of reads after trimming " + numTrimOut[0] + " " + numTrimOut[1]);
			int[] numTrimmed = this.counter.getNumTrimmed();
			objLogger.debug("Number of reads trimmed " + numTrimmed[0] + " " + numTrimmed[1]);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Closes whatever PreProcess opened and assumes firstReader and firstWriter exist. Process
	 * already closes the same streams when it completes.
	 */
	public void Cleanup() {
		try {
			this.firstReader.close();
			if (this.secondReader != null) {
				this.secondReader.close();
			}

			for (int i = 0; i < numWriters; i++) {
				this.firstWriter[i].close();
				if (this.secondWriter != null) {
					this.secondWriter[i].close();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static final String standaloneVersion = "v1.7";
	
	/**
	 * Prints the help text and exits with status 0 when there are fewer than three arguments, when
	 * -h or --help is given, or when -fq1, -fq2 or the -halo key is missing. Each of -halo, -hs,
	 * -xt and -qxt puts a -halo entry, so one of them is required. The comma-separated -fq1 and
	 * -fq2 lists must be the same length, and each pair gets its own SGTrimmer run.
	 */
	public static void main(String[] args) {
		
		BasicConfigurator.configure();
		objLogger.setLevel(Level.ERROR);
		System.err.println("For Research Use Only. Not for use in diagnostic procedures.\n(c) Example Vendor Ltd. 2017. Version: " + standaloneVersion + ". Please report problems to support@vendor.example.\n");
		
		if(null!=args){
			StringBuffer sb = new StringBuffer();
			for(String arg:args) {
				sb.append(" ").append(arg);
			}
			System.out.println(sb.toString());
		}
		
		if (args == null || args.length < 3 || args[0].equalsIgnoreCase("-h") || args[0].equalsIgnoreCase("--help")) {
			System.err.println("ERROR: Please provide appropiate parameters.");
			showHelpForStandAloneTools();
		}
		
		HashMap<String, String> arguments = parseArgsForStandAloneTools(args);
		String pair1fastq = arguments.get("-fq1");
		String pair2fastq = arguments.get("-fq2");
		if(pair1fastq == null || pair2fastq == null || (arguments.get("-halo")) == null){
			showHelpForStandAloneTools();
		}
		
		String[] splitPair1 = pair1fastq.split(",");
		String[] splitPair2 = pair2fastq.split(",");
		
		// Unequal list lengths stop main before any pair is trimmed.
		if(splitPair1.length != splitPair2.length ) {
			throw new RuntimeException("ERROR: Number of input multi fastq file should be same for Pair end 1 and Pair end 2");
		}
		

		System.out.println("Effective parameters:");
		
		HashMap<String, String> standAloneToolsArguments = parseArgsForStandAloneToolsToDispOnConsole(args);
		for(String key :standAloneToolsArguments.keySet()) {
			System.out.println(key +": "+ standAloneToolsArguments.get(key));
		}
		
		boolean isHalo = Boolean.parseBoolean(arguments.get("-halo"));
		boolean isXT =  Boolean.parseBoolean(arguments.get("-xt"));
		boolean isIllumina = true;
		if(!isIllumina) {
			throw new RuntimeException("ERROR: Standalone trimmer only supported for illumina platforms");
		}
		boolean doAdaptorTrim = true;
		boolean isMolecularBarcodeDesign = false;
		String defaultOutputFilePair1 =null;
		String defaultOutputFilePair2 =null;
		String pair1="";
		String pair2 ="";
		boolean isMultiFastqCase = splitPair1.length >1;
		List<String> generatedCutFastqFiles = new ArrayList<String>();
		for(int j=0; j<splitPair1.length; j++) {
			try {

				AdaptorSequence adapters = null;
				if (isHalo) {
					 adapters = new HaloIlluminaAdaptorSequence();
				} else if(isXT) {
					 adapters = new XTIlluminaAdaptorSequence();
				}else {
					 adapters = new QXTIlluminaAdaptorSequence();
				}

				String mate1Adapt = adapters.getFirstMateAdaptor();
				String mate2Adapt = adapters.getSecondMateAdaptor();
				
				isMolecularBarcodeDesign = Boolean.parseBoolean(arguments.get("-hs"));
				int minAdapterOverlap = Integer.parseInt(arguments.get("-minAdaptorOverlapinBases")); 
				int maskBases = Integer.parseInt(arguments.get("-numMasked"));
				// TrimmerParams receives minFractionRead as a fraction, so 30 becomes 0.3. The
				// -minAdaptorOverlapinBases, -numMasked, -scoreThreshold, -minOverlap and
				// -similarityTh values always come from getDefaultArgs, because
				// parseArgsForStandAloneTools has no case for them.
				TrimmerParams trimParams = new TrimmerParams(0, maskBases,
						Integer.parseInt(arguments.get("-qualityTrimming")),
						Float.parseFloat(arguments.get("-minFractionRead")) / 100.0, minAdapterOverlap, 50);
				trimParams.setOldTrim(false);

				SGTrimmer trim = new SGTrimmer(splitPair1[j], splitPair2[j], trimParams, isIllumina,Float.parseFloat(arguments.get("-scoreThreshold")),
						Integer.parseInt(arguments.get("-minOverlap")),Float.parseFloat(arguments.get("-similarityTh")), doAdaptorTrim,
						isHalo, isMolecularBarcodeDesign,null, null, isXT);
				trim.setIdee_fixe(Boolean.parseBoolean(arguments.get("-IDEE_FIXE")));

				if(arguments.get("-out_loc")!=null) {
					String targetDir = arguments.get("-out_loc");
					if(targetDir.indexOf(",")> -1) {
						System.err.println("-out_loc expect only single output directory.");
						showHelpForStandAloneTools();
						System.exit(1);
					}
				}
				
				// With several input pairs, the first pair fixes one pair of output names, and
				// every later pair writes to the same two files, opened with the default-output
				// flag. With -out_loc, those names are moved into that directory.
				if(isMultiFastqCase) {
					if(j==0) {
						defaultOutputFilePair1 = trim.createCutFastqFileName(splitPair1[j],0);
						defaultOutputFilePair2 = trim.createCutFastqFileName(splitPair2[j],0);
						if(arguments.get("-out_loc")!=null) {
							String targetDir = arguments.get("-out_loc");
							
							// The output file names go into the output directory.
							pair1 = new File(targetDir, new File(defaultOutputFilePair1).getName()).getPath();
							pair2 = new File(targetDir, new File(defaultOutputFilePair2).getName()).getPath();
						}
					}
					
					if(arguments.get("-out_loc")!=null) {
						trim.setDefaultOutputFilePair1(pair1);
						trim.setDefaultOutputFilePair2(pair2);
					}else {
						trim.setDefaultOutputFilePair1(defaultOutputFilePair1);
						trim.setDefaultOutputFilePair2(defaultOutputFilePair2);
					}
				}else {
					if(arguments.get("-out_loc")!=null) {
						// A single input pair with -out_loc uses outputLocation instead, adding a
						// trailing "/" when it is missing, so "/out" becomes "/out/".
						trim.outputLocation =arguments.get("-out_loc").split(",");
						for(int i=0; i<trim.outputLocation.length; i++) {
							if(!trim.outputLocation[i].endsWith("\\") && !trim.outputLocation[i].endsWith("/")) {
								trim.outputLocation[i] += "/";
							}
						}
						
					}
				}
				// PreProcess must succeed before Process; setIdee_fixe was already called above,
				// as InitializePairedEnd requires.
				boolean pre = trim.PreProcess();

				if (pre) {
					try {
						boolean process = trim.Process();
						if (process) {
							List<String> opFq = trim.getTrimmedFileNames();
							for (String s : opFq) {
								generatedCutFastqFiles.add(s);
							}
							if(opFq==null || opFq.isEmpty()) {
								System.out.println("No Trimmed file created.");
							}else {
								// With several input pairs, the first pass prints nothing, since
								// later pairs write to the same files.
								if(isMultiFastqCase == true && j==0) {
									
								}else {
									System.out.println("Trimmed file created:");
									for (String s : opFq) {
										System.out.println("\t"+s);
									}
									
									// When no reads are written for either mate, it prints a hint
									// to retry with -IDEE_FIXE, which makes mate matching use the
									// text before the slash.
									if (0 >= trim.getCounter().numReadsTrimmerOut[0]
											+ trim.getCounter().numReadsTrimmerOut[1]) {
										System.out.println("Empty output files, try -IDEE_FIXE");
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					System.out.println();
					System.out.println("Trimming failed. Please check input files.");
					// A failed PreProcess deletes every output file collected from the earlier
					// successful pairs of this run.
					for (String cutFastqFile : generatedCutFastqFiles) {
						File file = new File(cutFastqFile);
						if(file.exists()) {
							file.delete();
						}						
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirrors parseArgsForStandAloneTools for printing, but starts from the smaller default map
	 * and stores qualityTrimming and minFractionRead without range checks. An option with no case
	 * exits with status 1 unless the map already holds an empty value for its lower-cased form.
	 */
	private static HashMap<String, String> parseArgsForStandAloneToolsToDispOnConsole(String[] args) {
		
		HashMap<String, String> map = getDefaultArgsForStandAloneTools();
		// Each value option takes the next argument through args[++i], so a value option given
		// last throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < args.length; i++) {
			switch (args[i].toLowerCase()) {
			case "-fq1":
				map.put("-fq1", stripLeadingAndTrailingQuotes(args[++i]));
				break;
			case "-fq2":
				map.put("-fq2", stripLeadingAndTrailingQuotes(args[++i]));
				break;
			case "-halo":
				map.put("-halo", "true");
				map.put("-xt", "false");
				map.put("-qxt", "false");
				break;
			case "-xt":
				map.put("-xt", "true");
				map.put("-halo", "false");
				map.put("-hs", "false");
				break;
			case "-hs":
				map.put("-hs", "true");
				map.put("-halo", "true");
				map.put("-xt", "false");
				map.put("-qxt", "false");
				break;
			case "-qxt":
				map.put("-qxt", "true");
				map.put("-halo", "false");
				map.put("-hs", "false");
				break;
			case "-qualitytrimming":
				map.put("-qualityTrimming", args[++i]);
				break;
			case "-minfractionread":
				map.put("-minFractionRead", args[++i]);
				break;
			case "-idee_fixe":
				map.put("-IDEE_FIXE", "true");
				break;
			case "-out_loc":
				map.put("-out_loc", stripLeadingAndTrailingQuotes(args[++i]));
				break;
			
			default:
				String value = map.get(args[i].toLowerCase());
				if (value != null && value.isEmpty()) {
					break;
				}
				System.err.println("WARNING: unknown command line option: " + args[i]);
				System.exit(1);

			}

		}
		return map;
	}
	
	/**
	 * Prints the longer option list, including the tunables parseArgs accepts, and exits with
	 * status 0.
	 */
	private static void showHelp(){
		System.out.println("Mandatory Parameters:");
		System.out.println("-fq1 filename\tRead1 FASTQ file (Multiple files can be provided comma separated)");
		System.out.println("-fq2 filename\tRead2 FASTQ file (Multiple files can be provided comma separated)");
		
		System.out.println("");
		System.out.println("At least one of these switch is mandatory:");
		System.out.println("-halo\tfor a Haloplex sample");
		System.out.println("-hs \tfor a Haloplex HS sample");
		System.out.println("-xt \tfor a SureSelect XT sample");
		System.out.println("-qxt\tfor a SureSelect QXT sample");
		
		System.out.println("");
		
		System.out.println("Other optional parameters:");
		System.out.println("-minAdaptorOverlapinBases");
		System.out.println("-fracRead");
		System.out.println("-similarityTh");
		System.out.println("-scoreThreshold");
		System.out.println("-minOverlap");
		System.out.println("-qualityTrimming\tQUALITY THRESHOLD FOR TRIMMING");
		System.out.println("-minFractionRead");
		
		System.out.println("-IDEE_FIXE\t(to fix old style IDs in pairs read_id/1 read_id/2)");	
		System.out.println("-out_loc\tcomma seperated list of directories for output files.");
		System.out.println("-SPLIT_PARTS");
		System.exit(0);
	}
	
	/**
	 * Exits with status 0 after printing, so nothing after a call to it runs.
	 */
	private static void showHelpForStandAloneTools(){
		System.out.println("Mandatory Parameters:");
		System.out.println("-fq1 filename\t\tPair1 FASTQ file (Multiple files can be provided coma separated)");
		System.out.println("-fq2 filename\t\tPair1 FASTQ file (Multiple files can be provided coma separated)");
		
		System.out.println("");
		System.out.println("At least one of these switch is mandatory:");
		System.out.println("-halo\tIf its Haloplex sample");
		System.out.println("-hs\tIf its Haloplex HS sample");
		System.out.println("-xt\tIf its SureSelect XT");
		System.out.println("-qxt\tIf its SureSelect QXT");
		
		System.out.println("");
		System.out.println("Other optional parameters:");
		System.out.println("-qualityTrimming\tQuality Threshold for Trimming (Min: 0 and Max: 50 ). Default value is 5");
		System.out.println("-minFractionRead        Permitted range for read lengths as a fraction of the original read length. (Min: 0 and Max: 100). Default is 30.");
		System.out.println("-IDEE_FIXE\t        To fix old style IDs in pairs read_id/1 read_id/2");
		System.out.println("-out_loc\t        Directory path for output files.");
		System.exit(0);
	}
	
	/**
	 * Case-insensitive option parser for main. -qualityTrimming must be an integer from 0 to 50
	 * and -minFractionRead one from 0 to 100; otherwise the help is shown. Each of -halo, -hs, -xt
	 * and -qxt overrides the flags set by the one before it, so "-xt -hs" ends with -hs and -halo
	 * true and -xt false.
	 */
	private static HashMap<String, String> parseArgsForStandAloneTools(String[] args) {

		// Starting from getDefaultArgs supplies the tunables that main parses but this method
		// never sets.
		HashMap<String, String> map = getDefaultArgs();
		for (int i = 0; i < args.length; i++) {
			switch (args[i].toLowerCase()) {
			case "-fq1":
				map.put("-fq1", stripLeadingAndTrailingQuotes(args[++i]));
				break;
			case "-fq2":
				map.put("-fq2", stripLeadingAndTrailingQuotes(args[++i]));
				break;
			case "-halo":
				map.put("-halo", "true");
				map.put("-xt", "false");
				map.put("-qxt", "false");
				break;
			case "-xt":
				map.put("-xt", "true");
				map.put("-halo", "false");
				map.put("-hs", "false");
				break;
			case "-hs":
				map.put("-hs", "true");
				map.put("-halo", "true");
				map.put("-xt", "false");
				map.put("-qxt", "false");
				break;
			case "-qxt":
				map.put("-qxt", "true");
				map.put("-halo", "false");
				map.put("-hs", "false");
				break;
			case "-qualitytrimming":
				try {
					int qualityTrimValue = Integer.parseInt(args[++i]);
					if(qualityTrimValue >= 0 && qualityTrimValue <= 50) {
						map.put("-qualityTrimming", String.valueOf(qualityTrimValue));
					} else {
						System.err.println("ERROR: Please provide appropiate value for qualityTrimming.");
						showHelpForStandAloneTools();
						System.exit(1);
					}
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
					System.err.println("-qualityTrimming requires integer value.");
					showHelpForStandAloneTools();
					System.exit(1);
				}
				break;
			case "-minfractionread":
				try {
					int minFractionRead = Integer.parseInt(args[++i]);
					if(minFractionRead >= 0 && minFractionRead <= 100) {
						map.put("-minFractionRead", String.valueOf(minFractionRead));
					} else {
						System.err.println("ERROR: Please provide appropiate value for minFractionRead.");
						showHelpForStandAloneTools();
						System.exit(1);
					}
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
					System.err.println("-minFractionRead requires integer value.");
					showHelpForStandAloneTools();
					System.exit(1);
				}
				break;
			case "-idee_fixe":
				map.put("-IDEE_FIXE", "true");
				break;
			case "-out_loc":
				map.put("-out_loc", stripLeadingAndTrailingQuotes(args[++i]));
				break;
			
			default:
				String value = map.get(args[i].toLowerCase());
				if (value != null && value.isEmpty()) {
					break;
				}
				System.err.println("WARNING: unknown command line option: " + args[i]);
				showHelpForStandAloneTools();
				System.exit(1);

			}

		}
		return map;
	}

/**
 * A fuller parser that matches showHelp. It also takes the overlap, masking, fraction, similarity,
 * score and -SPLIT_PARTS values as raw strings, accepts two spellings of the adaptor overlap
 * option, and exits with status 1 on anything else.
 */
private static HashMap<String, String> parseArgs(String[] args){
	
	HashMap<String,String> map = getDefaultArgs();
	for(int i=0;i<args.length;i++){
		switch(args[i].toLowerCase()){
		case "-fq1":
			
			map.put("-fq1",stripLeadingAndTrailingQuotes(args[++i]));
			break;
		case "-fq2":
			
			map.put("-fq2",stripLeadingAndTrailingQuotes(args[++i]));
			break;
		case "-halo":
			
			map.put("-halo", "true");
			map.put("-xt", "false");
			map.put("-qxt", "false");
			break;
		case "-xt":
			
			map.put("-xt","true");
			map.put("-halo", "false");
			map.put("-hs", "false");
			break;
		case "-hs":
			map.put("-hs", "true");
			map.put("-halo", "true");
			map.put("-xt","false");
			map.put("-qxt", "false");
			break;
		case "-qxt":
			
			map.put("-qxt", "true");
			map.put("-halo", "false");
			map.put("-hs", "false");
			break;
		case "-minadaptoroverlapinbases":
			
			map.put("-minAdaptorOverlapinBases", args[++i]);
			break;
		case "-minadaptoroverlapingbases":
			
			map.put("-minAdaptorOverlapinBases", args[++i]);
			break;
		case "-nummasked":
			
			map.put("-numMasked", args[++i]);
			break;
		case "-fracread":
			
			map.put("-fracRead",args[++i]);
			break;
		case "-similarityth":
			
			map.put("-similarityTh", args[++i]);
			break;
		case "-scorethreshold":
			
			map.put("-scoreThreshold", args[++i]);
			break;
		case "-minoverlap":
			
			map.put("-minOverlap", args[++i]);
		break;
		case "-idee_fixe":
			
			map.put("-IDEE_FIXE", "true");
			break;
		case "-out_loc":
			
			map.put("-out_loc", stripLeadingAndTrailingQuotes(args[++i]));
			break;
		case "-split_parts":
			
			map.put("-SPLIT_PARTS", args[++i]);
			break;
			
		default:
			System.err.println("WARNING: unknown command line option: "+args[i]);
			System.exit(1);
			
		}	
	}
	return map;
}

/**
 * -fracRead is a fraction, while -minFractionRead is a percentage that main divides by 100.
 */
private static HashMap<String, String> getDefaultArgs() {
	
	HashMap<String,String> map = new HashMap<String,String>();
	
	map.put("-minAdaptorOverlapinBases","1");
	map.put("-numMasked","5");
	map.put("-fracRead","0.3");
	map.put("-similarityTh","0.8");
	map.put("-scoreThreshold","0.5");
	map.put("-minOverlap","5");
	map.put("-qualityTrimming","5");
	map.put("-minFractionRead","30");
	map.put("-IDEE_FIXE","false");
	

	return map;
}

/**
 * Holds only the three options shown on the console, so the display parser lists these plus
 * whatever the user passed.
 */
private static HashMap<String, String> getDefaultArgsForStandAloneTools() {
	
	HashMap<String,String> map = new HashMap<String,String>();
	
	map.put("-qualityTrimming","5");
	map.put("-minFractionRead","30");
	map.put("-IDEE_FIXE","false");
	

	return map;
}


/**
 * A value wrapped in one pair of quotes with none inside is unwrapped. A comma-separated value is
 * split, each part is made absolute and run through this method again, and the parts are joined
 * with a trailing comma, which String.split later ignores. Any other relative value is resolved
 * against the working directory, so "in.fq" in /w becomes "/w/in.fq" and "a.fq,b.fq" becomes
 * "/w/a.fq,/w/b.fq,".
 */
private static String stripLeadingAndTrailingQuotes(String str) {
	
	int length = str.length();
	
	if (length > 1 && str.startsWith("\"") && str.endsWith("\"") && str.substring(1, length - 1).indexOf('"') == -1) {
		str = str.substring(1, length - 1);
	} else {
		String[] split = str.split(",");
		if (split.length > 1) {
			StringBuilder newStr = new StringBuilder();
			for (int i = 0; i < split.length; i++) {
				Path p = Paths.get(split[i]);
				if (!p.isAbsolute()) {
					split[i] = new File(split[i]).getAbsolutePath();
				}
				newStr.append(stripLeadingAndTrailingQuotes(split[i]) + ",");
			}
			return newStr.toString();
		}
	}

	Path p = Paths.get(str);
	
	if (!p.isAbsolute()) {
		return new File(str).getAbsolutePath();
	}

	return str;

	}
 

	/**
	 * Null until PreProcess creates the counter.
	 */
	public synchronized Counter getCounter() {

		return counter;
	}
	/**
	 * When rGMap holds both SAMPLE_ID and sampleName, returns SAMPLE_ID without its first
	 * sampleName-length characters, so "S12_run3" and "S12" give "_run3". Otherwise it returns the
	 * current time in milliseconds, so two calls may give different stamps. A SAMPLE_ID shorter
	 * than sampleName makes substring throw.
	 */
	private String getTimeStamp(){
		String sampleID = null;
		String sampleName = null;
		if(rGMap != null){
			sampleID = rGMap.get("SAMPLE_ID");
			sampleName = rGMap.get("sampleName");
		}
		return (sampleID != null && sampleName != null)?sampleID.substring(sampleName.length()):new Date().getTime() +"";
		}

	/**
	 * Changes the output names only if called before PreProcess builds them.
	 */
	public void setRGInfo(Map<String, String> rGMap) {

		this.rGMap = rGMap;
	}

	/**
	 * When outputLocation is null, getOutputFileName uses these names as given, without a
	 * timestamp or index, adding only a missing .fastq.gz.
	 */
	public String getDefaultOutputFilePair1() {
		return defaultOutputFilePair1;
	}

	public void setDefaultOutputFilePair1(String defaultOutputFilePair1) {
		this.defaultOutputFilePair1 = defaultOutputFilePair1;
	}

	public String getDefaultOutputFilePair2() {
		return defaultOutputFilePair2;
	}

	public void setDefaultOutputFilePair2(String defaultOutputFilePair2) {
		this.defaultOutputFilePair2 = defaultOutputFilePair2;
	}
	
	

}
