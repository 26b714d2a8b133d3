/*
 * Builds a report over per-site file fetching results. Each FilesFetcher run returns a
 * FileFetchingResults, which updateResults appends to myResults in arrival order. getResults turns
 * that list into a ToolSummaryTable with one row per result. Its columns are Site, Site Status and
 * the union of every file name seen across all results. getShortResult gives a one-line count
 * taken from the first stored result only.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.TextFormattingUtils;
import com.nokia.em.bts.coreasset.application.util.ToolSummaryTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/** 
 *  A tool to get files  
 */

public class FileCollectorImpl extends ToolImpl {
	
	/**
	 * Filled only by updateResults; its order is the row order of the table.
	 */
	private List<FileFetchingResults> myResults = new ArrayList<FileFetchingResults>();
	
	public FileCollectorImpl(String outdir) {
		super(outdir);
	}

	@Override
	public String getName() {
		return "File Collector";
	}

	@Override
	public String getVersion() {
		return "8.19";
	}

	@Override
	public String getFilePrefix() {
		return "FileCollector";
	}

	@Override
	public String getResults() {
		ToolSummaryTable table = new ToolSummaryTable();
		this.generateColumnsTo(table);
		this.generateRowsTo(table);
		return table.toString();
	}
	
	private void generateColumnsTo(ToolSummaryTable table) {
		table.addColumn("Site");
		table.addColumn("Site Status");
		this.generateToolColumnsTo(table);
	}
	
	private void generateToolColumnsTo(ToolSummaryTable table) {
		for ( FileFetchingResults result : myResults ) {
			generateToolColumns(table, result.getFiles());
		}
	}
	
	/**
	 * Adds a column for each file name not already present, so a name fetched at several sites
	 * yields one column.
	 */
	private void generateToolColumns(ToolSummaryTable table, Map<String, Boolean> files) {
		for ( Entry<String, Boolean> entry : files.entrySet() ) {
			String tool = entry.getKey();
			if ( ! table.hasColumn(tool) ) {
				table.addColumn(tool);
			}
		}
	}
	
	private void generateRowsTo(ToolSummaryTable table) {		
		for( FileFetchingResults results: myResults ) {
			generateRow(table, results);
		}
	}
	
	/**
	 * Connected sites get their operational state and per-file flags. Otherwise the row holds just
	 * the address and one status text, checked in this order: not logged in, then reserved, else
	 * unreachable.
	 */
	private void generateRow(ToolSummaryTable table, FileFetchingResults results) {
		List<String> values = new ArrayList<String>();
		values.add(results.getAddress());
		if ( results.isConnected() ) {
			insertToolResults(values, results);
		}
		else if ( ! results.isLoggedIn() ) {
			values.add("Login failed");
		} else if (results.isReserved()) {
			values.add("Reserved");
		}
		else {
			values.add("Unreachable");
		}
		table.addRow(values);
	}

	/**
	 * Values follow the map's own iteration order, so they line up with the file columns only when
	 * that order matches the order in which the columns were added.
	 */
	private void insertToolResults(List<String> values, FileFetchingResults results) {
		values.add(results.getOperationalState());
		for ( Entry<String, Boolean> entry : results.getFiles().entrySet() ) {
			values.add(entry.getValue()? "OK" : "Not OK");
		}
	}
	
	@Override
	public String getShortResult() {
		int successCount = 0, totalCount = 0;
		// With no results both counts stay 0 and the text reads "0/0" plus the pluralised word;
		// with 3 of 4 files true it reads "3/4" followed by the form chosen for 3.
		if ( myResults.size() > 0 ) {
			for ( Entry<String, Boolean> entry : myResults.get(0).getFiles().entrySet() ) {
				totalCount++;
				if ( entry.getValue() ) {
					successCount++;
				}
			}
		}
		return new StringBuilder(String.valueOf(successCount)).append("/").append(totalCount).append(TextFormattingUtils.getPlural(" file", successCount)).append(" fetched").toString();
	}
	
	@Override
	protected ToolBase getNewSingleTool() {
		return new FilesFetcher();
	}

	@Override
	protected void updateResults(OperationResult result) {
		myResults.add((FileFetchingResults)result);		
	}

}
