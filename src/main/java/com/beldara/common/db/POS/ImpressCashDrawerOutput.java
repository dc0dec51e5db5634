/*
 * Carries only the denomination rows that POSDatabase.ImpressCashDrawer reads from row set 0.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.CallRowSetIndex;
import com.beldara.common.db.MessageBaseV1;

public class ImpressCashDrawerOutput extends MessageBaseV1 {

	@CallRowSetIndex
	public DenominationCounter[] denominationCounters;
	
}
