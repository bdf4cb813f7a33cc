/*
 * Scripts opens, edits and operations on up transfer bills and checks the field changes each step
 * prints, shown as old -> new with - for an empty value. Row balances and inner accounts are
 * filled on open and recomputed by row edits and by refreshbalance. The tests also cover use-org
 * defaults on new rows and row deletion checked against the linked bank transfer bills. A data
 * changed line marks steps that flag the bill as modified.
 */
package kd.tmc.fca.formplugin.transbill;

import static kd.tmc.fca.formplugin.Script.assertLines;
import static kd.tmc.fca.formplugin.Script.run;
import static kd.tmc.fca.formplugin.Script.step;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Balances, inner accounts and row rules of the transfer bills (TransBillEntryEdit). */
class TransBillEntryEditTest {

    @Test
    void loadFillsInnerAccountsAndBalancesLessWhatOtherBillsHold() throws Exception {
        // The available balance is the current balance less the amount held by other bills: 1000
        // -> 950 and 800 -> 770 for the sub accounts, 500 -> 430 for row 1's inner account.
        String opened = step(run("open fca_transupbill 801"), "open fca_transupbill 801");
        assertLines(opened, "  entrys[0].inneracct: - -> 208(A内部户账号)", "  entrys[0].subcurbalance: 0 -> 1000",
                "  entrys[0].subvalbalance: 0 -> 950", "  entrys[0].innercurbalance: 0 -> -",
                "  entrys[1].inneracct: - -> 209(B内部户账号)", "  entrys[1].subcurbalance: 0 -> 800",
                "  entrys[1].subvalbalance: 0 -> 770", "  entrys[1].innercurbalance: 0 -> 500", "  entrys[1].innervalbalance: 0 -> 430");
        // Values filled while loading do not flag the bill as modified.
        assertFalse(opened.contains("data changed"));
    }

    @Test
    void submittedBillCopiesInnerBankAccountAndLooksNothingUp() throws Exception {
        // 802 is a submitted bill, so its inner account 209 comes straight from the row's inner
        // bank account rather than from a lookup.
        String opened = step(run("open fca_transdownbill 901", "open fca_transupbill 802"), "open fca_transupbill 802");
        assertLines(opened, "  entrys[0].inneracct: - -> 209(B内部户账号)", "  entrys[0].subvalbalance: 0 -> 980",
                "  entrys[0].innervalbalance: 0 -> 460");
    }

    @Test
    void rowEditsRecomputeThatRowAndMissingHeaderClearsBalances() throws Exception {
        // Edits row 0 three times, clears the header currency, saves, selects both rows and
        // refreshes the balances.
        String out = run("open fca_transupbill 801", "set e_useorg[0] 1003", "set subacct[0] 204", "set inneracctbank[0] 208",
                "set currency null", "op save", "selectrows entrys 0 1", "op refreshbalance");
        // Use org 1003 finds no inner account, so the current balance drops to 0. The available
        // balance becomes 0 - 10 = -10, since the held amount is still subtracted. The edit flags
        // the bill as modified.
        assertLines(step(out, "set e_useorg[0] 1003"), "  entrys[0].inneracct: 208(A内部户账号) -> -",
                "  entrys[0].subcurbalance: 1000 -> 0", "  entrys[0].subvalbalance: 950 -> -10", "data changed: true");
        // Sub account 204 finds inner account 209 and the balances 800 and 770, the same values
        // row 1 has.
        assertLines(step(out, "set subacct[0] 204"), "  entrys[0].inneracct: - -> 209(B内部户账号)",
                "  entrys[0].subcurbalance: 0 -> 800", "  entrys[0].subvalbalance: -10 -> 770");
        // Inner bank 208 gives 700 for both inner balances, so nothing is held against it.
        assertLines(step(out, "set inneracctbank[0] 208"), "  entrys[0].innercurbalance: - -> 700", "  entrys[0].innervalbalance: - -> 700");
        // With the header currency cleared, refreshing empties the balances of the selected rows
        // instead of computing them.
        String refreshed = step(out, "op refreshbalance");
        assertLines(refreshed, "  entrys[1].subcurbalance: 800 -> -", "  entrys[1].subvalbalance: 770 -> -",
                "  entrys[1].innercurbalance: 500 -> -", "  entrys[1].innervalbalance: 430 -> -", "  entrys[0].innercurbalance: 700 -> -");
        // Refreshing balances does not flag the bill as modified.
        assertFalse(refreshed.contains("data changed"));
    }

