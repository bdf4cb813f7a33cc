/*
 * Runs two conversion rules from the up transfer bill to receipt bills and compares the exact
 * transcript: the row filter each rule adds, its description, and the source rows that pass.
 */
package kd.tmc.fca.formplugin.transbill;

import static kd.tmc.fca.formplugin.Script.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The receipt filters of the conversion rules from transfer bills. */
class ConvertPluginTest {

    @Test
    void subAccountReceiptFilterKeepsPaidRowsWithoutReceiptScopedToSubAccount() throws Exception {
        // A row passes only when payment succeeded, no sub-account receipt was made yet
        // (iscashbill 0) and its link scope contains SUB_ACCOUNT. In the data, that leaves rows 1
        // and 4 of bill 803.
        assertEquals("> convert fca_transupbill_to_cas_recbill\n"
                + "convert fca_transupbill -> cas_recbill filter: paystatus = 'paysuccess' AND iscashbill = '0' AND linkcasbillscope like '%SUB_ACCOUNT%'\n"
                + "description: 划拨明细.付款状态=＂交易成功＂且生成子账户回单标识=＂0＂\n"
                + "  converts 803(UP-003) row 1\n  converts 803(UP-003) row 4\n", run("convert fca_transupbill_to_cas_recbill"));
    }

    @Test
    void innerAccountReceiptFilterKeepsPaidRowsOfInnerAccountsPushedToIfm() throws Exception {
        assertEquals("> convert fca_transupbill_to_cas_innerrecbill\n"
                + "convert fca_transupbill -> cas_recbill filter: paystatus = 'paysuccess' AND isinneracccashbill = '0' AND "
                + "inneracctbank.acctclassify = 'I' AND ispushifm = 1 AND linkcasbillscope like '%SUB_INNER_ACCOUNT%'\n"
                + "description: 划拨明细.付款状态=＂交易成功＂且生成内部户回单标识=＂0＂\n"
                + "  converts 803(UP-003) row 1\n  converts 804(UP-004) row 1\n", run("convert fca_transupbill_to_cas_innerrecbill"));
    }
}
