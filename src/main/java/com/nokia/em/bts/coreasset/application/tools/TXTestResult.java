package com.nokia.em.bts.coreasset.application.tools;

/**
 * What a TX (downlink test model) run was: cell, test model, DL frequency, physical cell id,
 * power and duration, as texts for the result table.
 */
public class TXTestResult
{
	private String myCell;
	private String myTestModel;
	private String myFrequency;
	private String myPhysicalCellId;
	private String myPower;
	private String myDuration;

	/**
	 * All values are kept as given, as ready-made texts for the TX table.
	 */
	public TXTestResult(String cell, String testModel, String frequency, String physicalCellId, String power,
			String duration) {
		myCell = cell;
		myTestModel = testModel;
		myFrequency = frequency;
		myPhysicalCellId = physicalCellId;
		myPower = power;
		myDuration = duration;
	}

	public String getCell() {
		return myCell;
	}

	public String getTestModel() {
		return myTestModel;
	}

	public String getFrequency() {
		return myFrequency;
	}

	public String getPhysicalCellId() {
		return myPhysicalCellId;
	}

	public String getDuration() {
		return myDuration;
	}
}
