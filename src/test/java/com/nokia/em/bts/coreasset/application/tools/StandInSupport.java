package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.CoreAssetToolApplication;
import com.nokia.em.poseidon.PoseidonStarter;
import com.nokia.em.poseidon.util.PCmdLineParams;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import stubs.bts.BaseStation;

/**
 * Starts the stand-in base station once for the test JVM on 127.0.0.3, and runs tools as the
 * program's main does.
 */
abstract class StandInSupport
{
	static final String SITE = "127.0.0.3";
	static final String PW = "Nemuadmin:nemuuser";
	private static BaseStation theStation;

	/**
	 * Synchronized, so only one station is ever started on SITE. Later calls return the same one.
	 */
	static synchronized BaseStation standIn() throws Exception {
		if (theStation == null) {
			theStation = new BaseStation(SITE, 12000, new File("stubs/data"));
			theStation.start();
		}
		return theStation;
	}

	/**
	 * Starts another stand-in on the given address, with a copy of the shipped data in which each
	 * pair of texts (file name, text, replacement) is replaced.
	 */
	static BaseStation standIn(String address, String... edits) throws Exception {
		Path dir = Files.createTempDirectory("standin");
		Path data = Path.of("stubs/data");
		try (Stream<Path> files = Files.walk(data)) {
			// The walk gives the root first and each directory before its files, so copying a
			// directory makes it empty before its files arrive.
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, dir.resolve(data.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		for (int i = 0; i < edits.length; i += 3) {
			Path f = dir.resolve(edits[i]);
			String content = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
			Files.write(f, content.replace(edits[i + 1], edits[i + 2]).getBytes(StandardCharsets.UTF_8));
		}
		BaseStation station = new BaseStation(address, 12000, dir.toFile());
		station.start();
		return station;
	}

	/**
	 * Initialises with the arguments on every run, then runs the tool that -op names.
	 */
	static OperationResult run(String... args) {
		PCmdLineParams params = new PCmdLineParams(args);
		PoseidonStarter.init(params);
		return CoreAssetToolApplication.getToolImpl(params.getFirstValue("op")).execute(null, params);
	}

	/** Runs the operation on the site with -pw PW and -outdir out, then the further arguments. */
	static OperationResult runOn(String site, Path out, String op, String... args) {
		// For example, runOn(s, out, "iptest", "-remoteip", x) gives -op iptest -ne s -pw PW
		// -outdir out -remoteip x.
		String[] all = new String[args.length + 8];
		System.arraycopy(new String[] { "-op", op, "-ne", site, "-pw", PW, "-outdir", out.toString() }, 0, all, 0, 8);
		System.arraycopy(args, 0, all, 8, args.length);
		return run(all);
	}

	/** The content of the one summary file in dir whose name starts with prefix. */
	static String summary(File dir, String prefix) throws Exception {
		File[] files = dir.listFiles((d, name) -> name.startsWith(prefix + "_Summary_"));
		// listFiles gives null when dir does not exist. Two or more summaries fail too, so each
		// run needs its own outdir.
		if (files == null || files.length != 1) {
			throw new AssertionError("Expected one " + prefix + " summary in " + dir);
		}
		return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
	}
}