    @Test
    void refreshBalanceNeedsSelectedRowsAndRecomputesThem() throws Exception {
        // The first refresh runs with no rows selected. The balances of both rows are then
        // overwritten by hand and only row 1 is selected.
        String out = run("open fca_transupbill 801", "op refreshbalance", "set subcurbalance[0] 1", "set subcurbalance[1] 2",
                "set innervalbalance[1] 3", "selectrows entrys 1", "op refreshbalance");
        // With no rows selected, a tip asks the user to select data and the operation is
        // cancelled.
        assertEquals("> op refreshbalance\ntip: 请选择要执行的数据。\noperation refreshbalance cancelled\n", step(out, "op refreshbalance"));
        // This is an exact match, so only row 1 is recomputed: 2 goes back to 800 and 3 goes back
        // to 430. Row 0 keeps its hand-set 1.
        assertEquals("> op refreshbalance\n  entrys[1].subcurbalance: 2 -> 800\n  entrys[1].innervalbalance: 3 -> 430\n",
                step(out, "op refreshbalance", 2));
    }

    @Test
    void newBillAndNewRowClearUseOrgOfRowsWithoutSubAccountUnlessGenerated() throws Exception {
        // Creates a new bill and adds a row, then switches sourcetype to generate and adds another
        // row.
        String out = run("new fca_transupbill", "op newentry", "set sourcetype generate", "op newentry");
        // The new bill's first row has no sub account, so it loses its default use org 1001.
        assertLines(step(out, "new fca_transupbill"), "  entrys[0].e_useorg: 1001(总部) -> -");
        // The first added row prints no e_useorg line.
        assertFalse(step(out, "op newentry").contains("e_useorg"));
        // Once the source type is generate, the second added row, entrys[2], keeps use org 1001.
        assertLines(step(out, "op newentry", 2), "  entrys[2].e_useorg: 1001(总部)");
    }

    @Test
    void rowDeletionIsCheckedAgainstBankTransferBills() throws Exception {
        // Tries deletions on bill 806 (row 0, then rows 1 and 2), on bill 801 (row 0, then row 1)
        // and on the single row of a new bill.
        String out = run("open fca_transupbill 806", "selectrows entrys 0", "op deleteentry", "selectrows entrys 1 2", "op deleteentry",
                "open fca_transupbill 801", "selectrows entrys 0", "op deleteentry", "selectrows entrys 1", "op deleteentry",
                "new fca_transupbill", "selectrows entrys 0", "op deleteentry");
        // On 806, row 0 is refused because a linked bank transfer bill still has detail rows that
        // neither succeeded nor failed. The user is sent to confirm them under transaction
        // handling.
        assertEquals("> op deleteentry\nerror: 关联银行划拨单存在非“交易成功/交易失败”的明细记录，请先前往“银企互联>交易处理”进行确认。\n"
                + "delete rows cancelled\n", step(out, "op deleteentry"));
        // Each refused row gets its own 1-based error: row 2 is not in normal status and row 3 is
        // paid successfully. The whole deletion is cancelled.
        assertLines(step(out, "op deleteentry", 2), "error: 第“2”行不是正常状态，不允许删除。", "error: 第“3”行付款状态为交易成功，不允许删除。",
                "delete rows cancelled");
        // On 801, row 0's payment status does not match the bank bill's trade status. The next
        // step still starts from 2 rows, so this deletion did not happen.
        assertLines(step(out, "op deleteentry", 3), "error: 明细第“1”条的付款状态与银行划拨单交易状态不一致，请确认。");
        // Row 1 of 801 passes every check and is removed, leaving one row.
        assertLines(step(out, "op deleteentry", 4), "  entrys: 2 rows -> 1 rows");
        assertTrue(step(out, "op deleteentry", 4).contains(" state=delete\n"));
        assertFalse(step(out, "op deleteentry", 4).contains("error"));
        // A new bill's only row is removed.
        assertLines(step(out, "op deleteentry", 5), "  entrys: 1 rows -> 0 rows");
    }
}
