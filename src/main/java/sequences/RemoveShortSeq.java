package sequences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Scanner;

public class RemoveShortSeq {

	private static final String NEWLINE = System.getProperties().getProperty("line.separator");
	private long seqLength;

	/**
	 * Copy all sequences of at least the given length from the input to the output file.
	 * @throws IOException if the input or output file cannot be accessed
	 */
	public void run(String input, String output, String length, boolean fq, boolean fqOut, boolean removeN, boolean unique, boolean breakLines) throws IOException  {

		File file = new File(input);
		File outFile = new File(output);
		
		// Parsed before any file is opened, so a bad length fails without creating the output
		// file.
		int minSeqLength = Integer.parseInt(length);
		
		FileReader fr = new FileReader(file);
		BufferedReader br = new BufferedReader(fr, 1000000);
		Scanner inputScanner = new Scanner(br);

	    FileWriter fw = new FileWriter(outFile);
	    BufferedWriter bw = new BufferedWriter(fw);
	    PrintWriter outfile = new PrintWriter(bw);
		
		// An empty input file has no first line and reports no records.
		String line = inputScanner.hasNextLine() ? inputScanner.nextLine().trim() : ""; // first line

		seqLength = 0;

		int seqCount = 0;
		int seqRemovedCount = 0;
		
		while (inputScanner.hasNext()) {

			// Skips blank lines so the record test below sees the next non-empty line.
			while (line.equals("") && inputScanner.hasNext()) {
				line = inputScanner.nextLine().trim();
			}

			// run fastq option
			if (fq) {

				if (line.startsWith("@")) {

					// get sequence header
					String header;
					seqCount++;
					if(unique) {
						header = seqCount + "_" + line.substring(1);
						if (header.contains("|")) {
							header = header.substring(0, header.indexOf("|"));
						}	
					} else {
						header = line.substring(1);
					}
					
					StringBuilder fastaSeq = new StringBuilder();
					StringBuilder qualitySeq = new StringBuilder();
					boolean quality = false;
					// Quality lines are read until their total length reaches the sequence length,
					// since a quality line may itself start with '@' or '+'.
					long qualityLength = 0;

					// get sequence
					while (inputScanner.hasNext()) {

						// get line
						line = inputScanner.nextLine().trim();

						while (line.equals("") && inputScanner.hasNext()) {
							line = inputScanner.nextLine().trim();
						}
						
						if (!quality) {
							if (line.startsWith("+")) {
								quality = true;
							} else {
								fastaSeq.append(line + NEWLINE);
								seqLength += line.length();
							}

						} else {
							
							// The line that triggers the break is kept in line and becomes the
							// next header tested by the outer loop.
							if (qualityLength >= seqLength) { // end of entry
								break;
							}
							
							qualityLength += line.length();
							qualitySeq.append(line + NEWLINE);
						}
					}

					// reset quality
					quality = false;

					if (removeN) {
						String untrimmed = fastaSeq.toString().replace(NEWLINE, "");
						// removeNs recomputes seqLength, so the length check below uses the
						// trimmed length.
						fastaSeq = removeNs(fastaSeq);
						// The quality string loses the same characters as the sequence.
						String qualityLine = qualitySeq.toString().replace(NEWLINE, "");
						int start = Math.min(untrimmed.indexOf(fastaSeq.toString().replace(NEWLINE, "")), qualityLine.length());
						qualitySeq = breakLines(qualityLine.substring(start, Math.min(start + (int) seqLength, qualityLine.length())));
					}

					// check for length 
					if (seqLength >= minSeqLength) {

						// write fastq
						if (fqOut) {

							outfile.println("@" + header);
							outfile.println(fastaSeq.toString().trim());
							outfile.println("+");
							outfile.println(qualitySeq.toString().trim());
		

						} else {	// write fasta

							outfile.println(">" + header);
							
							if (breakLines) {
								// Line breaks are removed first so breakLines can rewrap the whole
								// sequence into lines of 80.
								outfile.println(breakLines(fastaSeq.toString().trim().replaceAll(NEWLINE, "")));
							} else {
								outfile.println(fastaSeq.toString().trim());
							}
						}

					} else {
						seqRemovedCount++;
					}

					// seqLength is a field shared with removeNs, so it must be reset before the
					// next record.
					seqLength = 0;

				} else {
					line = inputScanner.nextLine().trim();
				}

			} else {
				
				// run fasta option
				if (line.startsWith(">")) {

					String fastaHeader;
					seqCount++;
					
					if(unique) {
						fastaHeader = ">" + seqCount + "_" + line.substring(1);
						if (fastaHeader.contains("|")) {
							fastaHeader = fastaHeader.substring(0, fastaHeader.indexOf("|"));
						}
					} else {
						fastaHeader = line;
					}
					

					StringBuilder fastaSeq = new StringBuilder();

					// get sequence
					while (inputScanner.hasNext()) {

						line = inputScanner.nextLine().trim();

						while (line.equals("") && inputScanner.hasNext()) {
							line = inputScanner.nextLine().trim();
						}

						// The next header ends this record and is left in line for the outer loop.
						if (line.startsWith(">")) {
							break;
						}

						fastaSeq.append(line + NEWLINE);
						seqLength += line.length();
					}



					if (removeN) {
						fastaSeq = removeNs(fastaSeq);
					}

					// check for length 
					if (seqLength >= minSeqLength) {

				        
						outfile.println(fastaHeader);
						
						if (breakLines) {
							outfile.println(breakLines(fastaSeq.toString().trim().replaceAll(NEWLINE, "")));
						} else {
							outfile.println(fastaSeq.toString().trim());
						}


					} else {
						seqRemovedCount++;
					}

					seqLength = 0;


				} else {
					line = inputScanner.nextLine().trim();
				}
			}


		}

		inputScanner.close();
		outfile.close();
		
		DecimalFormat df = new DecimalFormat("#,###,##0.000"); 
		// With no records seqCount is zero and the percentage is 0/0, which formats as NaN.
		System.out.println("Nb sequences removed: " + seqRemovedCount + "(" + df.format(( (double) seqRemovedCount / seqCount ) * 100) + "%)");


	}

