package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 单据生命周期管控辅助
 */
public class BillopcontrolHelper {

    /**
     * Deletes the dynamic business rule sets of the bills that the given controls are set for.
     */
    public void deleteOpBizRuleSet(DynamicObject[] dyns) {
        List<Object> objectIds = new ArrayList<>();
        for (DynamicObject dyn : dyns) {
            DynamicObject object = dyn.getDynamicObject("object");
            // A control with no bill has no rule set.
            if (object != null) {
                objectIds.add(object.getPkValue());
            }
        }
        DeleteServiceHelper.delete("bos_opbizruleset", new QFilter[] { new QFilter("object", QCP.in, objectIds) });
    }
}
