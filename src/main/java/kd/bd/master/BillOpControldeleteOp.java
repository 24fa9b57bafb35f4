/*
 * After the delete transaction, removes the business rule sets linked to the deleted control
 * records through BillopcontrolHelper, but only when the operation succeeded and at least one
 * record was deleted; the object field is added to the loaded fields.
 */
package kd.bd.master;

import kd.bd.master.helper.BillopcontrolHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public class BillOpControldeleteOp extends AbstractOperationServicePlugIn {

    private BillopcontrolHelper billopcontrolHelper = new BillopcontrolHelper();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("object");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        if (this.operationResult.isSuccess()) {
            // 删除成功，则联动删除 动态业务规则集
            DynamicObject[] dyns = e.getDataEntities();
            if (dyns == null || dyns.length <= 0) {
                return;
            }
            // 删除对应动态业务规则集
            billopcontrolHelper.deleteOpBizRuleSet(dyns);
        }
    }

}
