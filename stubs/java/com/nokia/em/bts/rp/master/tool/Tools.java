/* Stand-in for the outside BTS framework: file and XML helpers. */
package com.nokia.em.bts.rp.master.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public final class Tools
{
	private Tools() {
	}

	/** Deletes the file if there is one; null is ignored. */
	public static boolean deleteFile(File f) {
		return f != null && f.delete();
	}

	/** True when the file starts with the gzip magic bytes. */
	public static boolean isGZipFile(File f) {
		try (InputStream in = new FileInputStream(f)) {
			return in.read() == 0x1f && in.read() == 0x8b;
		} catch (IOException e) {
			return false;
		}
	}

	/** Unpacks a gzip file into a new temporary file. */
	public static File gunZip(File f) throws IOException {
		File out = File.createTempFile("cli", ".tmp");
		out.deleteOnExit();
		try (InputStream in = new GZIPInputStream(new FileInputStream(f)); OutputStream o = new FileOutputStream(out)) {
			in.transferTo(o);
		}
		return out;
	}

	/** Packs the file into file.gz beside it; null when that fails. */
	public static File gZip(File f) {
		File out = new File(f.getPath() + ".gz");
		try (InputStream in = new FileInputStream(f); OutputStream o = new GZIPOutputStream(new FileOutputStream(out))) {
			in.transferTo(o);
			return out;
		} catch (IOException e) {
			return null;
		}
	}

	/** The node written as XML text without a declaration; "" when it cannot be written. */
	public static String xmlToString(Node node) {
		try {
			StringWriter w = new StringWriter();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(node), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
