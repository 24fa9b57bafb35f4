/*
 * Validates and reshapes address rows before a batch import saves them. save opens a trace span
 * and hands the row list to beforeImportBill, which walks it with one shared iterator so
 * validateDataRequiredField can both read the current row and remove it; only rows still in the
 * list reach the base save. Each row must name a customer or a supplier and a creating
 * organization, or it is logged as failed at its start index and dropped. Rows that pass get the
 * organization merged into the parsed customer or supplier JSON, plus flags marking which kind of
 * owner they have.
 */
package kd.bd.master;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

import org.apache.commons.lang.StringUtils;

/**
 * 导入地址数据预处理
 */
public class AddressDataImportOp extends BatchImportPlugin {
    private final Log log = LogFactory.getLog(AddressDataImportOp.class);

    /**
     * Fixed batch size of 1000 rows, returned to the base import plugin.
     */
    protected int getBatchImportSize() {
        return 1000;
    }


    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        try (TraceSpan span = Tracer.create("AddressDataImportOp", "beforeImportBill")) {
            // An empty batch returns null without calling the base save, so nothing is validated
            // or written.
            if (rowdatas.isEmpty()) {
                return null;
            }
            log.info("AddressDataImportOp beforeImportBill begin.");
            beforeImportBill(rowdatas, logger);
            log.info("AddressDataImportOp beforeImportBill end.");
        }
        // Runs after the trace span is closed and receives the list with rejected rows already
        // removed.
        return super.save(rowdatas, logger);
    }

    protected void beforeImportBill(List<ImportBillData> rowdatas, ImportLogger logger) {
        Iterator<ImportBillData> iterator = rowdatas.iterator();
        try (TraceSpan span = Tracer.create("AddressDataImportOp", "validateDataRequiredField")) {
            // Each call consumes exactly one row through iterator.next(), so the loop moves one
            // row per pass; removals go through the same iterator, which keeps the iteration valid
            // while shrinking rowdatas.
            while (iterator.hasNext()) {
                validateDataRequiredField(logger, iterator);
            }
        }
    }

    /*
     * 导入地址数据未指定所属客户或供应商、创建组织校验
     */
    private void validateDataRequiredField(ImportLogger logger, Iterator<ImportBillData> iterator) {
        ImportBillData importRowData = iterator.next();
        JSONObject importRowJsonData = importRowData.getData();
        String importDataCustomer = importRowJsonData.getString("customer");
        String importDataSupplier = importRowJsonData.getString("supplier");
        String importDatacreateorg = importRowJsonData.getString("createorg");
        String admindivision = importRowJsonData.getString("admindivision");
        // The division id is wrapped as an object under a separate key, e.g. admindivision "123"
        // becomes admindivisiondata {"id":"123"}; this happens before validation, so rows rejected
        // below also get it.
        if (!StringUtils.isEmpty(admindivision)) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", admindivision);
            JSONObject admindivisionObj = new JSONObject(map);
            importRowJsonData.put("admindivisiondata", admindivisionObj);
        }
        // A value that is empty or the literal text "null" counts as absent; the row fails only
        // when both owners are absent, e.g. customer "null" with supplier "".
        if ((kd.bos.dataentity.utils.StringUtils.isEmpty(importDataCustomer) || "null".equals(importDataCustomer))
                && (kd.bos.dataentity.utils.StringUtils.isEmpty(importDataSupplier)
                        || "null".equals(importDataSupplier))) {
            int errMsgRowIndex = importRowData.getStartIndex();
            logger
                    .log(errMsgRowIndex,
                            ResManager.loadKDString("导入地址信息数据需要指定归属于哪个供应商或者客户，当前数据不符合要求，导入失败。",
                                    "AddressDataImportOp_1", "bd-master-opplugin", new Object[0]))
                    .fail();
            // Removing the row keeps it out of super.save, and the return skips the remaining
            // checks, so one row logs at most one error.
            iterator.remove();
            return;
        }

        // Checked only after an owner is known, so a row missing both its owner and its
        // organization reports just the owner error.
        if ((kd.bos.dataentity.utils.StringUtils.isEmpty(importDatacreateorg) || "null".equals(importDatacreateorg))) {
            int errMsgRowIndex = importRowData.getStartIndex();
            logger
                    .log(errMsgRowIndex,
                            ResManager.loadKDString("导入地址信息数据需要指定供应商或者客户的创建组织，创建组织需要必录，当前数据不符合要求，导入失败。",
                                    "AddressDataImportOp_2", "bd-master-opplugin", new Object[0]))
                    .fail();
            iterator.remove();
            return;
        }
        // 字段值为JSON文本，重新解析并带上创建组织后写回。
        // 客户
        if (!kd.bos.dataentity.utils.StringUtils.isEmpty(importDataCustomer)
                && !"null".equals(importDataCustomer)) {
            // If both customer and supplier are given, the supplier block below runs last, leaving
            // isCustomer "0" and isSupplier "1", while both owner objects still receive the
            // organization.
            importRowJsonData.put("isCustomer", "1");
            importRowJsonData.put("isSupplier", "0");
            JSONObject customer = JSON.parseObject(importDataCustomer);
            if (customer != null) {
                // The parsed organization is nested inside the owner object, which then replaces
                // the original string under customer; if parsing yields null, the string value is
                // left as it was.
                customer.put("createorg", JSON.parseObject(importDatacreateorg));
                importRowJsonData.put("customer", customer);
            }
        }

        // 供应商
        if (!kd.bos.dataentity.utils.StringUtils.isEmpty(importDataSupplier)
                && !"null".equals(importDataSupplier)) {
            importRowJsonData.put("isSupplier", "1");
            importRowJsonData.put("isCustomer", "0");
            JSONObject supplier = JSON.parseObject(importDataSupplier);
            if (supplier != null) {
                supplier.put("createorg", JSON.parseObject(importDatacreateorg));
                importRowJsonData.put("supplier", supplier);
            }
        }
    }

}
