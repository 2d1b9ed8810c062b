/*
 * These tests run the sequence-filtering command line end to end. Each test writes FASTA or FASTQ
 * text to a temporary file and runs the command with a minimum length. It then reads the output
 * file back line by line and checks the printed summary. Runs that end the JVM go to a child Java
 * process on the same class path; the others call main directly with System.out swapped for a
 * buffer.
 */
package sequences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each job through Cli.main as a user starts it. Cli keeps its options in a static map, so
 * every call passes -i, -o and -length.
 */
public class CliTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so output files never carry
	 * over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String write(String text) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	private String out() {
		// The output name is fixed, so a second run in one test overwrites it and outLines sees
		// only the latest result.
		return new File(folder.getRoot(), "out").getPath();
	}

	private List<String> outLines() throws IOException {
		return Files.readAllLines(Paths.get(out()));
	}

	/** Runs Cli.main in this JVM and returns what it printed. */
	private String run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on so printed lines reach the buffer without an explicit flush.
		System.setOut(new PrintStream(buffer, true));
		try {
			Cli.main(args);
		} finally {
			// Restoring in finally keeps System.out intact when main throws, as errorPaths expects
			// it to.
			System.setOut(old);
		}
		return buffer.toString();
	}

	/** Runs Cli in a child JVM, for the paths that call System.exit, and returns its output. */
	private String runChild(String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "sequences.Cli"));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout lets the assertions see messages written to either stream.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor so the child cannot block on a full pipe.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Usage and missing-parameter paths are expected to exit with status zero.
		assertEquals(0, process.waitFor());
		return output;
	}

	@Test
	public void fastaDropsShortRecordsAndSkipsBlankLines() throws IOException {
		String in = write(">a\nACGTACGT\n\n>b\nACG\n\n>c\nACGT\n\nACGT\n");
		String printed = run("-i", in, "-o", out(), "-length", "5");
		// Record b has 3 bases, under 5, so it is dropped. Record c's two 4-base lines total 8, so
		// its length counts across lines, and both lines are kept.
		assertEquals(Arrays.asList(">a", "ACGTACGT", ">c", "ACGT", "ACGT"), outLines());
		assertTrue(printed, printed.contains("Nb sequences removed: 1("));
	}

	@Test
	public void fastqInFastaOutReadsQualityLineStartingWithAt() throws IOException {
		// The quality line begins with '@' but is still read as quality, not as a header; r2 has 2
		// bases, under 4.
		String in = write("@r1\nACGTAC\n+\n@IIIII\n@r2\nAC\n+\nII\n");
		String printed = run("-i", in, "-o", out(), "-length", "4", "-fq");
		assertEquals(Arrays.asList(">r1", "ACGTAC"), outLines());
		assertTrue(printed, printed.contains("Nb sequences removed: 1("));
	}

	@Test
	public void fastqInAndOutWithFlagInAnotherCase() throws IOException {
		String in = write("@r1\nACGT\n+\nIIII\n@r2\nACGTA\n+\nJJJJJ\n");
		// Upper-case -FQO still selects FASTQ output.
		run("-i", in, "-o", out(), "-length", "1", "-fq", "-FQO");
		assertEquals(Arrays.asList("@r1", "ACGT", "+", "IIII", "@r2", "ACGTA", "+", "JJJJJ"), outLines());
	}

	@Test
	public void removeNTrimsBothEndsBeforeLengthTest() throws IOException {
		String in = write(">a\nnNACGTn\n>b\nNNNACGNNN\n");
		String printed = run("-i", in, "-o", out(), "-length", "4", "-n");
		// nNACGTn trims to ACGT (4, kept); NNNACGNNN trims to ACG (3, removed).
		assertEquals(Arrays.asList(">a", "ACGT"), outLines());
		assertTrue(printed, printed.contains("Nb sequences removed: 1("));

		// FASTQ output keeps the quality string as long as the trimmed sequence.
		run("-i", write("@r\nNACGTn\n+\nABCDEF\n"), "-o", out(), "-length", "1", "-fq", "-fqO", "-n");
		// One N trimmed at each end drops A and F from the quality string ABCDEF.
		assertEquals(Arrays.asList("@r", "ACGT", "+", "BCDE"), outLines());
	}

	@Test
	public void uniqueNumbersHeadersAndCutsAtBar() throws IOException {
		String in = write(">x|first\nACGT\n>y|second\nACGT\n");
		run("-i", in, "-o", out(), "-length", "1", "-u");
		// Numbering starts at 1, and each header is cut before its first '|'.
		assertEquals(Arrays.asList(">1_x", "ACGT", ">2_y", "ACGT"), outLines());
	}

	@Test
	public void breakRewrapsSequenceIntoLinesOf80() throws IOException {
		String half = "ACGTACGTAC".repeat(5);
		String in = write(">a\n" + half + "\n" + half + "\n");
		run("-i", in, "-o", out(), "-length", "1", "-break");
		String whole = half + half;
		// Two 50-base lines join into 100 bases, rewrapped as 80 then 20.
		assertEquals(Arrays.asList(">a", whole.substring(0, 80), whole.substring(80)), outLines());
	}

	@Test
	public void helpAndNoArgumentsPrintUsage() throws Exception {
		assertTrue(runChild("-h").contains("Usage:          RemoveShortSeq <options...>"));
		String none = runChild();
		assertTrue(none, none.contains("No arguments given!") && none.contains("Usage:"));
	}

	@Test
	public void errorPaths() throws Exception {
		String in = write(">a\nACGT\n");

		// Cli's options outlive a call, so the missing -i is checked in a fresh JVM.
		String missing = runChild("-o", out(), "-length", "1");
		assertTrue(missing, missing.contains("Parameter is missing!!!"));

		String badLength = run("-i", in, "-o", out(), "-length", "ten");
		assertTrue(badLength, badLength.contains("length parameter is not an integer!!!"));
		// A non-integer length leaves no output file behind.
		assertFalse(new File(out()).exists());

		String unreadable = run("-i", new File(folder.getRoot(), "none.fasta").getPath(), "-o", out(), "-length", "1");
		assertTrue(unreadable, unreadable.contains("ERROR: Input or output file not readable!!!"));

		try {
			run("-o", out(), "-length", "1", "-i");
			fail("an option with no value must be refused");
		} catch (IllegalArgumentException ex) {
			// The error names the option that lacks a value.
			assertTrue(ex.getMessage(), ex.getMessage().contains("'-i'"));
		}
	}
}
