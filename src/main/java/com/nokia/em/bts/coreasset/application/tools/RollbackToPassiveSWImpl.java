package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolSummaryTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the per-site results of RollbackToPassiveSWSingle and shows them as a summary table
 * with one row per site.
 */
public class RollbackToPassiveSWImpl extends ToolImpl {
    private List<FeedbackResult> myResults = new ArrayList<FeedbackResult>();
    
    protected static final String COLUMN_RESULT = "Rollback Result";

    public RollbackToPassiveSWImpl(String outdir) {
        super(outdir);
    }
    
    /* (non-Javadoc)
     * @see com.nokia.em.bts.coreasset.application.tools.ToolImpl#getName()
     */
    @Override
    public String getName() {
        return "Rollback To Passive SW";
    }
    
    /* (non-Javadoc)
     * @see com.nokia.em.bts.coreasset.application.tools.ToolImpl#getVersion()
     */
    @Override
    public String getVersion() {
        return "1.0";
    }

    /* (non-Javadoc)
     * @see com.nokia.em.bts.coreasset.application.tools.ToolImpl#getFilePrefix()
     */
    @Override
    public String getFilePrefix() {
        return "RollbackToPassiveSW";
    }
    
    /* (non-Javadoc)
     * @see com.nokia.em.bts.coreasset.application.tools.ToolImpl#getResults()
     */
    @Override
    public String getResults() {
        ToolSummaryTable table = new ToolSummaryTable();
        generateColumnsTo(table);
        generateRowsTo(table);
        return table.toString();
    }

    
    /**
     * Generates the columns to the table.
     * 
     * @param table Table the columns are added to.
     */
    private void generateColumnsTo(ToolSummaryTable table) {
        table.addColumn("Site");
        table.addColumn("Site Status");
        table.addColumn(COLUMN_RESULT);
    }

    /**
     * Generates the rows to the table.
     * 
     * @param table Table the rows are added to.
     */
    private void generateRowsTo(ToolSummaryTable table) {
        for (FeedbackResult result : myResults) {
            generateRow(table, result);
        }
    }

    /**
     * Generates one row to the table.
     * 
     * @param table Table the row is added to.
     * @param result Result to show.
     */
    private void generateRow(ToolSummaryTable table, FeedbackResult result) {
        List<String> values = new ArrayList<String>();
        values.add(result.getAddress());
        // Connected sites show their state and feedback. Otherwise the cause is chosen in this
        // order: login failure, then reserved, then unreachable.
        if (result.isConnected()) {
            insertToolResults(values, result);
        } else {
            if (!result.isLoggedIn()) {
                values.add("Login failed");
            } else if (result.isReserved()) {
                values.add("Reserved");
            } else {
                values.add("Unreachable");
            }
        }
        table.addRow(values);
    }

    /**
     * Inserts result values.
     * 
     * @param values
     *            List of read values.
     * @param result
     *            Result of the read operation.
     */
    private void insertToolResults(List<String> values, FeedbackResult result) {
        values.add(result.getOperationalState());
        values.add(result.getFeedback());
    }
    
    @Override
    public String getShortResult() {
        // Only the first result is reported, so with several sites the others are not included in
        // the short result.
        if(myResults.size() > 0) {
            return myResults.get(0).getFeedback();
        }
        return "No results";
    }

    /**
     * Returns RollbackToPassiveSWSingle.
     * 
     */
    @Override
    protected ToolBase getNewSingleTool() {
        return new RollbackToPassiveSWSingle();
    }

    /**
     * Adds the result of the subtool to the result.
     *
     */
    @Override
    protected void updateResults(OperationResult result) {
        // The cast assumes that every single tool returns a FeedbackResult.
        myResults.add((FeedbackResult) result);
    }


}
