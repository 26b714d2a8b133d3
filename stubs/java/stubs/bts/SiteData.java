/* Stand-in base station: the site's data, read from the data folder at start and kept in memory:
 * siteconf.xml (the site, its units and cells), SiteEM.xml, alarms.txt and accounts.txt. */
package stubs.bts;

import com.nokia.em.bts.coreasset.message.DataChangeNotif;
import com.nokia.em.bts.coreasset.message.FileData;
import com.nokia.em.bts.rp.master.message.AlarmObservation;
import com.nokia.em.bts.rp.master.tool.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SiteData
{
	private final File myDir;
	private final Document mySiteconf;
	private final Document mySiteEM;
	private final List<AlarmObservation> myAlarms = new ArrayList<AlarmObservation>();
	private final Document myCurrentBD;
	private final Document myCommissioning;
	/** R&D parameters: component to parameter to {value, factory value, min, max}. */
	private final Map<String, Map<Long, long[]>> myRadParams = new TreeMap<String, Map<Long, long[]>>();

	SiteData(File dir, String address) throws Exception {
		myDir = dir;
		mySiteconf = parse(new File(dir, "siteconf.xml"));
		mySiteEM = parse(new File(dir, "SiteEM.xml"));
		mySiteEM.getElementsByTagName("btsAddress").item(0).setTextContent(address);
		mySiteEM.getElementsByTagName("trsAddress").item(0).setTextContent(address);
		mySiteconf.getElementsByTagName("_bsAddress").item(0).setTextContent(address);
		myCurrentBD = new File(dir, "currentBD.xml").exists() ? parse(new File(dir, "currentBD.xml")) : null;
		myCommissioning = new File(dir, "commissioning.xml").exists() ? parse(new File(dir, "commissioning.xml")) : null;
		if (new File(dir, "radparams.txt").exists()) {
			for (String line : lines("radparams.txt")) {
				String[] f = line.split(";");
				long factory = Long.parseLong(f[2]);
				myRadParams.computeIfAbsent(f[0], c -> new TreeMap<Long, long[]>()).put(Long.parseLong(f[1]),
						new long[] { factory, factory, Long.parseLong(f[3]), Long.parseLong(f[4]) });
			}
		}
		for (String line : lines("alarms.txt")) {
			String[] f = line.split(";", 7);
			myAlarms.add(new AlarmObservation(Long.parseLong(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3],
					Integer.parseInt(f[4]), f[5], f[6]));
		}
	}

	private static Document parse(File f) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
	}

	/** The data file (or, for a folder, a zip of its files) as file data; null when there is none. */
	FileData file(String name) throws IOException {
		File f = new File(myDir, name);
		if (f.isDirectory()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				for (File child : files(name)) {
					zip.putNextEntry(new ZipEntry(child.getName()));
					zip.write(Files.readAllBytes(child.toPath()));
					zip.closeEntry();
				}
			}
			return new FileData(name + ".zip", bytes.toByteArray());
		}
		return f.exists() ? new FileData(name, Files.readAllBytes(f.toPath())) : null;
	}

	/** The files of a data folder, by name; none when there is no such folder. */
	List<File> files(String folder) {
		File[] files = new File(myDir, folder).listFiles();
		List<File> list = new ArrayList<File>(files == null ? new ArrayList<File>() : Arrays.asList(files));
		Collections.sort(list);
		return list;
	}

	/** The SW version file: the active and passive SW; null when the data has none. */
	synchronized Document getCurrentBD() {
		return myCurrentBD;
	}

	/** The commissioning file as it is now; null when the data has none. */
	public synchronized FileData getCommissioning() {
		return myCommissioning == null ? null : new FileData("commissioning.xml", Tools.xmlToString(myCommissioning).getBytes(StandardCharsets.UTF_8));
	}

	/** The managed object of the commissioning file with that dist name, or null. */
	synchronized Element findMO(String distName) {
		NodeList mos = myCommissioning.getElementsByTagName("managedObject");
		for (int i = 0; i < mos.getLength(); i++) {
			if (distName.equals(((Element) mos.item(i)).getAttribute("distName"))) {
				return (Element) mos.item(i);
			}
		}
		return null;
	}

	/**
	 * Applies a RAML plan to the commissioning file: each managed object of the plan with
	 * operation update replaces the parameters and lists of the same name in the object with its
	 * dist name, which is made when it does not exist.
	 */
	synchronized void applyPlan(Element plan) {
		NodeList mos = plan.getElementsByTagName("managedObject");
		for (int i = 0; i < mos.getLength(); i++) {
			Element mo = (Element) mos.item(i);
			if (!"update".equals(mo.getAttribute("operation"))) {
				continue;
			}
			Element target = findMO(mo.getAttribute("distName"));
			if (target == null) {
				target = (Element) myCommissioning.getElementsByTagName("cmData").item(0).appendChild(myCommissioning.createElement("managedObject"));
				target.setAttribute("class", mo.getAttribute("class"));
				target.setAttribute("distName", mo.getAttribute("distName"));
			}
			for (Node n = mo.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					for (Node old = target.getFirstChild(); old != null; old = old.getNextSibling()) {
						if (old.getNodeName().equals(n.getNodeName()) && ((Element) old).getAttribute("name").equals(((Element) n).getAttribute("name"))) {
							target.removeChild(old);
							break;
						}
					}
					target.appendChild(myCommissioning.importNode(n, true));
				}
			}
		}
	}

	/** The received version becomes the passive SW, or when activated the active one, the active
	 * one then being passive. */
	synchronized void installSw(String version, boolean activate) {
		Node active = myCurrentBD.getElementsByTagName("activeSwVersion").item(0);
		Node passive = myCurrentBD.getElementsByTagName("passiveSwVersion").item(0);
		if (activate) {
			passive.setTextContent(active.getTextContent().trim());
			active.setTextContent(version);
		} else {
			passive.setTextContent(version);
		}
	}

	/** The current R&D parameter values of a component, or null for an unknown component. */
	synchronized HashMap<Long, Long> getRadParams(String component) {
		Map<Long, long[]> params = myRadParams.get(component);
		if (params == null) {
			return null;
		}
		HashMap<Long, Long> values = new HashMap<Long, Long>();
		for (Map.Entry<Long, long[]> p : params.entrySet()) {
			values.put(p.getKey(), p.getValue()[0]);
		}
		return values;
	}

	/**
	 * Sets R&D parameters of a component: to the given values, or with setting type 1 to their
	 * factory values. Gives the result code: 36 done, 28 an unknown component or parameter, 86 a
	 * value out of range; nothing is set unless all are valid.
	 */
	synchronized int setRadParams(String component, int settingType, Map<Long, Long> values) {
		Map<Long, long[]> params = myRadParams.get(component);
		for (Map.Entry<Long, Long> v : values.entrySet()) {
			long[] p = params == null ? null : params.get(v.getKey());
			if (p == null) {
				return 28;
			}
			if (settingType != 1 && (v.getValue() < p[2] || v.getValue() > p[3])) {
				return 86;
			}
		}
		for (Map.Entry<Long, Long> v : values.entrySet()) {
			long[] p = params.get(v.getKey());
			p[0] = settingType == 1 ? p[1] : v.getValue();
		}
		return 36;
	}

	/** Sets every R&D parameter to its factory value. */
	synchronized void resetRadParams() {
		for (Map<Long, long[]> params : myRadParams.values()) {
			for (long[] p : params.values()) {
				p[0] = p[1];
			}
		}
	}

	/** The data file's lines, without blank lines and lines starting with '#'; none when there is
	 * no such file. */
	List<String> lines(String name) throws IOException {
		List<String> lines = new ArrayList<String>();
		if (!new File(myDir, name).exists()) {
			return lines;
		}
		for (String line : Files.readAllLines(new File(myDir, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				lines.add(line.trim());
			}
		}
		return lines;
	}

	/** The element of the site (type 9), a unit (10) or a cell (11) with that id, or null. A unit
	 * is found by its _unitId too. */
	synchronized Element find(int type, int id) {
		if (type == DataChangeNotif.SITE) {
			return (Element) mySiteconf.getElementsByTagName("Site").item(0);
		}
		NodeList list = mySiteconf.getElementsByTagName(type == DataChangeNotif.UNIT ? "Unit" : "Cell");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			if (String.valueOf(id).equals(field(e, "_id")) || String.valueOf(id).equals(field(e, "_unitId"))) {
				return e;
			}
		}
		return null;
	}

	static String field(Element e, String name) {
		NodeList list = e.getElementsByTagName(name);
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}

	/** Sets the fields (name, value, ...) of the element and tells every connection with a data
	 * change notification that carries the element's _id and the new values. */
	void change(BaseStation station, int type, int operation, Element e, String... fields) {
		StringBuilder data = new StringBuilder("<data><_id>" + field(e, "_id") + "</_id>");
		synchronized (this) {
			for (int i = 0; i < fields.length; i += 2) {
				NodeList list = e.getElementsByTagName(fields[i]);
				Element f = list.getLength() > 0 ? (Element) list.item(0) : (Element) e.appendChild(mySiteconf.createElement(fields[i]));
				f.setTextContent(fields[i + 1]);
				data.append('<').append(fields[i]).append('>').append(fields[i + 1]).append("</").append(fields[i]).append('>');
			}
		}
		station.broadcast(new DataChangeNotif(type, operation, data.append("</data>").toString()));
	}

	public synchronized String getSiteconf() {
		return Tools.xmlToString(mySiteconf);
	}

	synchronized String getSiteEM() {
		return Tools.xmlToString(mySiteEM);
	}

	List<AlarmObservation> getAlarms() {
		return myAlarms;
	}

	/** null when the user or password is wrong, else whether the account is read-only. */
	Boolean checkAccount(String user, String password) throws IOException {
		for (String line : lines("accounts.txt")) {
			String[] f = line.split("\\s+");
			if (f.length >= 2 && f[0].equals(user) && f[1].equals(password)) {
				return f.length > 2 && "read-only".equals(f[2]);
			}
		}
		return null;
	}
}
