package org.jalvolin.Dicom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

/**
 * Test helpers: small DICOM files made with dcmtk's dump2dcm and dcmmkdir, and the standard
 * output of a program's main.
 */
public class TestFiles {

	public interface Main {
		void run() throws Exception;
	}

	/** Runs a main and returns what it printed. */
	public static String output(Main main) throws Exception {
		return output(main, "");
	}

	/** Runs a main, then waits up to 20 s for its threads to print text, and returns the output. */
	public static String output(Main main, String until) throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			main.run();
			for (int i = 0; i < 200 && !bytes.toString().contains(until); i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(saved);
		}
		return bytes.toString();
	}

	public static void exec(File dir, String... command) throws Exception {
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String text = new String(process.getInputStream().readAllBytes());
		if (process.waitFor() != 0) {
			throw new IOException(String.join(" ", command) + ": " + text);
		}
	}

	/** Patient, study and series lines shared by the test files. */
	static String header(String sopClass, String instance, String patient, String study, String series) {
		return "(0008,0016) UI [" + sopClass + "]\n(0008,0018) UI [" + instance + "]\n"
				+ "(0008,0020) DA [20100101]\n(0008,0030) TM [120000]\n(0008,0050) SH [A1]\n"
				+ "(0008,0060) CS [OT]\n(0010,0010) PN [Test^Patient]\n(0010,0020) LO [" + patient + "]\n"
				+ "(0020,000d) UI [" + study + "]\n(0020,000e) UI [" + series + "]\n"
				+ "(0020,0010) SH [S1]\n(0020,0011) IS [1]\n(0020,0013) IS [1]\n";
	}

	/** Writes a DICOM file from dcmdump text. */
	public static File dicom(File dir, String name, String dump) throws Exception {
		File text = new File(dir, name + ".txt");
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.writeString(text.toPath(), dump);
		exec(dir, "dump2dcm", "-g", text.getPath(), file.getPath());
		text.delete();
		return file;
	}

	/** A 4 by 4, 12-bit CT with rescale and window values; stored values 0 to 4095. */
	public static File ct(File dir, String name, String instance, String patient, String study, String series) throws Exception {
		return image(dir, name, "1.2.840.10008.5.1.4.1.1.2", instance, patient, study, series);
	}

	/** The same pixels and values under another storage SOP class. */
	public static File image(File dir, String name, String sopClass, String instance, String patient, String study,
			String series) throws Exception {
		return dicom(dir, name, header(sopClass, instance, patient, study, series)
				+ "(0028,0002) US 1\n(0028,0004) CS [MONOCHROME2]\n(0028,0010) US 4\n(0028,0011) US 4\n"
				+ "(0028,0100) US 16\n(0028,0101) US 12\n(0028,0102) US 11\n(0028,0103) US 0\n"
				+ "(0028,1050) DS [1024]\n(0028,1051) DS [2048]\n(0028,1052) DS [-1024]\n(0028,1053) DS [1]\n"
				+ "(7fe0,0010) OW 0000\\0100\\0200\\0300\\0400\\0500\\0600\\0700\\0800\\0900\\0a00\\0b00\\0c00\\0d00\\0e00\\0fff\n");
	}

	/** CT, a three-frame 16-bit secondary capture and an 8-bit one under IMAGES, with a DICOMDIR. */
	public static File dicomdir(File dir) throws Exception {
		ct(dir, "IMAGES/CT1", "1.2.3.4.1", "PID1", "1.2.3.4", "1.2.3.4.0");
		String multi = header("1.2.840.10008.5.1.4.1.1.7.3", "1.2.3.4.2", "PID1", "1.2.3.4", "1.2.3.4.0")
				+ "(0028,0002) US 1\n(0028,0004) CS [MONOCHROME2]\n(0028,0008) IS [3]\n(0028,0010) US 2\n(0028,0011) US 2\n"
				+ "(0028,0100) US 16\n(0028,0101) US 16\n(0028,0102) US 15\n(0028,0103) US 0\n"
				+ "(7fe0,0010) OW 0000\\1000\\2000\\3000\\4000\\5000\\6000\\7000\\8000\\9000\\a000\\b000\n";
		dicom(dir, "IMAGES/MF1", multi);
		String bytes = header("1.2.840.10008.5.1.4.1.1.7", "1.2.3.4.3", "PID1", "1.2.3.4", "1.2.3.4.0")
				+ "(0028,0002) US 1\n(0028,0004) CS [MONOCHROME2]\n(0028,0010) US 2\n(0028,0011) US 2\n"
				+ "(0028,0100) US 8\n(0028,0101) US 8\n(0028,0102) US 7\n(0028,0103) US 0\n"
				+ "(7fe0,0010) OB 00\\40\\80\\ff\n";
		dicom(dir, "IMAGES/SC1", bytes);
		exec(dir, "dcmmkdir", "+r", "-Pgp", "+I", "IMAGES");
		return new File(dir, "DICOMDIR");
	}
}
