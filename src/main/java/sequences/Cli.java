/*
 * Reads command-line options and passes them to RemoveShortSeq.run, which filters FASTA or FASTQ
 * records by a minimum length. A help request anywhere in the arguments prints usage and exits
 * before any parsing. Flag options set local booleans. Every other dash option stores the argument
 * after it in the static param map, which is read once when run is called. Failures from run are
 * turned into short console messages.
 */
package sequences;

import java.io.IOException;
import java.util.HashMap;

public class Cli {

	/**
	 * Keys are option names with the dash removed and upper-cased, so a repeated option keeps only
	 * its last value.
	 */
	private static final HashMap<String, String> param = new HashMap<>();

	// Use these to get the name of the arguments
	private static final String INPUT_KEY = "I";
	private static final String OUTPUT_KEY = "O";
	private static final String MIN_LENGTH_KEY = "LENGTH";
	private static final String REMOVE_N_KEY = "N";
	private static final String FQ_KEY = "FQ";
	private static final String FQ_OUT_KEY = "FQO";
	private static final String UNIQUE_KEY = "U";
	private static final String BREAK_KEY = "BREAK";

	public static void main(String[] args) {

		if (args == null || args.length == 0) {
			System.out.println("No arguments given!");
			showHint();
			System.exit(0);
		}

		// Check for -h or -? pattern
		for (String s : args) {
			// This is scanned over all arguments first, so "-i a.fa -h" shows help without running
			// anything.
			if (s.equals("?") || s.equals("-?") || s.equals("-h") || s.equals("-H")) {
				showHint();
				System.exit(0);
			}
		}

		boolean removeN = false;
		boolean fq = false;
		boolean fqOut = false;
		boolean unique = false;
		boolean breakLines = false;

		for (int i = 0; i < args.length; i++) {

			String arg = args[i];

			try {
				// An argument without a dash is skipped unless the option before it consumed it as
				// its value.
				if (arg.startsWith("-")) {
					// Upper-casing makes options case-insensitive; for example "-fqO" becomes
					// "FQO" and "-length" becomes "LENGTH".
					arg = arg.substring(1).toUpperCase();

					if (REMOVE_N_KEY.equals(arg)) {
						removeN = true;
					} else if (FQ_KEY.equals(arg)) {
						fq = true;
					} else if (FQ_OUT_KEY.equals(arg)) {
						fqOut = true;
					} else if (UNIQUE_KEY.equals(arg)) {
						unique = true;
					} else if (BREAK_KEY.equals(arg)) {
						breakLines = true;
					} else {
						// Pre-incrementing i consumes the value so the loop does not parse it as
						// an option. An unknown option such as "-x" also swallows the next
						// argument.
						param.put(arg, args[++i]);
						System.out.println(arg  + ", " +  args[i]);
					}

				}
			} catch (ArrayIndexOutOfBoundsException aioobEx) {
				// Here ++i has run past the end, so --i points back at the option that lacked its
				// value.
				throw new IllegalArgumentException("Argument '" + args[--i] + "' needs a parameter");
			}

		}

		System.out.println();

		try {

			// Filter sequences by minimal length
			RemoveShortSeq convert = new RemoveShortSeq();
			// A missing input or output option reaches run as null and surfaces as the
			// NullPointerException below; a missing length surfaces as the NumberFormatException.
			convert.run(param.get(INPUT_KEY), param.get(OUTPUT_KEY), param.get(MIN_LENGTH_KEY), fq, fqOut, removeN,unique,breakLines);

		} catch (NullPointerException ex) {

			System.out.println("Parameter is missing!!!");
			// Usage is shown only for a missing parameter, not for a bad length or a file error.
			showHint();

		} catch (NumberFormatException ex) {

			System.out.println("length parameter is not an integer!!!");

		} catch (IOException ex) {

			System.out.println("ERROR: Input or output file not readable!!!");

		}

	}

	/**
	 * Show some help on how to use this program.
	 */
	private static void showHint() {

		StringBuffer hint = new StringBuffer();
		hint.append("\nRemoveShortSeq by Alex Sample 2014, Example Institute\n\n");
		hint.append("Usage:          RemoveShortSeq <options...>\n\n");
		hint.append("Options:\n");
		hint.append("-? or -h        For this page.\n");
		hint.append("-i              Fasta/Fastq input file (Make sure that header is unique)\n");
		hint.append("-o              Fasta/Fastq output file\n");
		hint.append("-fq             input file is in FASTQ format\n");
		hint.append("-fqO            output file in FASTQ format\n");
		hint.append("-length         minimal sequence length to pass filter\n");
		hint.append("-n              remove N at beginning and end of sequences\n");
		hint.append("-u              add unique sequence header\n");
		hint.append("-break          break seq lines\n");
		System.out.println(hint.toString());

	}
}
