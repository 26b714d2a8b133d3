/* Plain stand-in for the RF scan runtime, an outside numeric runtime that is not to be had:
 * creating it is how the tool checks that the runtime loads, and this one always loads. */
package com.nokia.em.bts.rfview;

public class RFScan
{
}
