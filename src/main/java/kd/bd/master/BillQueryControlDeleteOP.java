/*
 * Adds the object field to the loaded fields and registers BillQueryControlDelValidator for this
 * delete operation.
 */
package kd.bd.master;

import kd.bd.master.validator.BillQueryControlDelValidator;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * 单据查询管控删除操作
 */
public class BillQueryControlDeleteOP extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(final PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		e.getFieldKeys().add("object");
	}

	@Override
	public void onAddValidators(final AddValidatorsEventArgs e) {
		e.addValidator(new BillQueryControlDelValidator());
	}
}
