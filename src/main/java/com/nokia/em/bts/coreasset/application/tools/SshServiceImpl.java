/*
 * Collects per-site SSH tool results and renders them. getNewSingleTool supplies SshServiceSingle
 * runs, updateResults stores each returned result, and getResults builds a two-column table of
 * site address and feedback.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolSummaryTable;

import java.util.ArrayList;
import java.util.List;

public class SshServiceImpl extends ToolImpl
{
  private List<FeedbackResult> myResults = new ArrayList<FeedbackResult>();

  private static final String COLUMN_RESULT = "Result";

  public SshServiceImpl(String outdir)
  {
    super(outdir);
  }

  public String getName()
  {
    return "SSH Service Tool";
  }

  public String getVersion()
  {
    return "1.0";
  }


  public String getFilePrefix()
  {
    return "SshService";
  }


  public String getResults()
  {
    ToolSummaryTable table = new ToolSummaryTable();
    generateColumnsTo(table);
    generateRowsTo(table);
    return table.toString();
  }

  private void generateColumnsTo(ToolSummaryTable table)
  {
    table.addColumn("Site");
    table.addColumn(COLUMN_RESULT);
  }

  private void generateRowsTo(ToolSummaryTable table)
  {
    for (FeedbackResult result: myResults)
    {
      generateRow(table, result);
    }
  }

  private void generateRow(ToolSummaryTable table, FeedbackResult result)
  {
    List<String> values = new ArrayList<String>();
    values.add(result.getAddress());
    // An unconnected site gets only its address, leaving the Result cell empty.
    if (result.isConnected())
    {
      insertToolResults(values, result);
    }
    table.addRow(values);
  }

  private void insertToolResults(List<String> values, FeedbackResult result)
  {
    values.add(result.getFeedback());
  }


  /**
   * Only the first stored result's feedback is returned; with no results the text "No results" is
   * returned.
   */
  public String getShortResult()
  {
    if (myResults.size() > 0)
    {
      return myResults.get(0).getFeedback();
    }
    return "No results";
  }


  protected ToolBase getNewSingleTool()
  {
    return new SshServiceSingle();
  }


  protected void updateResults(OperationResult result)
  {
    // The cast holds for results from SshServiceSingle, which always returns a FeedbackResult.
    myResults.add((FeedbackResult)result);
  }

}
