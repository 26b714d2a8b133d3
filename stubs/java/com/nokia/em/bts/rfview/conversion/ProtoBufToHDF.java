/* Plain stand-in for the RF scan converter of the outside numeric runtime: instead of an HDF5
 * file it writes a text file that holds the metadata it is given, one "name: value" line each,
 * followed by the capture file's bytes. */
package com.nokia.em.bts.rfview.conversion;

import com.mathworks.toolbox.javabuilder.MWException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ProtoBufToHDF
{
	private static final String[] NAMES = { "hdf", "capture", "btsName", "btsSCName", "cell", "cellTxRxUsage",
			"antennaName", "antennaId", "dateOfCapture", "timeOfCapture", "radioUnitName", "radioSerialNumber",
			"radioUnitNumber" };

	/** input: output file, capture file, then the metadata in the order of NAMES. */
	public Object[] create_hdf_file(int nargout, Object[] input) throws MWException {
		try (OutputStream out = new FileOutputStream(String.valueOf(input[0]))) {
			for (int i = 2; i < NAMES.length && i < input.length; i++) {
				out.write((NAMES[i] + ": " + input[i] + "\n").getBytes(StandardCharsets.UTF_8));
			}
			out.write(Files.readAllBytes(Paths.get(String.valueOf(input[1]))));
		} catch (IOException e) {
			throw new MWException("Cannot convert " + input[1] + ": " + e.getMessage());
		}
		return new Object[nargout];
	}

	public void dispose() {
	}
}
