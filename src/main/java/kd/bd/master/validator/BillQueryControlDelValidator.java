/*
 * Rejects deleting a bill query control while the same bill has a lifecycle control. For each
 * record being deleted, it looks up bd_billopcontrol by the id of the record's bill and adds an
 * error that names the bill.
 */
package kd.bd.master.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 单据查询管控删除校验
 */
public class BillQueryControlDelValidator extends AbstractValidator {

	/**
	 * A query control may not be deleted while its bill has a lifecycle control.
	 */
	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : getDataEntities()) {
			DynamicObject object = dataEntity.getDataEntity().getDynamicObject("object");
			// A record with no bill is never rejected.
			if (object != null && QueryServiceHelper.exists("bd_billopcontrol",
					new QFilter[] { new QFilter("object", QCP.equals, object.getPkValue()) })) {
				addErrorMessage(dataEntity, String.format(ResManager.loadKDString("单据“%s”已设置生命周期管控，不能删除查询管控。",
						"BillQueryControlDelValidator_0", "bd-master-opplugin", new Object[0]), object.getString("name")));
			}
		}
	}
}
