/*
 * Checks, through scripted runs, how tracing from the up and down transfer bill lists opens the
 * bank transfer bills made from them. run replays the commands and returns the whole transcript.
 * step cuts out what one command printed, or what its n-th use printed when a count is given.
 * assertLines then checks lines inside that block.
 */
package kd.tmc.fca.formplugin.transbill;

import static kd.tmc.fca.formplugin.Script.assertLines;
import static kd.tmc.fca.formplugin.Script.run;
import static kd.tmc.fca.formplugin.Script.step;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Tracing the bank transfer bills made from transfer bills (BankPaymentBillList). */
class BankPaymentBillListTest {

    @Test
    void traceOpensOneBankBillOrAFilteredListThatHidesItsPanels() throws Exception {
        // The script traces four times on the up-bill list: with nothing selected, then with 802,
        // then with 806, then with 801 and 806 together. It then opens the form last shown and
        // finally traces down bill 901.
        String out = run("list fca_transupbill", "item tracebankupbill", "selectlist 802", "item tracebankupbill",
                "selectlist 806", "item tracebankupbill", "selectlist 801 806", "item tracebankupbill", "openshown",
                "list fca_transdownbill", "selectlist 901", "item tracebankdownbill");
        // With no row selected, the trace only shows the tip that the data does not exist.
        assertEquals("> item tracebankupbill\ntip: 数据不存在。\n", step(out, "item tracebankupbill"));
        // No bank bill was made from 802, so the tip says no downstream bill was generated.
        assertEquals("> item tracebankupbill\ntip: 没有生成对应的下游单据。\n", step(out, "item tracebankupbill", 2));
        // 806 leads to exactly one bank bill, 1103, so that bill opens in view mode in a new tab
        // with no toolbar.
        assertLines(step(out, "item tracebankupbill", 3),
                "show form bei_banktransupbill VIEW MainNewTabPage {isshowtoolbarap=no} id=1103");
        // 801 and 806 together lead to three bank bills, so a list opens instead. It is limited to
        // their ids, with org isolation, the default filter and the quick filter turned off, and
        // source naming the list traced from.
        assertLines(step(out, "item tracebankupbill", 4), "show form bos_list ADDNEW MainNewTabPage {isshowtoolbarap=no, "
                + "source=fca_transupbill} bill=bei_banktransupbill no-org-isolation no-filter no-quick-filter filters=[id in (1101,1102,1103)]");
        // The listed rows bear out the id filter: 1101 and 1102 come from 801, and 1103 comes from
        // 806. The filter panel and toolbar are hidden.
        assertEquals("> openshown\nopened list bei_banktransupbill\nvisible filtercontainerap = false\nvisible toolbarap = false\n"
                + "row 1101: billno=BU-001, billstatus=C, sourcebillid=801\nrow 1102: billno=BU-002, billstatus=C, sourcebillid=801\n"
                + "row 1103: billno=BU-003, billstatus=B, sourcebillid=806\n", step(out, "openshown"));
        // Down bills trace the same way: 901 has one bank bill, 1111, which opens in view mode.
        assertLines(step(out, "item tracebankdownbill"),
                "show form bei_banktransdownbill VIEW MainNewTabPage {isshowtoolbarap=no} id=1111");
    }
}