	/**
	 * Remove Ns at the beginning and the end of a sequence.
	 * @param sequence the sequence, possibly spread over several lines
	 * @return the trimmed sequence, broken into lines of 80 chars
	 */
	public StringBuilder removeNs(StringBuilder sequence) {

		// get rid of new lines in sequence
		sequence = new StringBuilder(sequence.toString().replace(NEWLINE, ""));

		// get rid of Ns at the beginning
		while (sequence.length() > 0 && (sequence.charAt(0) == 'N' || sequence.charAt(0) == 'n')) {
			// Leading and trailing N are removed in either case; e.g. "NNACGTn" becomes "ACGT" and
			// seqLength becomes 4.
			sequence = sequence.deleteCharAt(0);
		}

		// get rid of Ns at the end
		while (sequence.length() > 0 && (sequence.charAt(sequence.length() - 1) == 'N' || sequence.charAt(sequence.length() - 1) == 'n')) {
			sequence = sequence.deleteCharAt(sequence.length() -1);
		}

		// reset sequence length
		seqLength = sequence.length();

		// reset seq lines
		sequence = breakLines(sequence.toString());

		return sequence;
	}
	
	
	/**
	 * Break fasta seq lines into 80 char.
	 * @param seq, a String
	 * @return the broken sequence as a StringBuilder
	 */
	public StringBuilder breakLines(String seq) {

		StringBuilder newSeq = new StringBuilder();
		int i = 0;
		
		// reset seq lines
		while (seq.length() > i + 80) {
			newSeq.append(seq.substring(i, i + 80) + NEWLINE);
			i += 80;
		}
		newSeq.append(seq.substring(i));
		
		return newSeq;
	}

}
