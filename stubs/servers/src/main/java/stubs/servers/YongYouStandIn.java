// Stand-in for the finance system's YongYouService (cn.mirevo.customer.center.service, YonYou): the
// customers, revenue contracts and collections it is sent are kept in memory and logged, and it
// answers from them: a customer's code by mobile, a contract's bill (same ids when its code is saved
// again), and a collection only when it points at a kept contract's bill.
package stubs.servers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cn.mirevo.customer.center.dto.req.CollectionSaveReq;
import cn.mirevo.customer.center.dto.req.RevenueContractReq;
import cn.mirevo.customer.center.dto.resp.CollectionSaveResponse;
import cn.mirevo.customer.center.dto.resp.RevenueContractResp;
import cn.mirevo.customer.center.dto.resp.YonbipNewInsertResp;
import cn.mirevo.customer.center.service.YongYouService;

/**
 * All four maps and the id counter belong to the instance, so a collection is accepted only by the
 * same instance that saved its contract. One counter numbers customers, bills, plan rows, contract
 * rows and collections alike, so from a fresh instance the first saved contract takes three
 * numbers in turn: YY-BILL-1, YY-PLAN-2 and YY-ROW-3.
 */
class YongYouStandIn implements YongYouService {

    private static final Logger log = LoggerFactory.getLogger(YongYouStandIn.class);

    static final String OK = "200";
    static final String BAD_REQUEST = "400";
    static final String NOT_FOUND = "404";

    private final AtomicLong nextId = new AtomicLong(1);
    /** Mobile to customer code. */
    private final Map<String, String> customers = new ConcurrentHashMap<>();
    /** Contract code to the contract's bill. */
    private final Map<String, RevenueContractResp.BillDO> contracts = new ConcurrentHashMap<>();
    /** Bill id to the contract's code. */
    private final Map<String, String> billCodes = new ConcurrentHashMap<>();
    /** Collection id to the collection. */
    private final Map<String, CollectionSaveReq> collections = new ConcurrentHashMap<>();

    private String newId(String prefix) {
        return prefix + nextId.getAndIncrement();
    }

    @Override
    public String merchantNewList(String name, String mobile) {
        return mobile == null ? null : customers.get(mobile);
    }

    @Override
    public YonbipNewInsertResp idempotentNewInsert(String name, String mobile) {
        YonbipNewInsertResp resp = new YonbipNewInsertResp();
        if (mobile == null || mobile.isEmpty()) {
            resp.setCode(BAD_REQUEST);
            resp.setMessage("mobile is required");
            return resp;
        }
        String code = customers.computeIfAbsent(mobile, m -> {
            String c = newId("YY-CUST-");
            log.info("stand-in: YonYou customer {} added name:{} mobile:{}", c, name, m);
            return c;
        });
        YonbipNewInsertResp.CustomerData data = new YonbipNewInsertResp.CustomerData();
        data.setCode(code);
        resp.setCode(OK);
        resp.setData(data);
        return resp;
    }

    @Override
    public RevenueContractResp revenueContractSave(RevenueContractReq req) {
        RevenueContractResp resp = new RevenueContractResp();
        if (req == null || req.getData() == null || req.getData().getCode() == null) {
            resp.setCode(BAD_REQUEST);
            resp.setMessage("contract code is required");
            return resp;
        }
        RevenueContractReq.PerformanceData data = req.getData();
        RevenueContractResp.BillDO bill = contracts.computeIfAbsent(data.getCode(), code -> {
            RevenueContractResp.BillDO b = new RevenueContractResp.BillDO();
            b.setId(newId("YY-BILL-"));
            b.setCode(code);
            b.setRclReceiptPlanList(List.of(row(newId("YY-PLAN-"))));
            b.setRclContractBaseInfoList(List.of(row(newId("YY-ROW-"))));
            billCodes.put(b.getId(), code);
            return b;
        });
        log.info("stand-in: YonYou contract {} saved as bill {} org:{} customer:{} amount:{}", data.getCode(),
                bill.getId(), data.getAccentityCode(), data.getCustomerCode(), data.getOrimnyNotax());
        RevenueContractResp.RevenueContractData respData = new RevenueContractResp.RevenueContractData();
        respData.setBillDO(copy(bill));
        resp.setCode(OK);
        resp.setData(respData);
        return resp;
    }

    @Override
    public CollectionSaveResponse collectionSave(CollectionSaveReq req) {
        CollectionSaveResponse resp = new CollectionSaveResponse();
        String billId = req == null || req.getData() == null ? null : req.getData().getSrcBillId();
        String contractCode = billId == null ? null : billCodes.get(billId);
        if (contractCode == null) {
            resp.setCode(NOT_FOUND);
            resp.setMessage("no contract bill " + billId);
            log.info("stand-in: YonYou collection refused, no contract bill {}", billId);
            return resp;
        }
        String id = newId("YY-COLL-");
        collections.put(id, req);
        log.info("stand-in: YonYou collection {} saved for contract {} amounts:{}", id, contractCode,
                req.getData().getBodyItem() == null ? null
                        : req.getData().getBodyItem().stream().map(CollectionSaveReq.BodyItemDTO::getOriTaxIncludedAmount).toList());
        CollectionSaveResponse.CollectionData data = new CollectionSaveResponse.CollectionData();
        data.setId(id);
        data.setCode(id);
        data.setSrcBillId(billId);
        data.setCustomerCode(req.getData().getCustomerCode());
        resp.setCode(OK);
        resp.setData(data);
        return resp;
    }

    private static RevenueContractResp.Row row(String id) {
        RevenueContractResp.Row row = new RevenueContractResp.Row();
        row.setId(id);
        return row;
    }

    private static RevenueContractResp.BillDO copy(RevenueContractResp.BillDO bill) {
        RevenueContractResp.BillDO b = new RevenueContractResp.BillDO();
        b.setId(bill.getId());
        b.setCode(bill.getCode());
        b.setRclReceiptPlanList(new ArrayList<>(bill.getRclReceiptPlanList()));
        b.setRclContractBaseInfoList(new ArrayList<>(bill.getRclContractBaseInfoList()));
        return b;
    }
}
