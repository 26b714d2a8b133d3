/* Stand-in for the outside BTS framework: handles performance files as they are. */
package com.nokia.em.bts.coreasset.scenario.performancemanagement;

public class PMGenericFileHandler
{
}
