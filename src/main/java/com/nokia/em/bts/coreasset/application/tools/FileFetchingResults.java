package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ExitCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Files fetched from a site, in the order they were tried, each marked fetched or not. A file
 * that was not fetched makes the run fail with exit code 11.
 */
public class FileFetchingResults extends OperationResult
{
	private Map<String, Boolean> myFiles = new LinkedHashMap<String, Boolean>();

	public FileFetchingResults(String address) {
		setAddress(address);
	}

	public void addFile(String name, boolean fetched) {
		// A name added again keeps its first place in the map. Once a file fails, OK and the exit
		// code stay failed, and later fetches do not clear them.
		myFiles.put(name, fetched);
		if (!fetched) {
			setOK(false);
			setExitCode(ExitCode.FILE_COLLECTOR_FILES_MISSING);
		}
	}

	public Map<String, Boolean> getFiles() {
		return myFiles;
	}
}
