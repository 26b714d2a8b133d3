/* Stand-in for the outside BTS framework: a listener of the commissioning file fetched or activated that ignores every callback. */
package com.nokia.em.bts.coreasset.commissioning;

import com.nokia.em.bts.rp.master.filetransfer.FTPTransferInfo;
import java.util.List;

public class CommissioningAdapter
{
	public void commissioningInformationUpdated(List<FTPTransferInfo> ftpTransferInfoList) {
	}

	public void commissioningActivated() {
	}

	public void activationFailed(int reason) {
	}
}
