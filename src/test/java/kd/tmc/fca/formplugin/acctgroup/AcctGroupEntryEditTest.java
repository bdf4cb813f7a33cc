/*
 * Drives the grids of the account group form through runner scripts. Group 701 has one combined
 * grid, "entrys". Group 702 is in two-line mode: its rows are shown split by account type into
 * tbl_in, tbl_out and tbl_inout, and save joins them back into entrys. The tests cover row lookups
 * and their filters, cascades from a row's bank account, batch filling with its per-row check, the
 * split and rebuild order, and the list that shows each row's inner account.
 */
package kd.tmc.fca.formplugin.acctgroup;

import static kd.tmc.fca.formplugin.Script.assertLines;
import static kd.tmc.fca.formplugin.Script.run;
import static kd.tmc.fca.formplugin.Script.step;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Grid jobs of the account group form (AcctGroupEntryEdit) and the account group list. */
class AcctGroupEntryEditTest {

    /**
     * Bank accounts are limited to granted companies and registered accounts, leave out the header
     * account 201, and must be normal and non-virtual. Strategies follow the header currency 1.
     * Inner accounts follow header company 1001 as finance org and row use org 1003. On the new
     * empty row 2, the autotransup lookup shows the message and still lists settings, while the
     * e_useorg lookup is cancelled.
     */
    @Test
    void rowLookupsFilterAsRegisteredAndGridsNeedTheHeader() throws Exception {
        String out = run("open fca_acctgroup 701", "lookup bankacct[0]", "lookup transtrategy[0]", "lookup inneracct[1]",
                "lookup e_useorg[0]", "op newentry", "lookup autotransup[2]", "lookup e_useorg[2]", "set bankacct[2] 203",
                "lookup autotransdown[2]", "new fca_acctgroup");
        assertEquals("> lookup bankacct[0]\nlookup bankacct filter: company in (1001,1002,1003) AND id in (201,202,203,204,205,207,208,209)"
                + " AND id != 201 AND acctstatus = 'normal' AND isvirtual = '0' {isclearcorefilter=true}\n"
                + "  202(A收入户)\n  203(A支出户)\n  204(B收支户)\n  208(A内部户账号)\n  209(B内部户账号)\n", step(out, "lookup bankacct[0]"));
        assertLines(step(out, "lookup transtrategy[0]"), "lookup transtrategy filter: currency = 1 AND enable = '1'", "  501(人民币策略)");
        assertLines(step(out, "lookup inneracct[1]"), "lookup inneracct filter: finorg.org = 1001 AND id in (401,402) AND company = 1003",
                "  402(B内部账户)");
        assertLines(step(out, "lookup e_useorg[0]"), "lookup e_useorg filter: id in (1001,1002) single-select", "  1001(总部)", "  1002(分公司A)");
        assertLines(step(out, "lookup autotransup[2]"), "error: 请先选择银行账户。",
                "lookup autotransup filter: type = 'transup' AND enable = '1'", "  601(上划提交银企)", "  602(上划保存)");
        assertLines(step(out, "lookup e_useorg[2]"), "error: 请先选择银行账户。", "lookup e_useorg cancelled");
        // Down settings whose operation is dosubmitbei are left out, so 603 must not appear.
        assertLines(step(out, "lookup autotransdown[2]"),
                "lookup autotransdown filter: type = 'transdown' AND enable = '1' AND opername != 'dosubmitbei'");
        assertFalse(step(out, "lookup autotransdown[2]").contains("603"));
        // A new group without header values disables the combined grid and both split grids.
        assertLines(step(out, "new fca_acctgroup"), "enable entrys = false", "enable tbl_in = false", "enable tbl_inout = false");
    }

    /**
     * Each split grid offers only its kind of account: the out grid lists 203 but not 202. An in
     * row without an account cancels its inner-account lookup.
     */
    @Test
    void splitGridLookupsFilterByAccountTypeAndCancelWithoutAccount() throws Exception {
        String out = run("open fca_acctgroup 702", "lookup bankacct_out[0]", "lookup inneracct_inout[0]", "op newentry tbl_in",
                "lookup inneracct_in[1]", "lookup autotransup_inout[0]");
        assertLines(step(out, "lookup bankacct_out[0]"), "  203(A支出户)");
        assertFalse(step(out, "lookup bankacct_out[0]").contains("  202("));
        assertLines(step(out, "lookup inneracct_inout[0]"), "  402(B内部账户)");
        assertLines(step(out, "lookup inneracct_in[1]"), "error: 请先选择银行账户。", "lookup inneracct_in cancelled");
        assertLines(step(out, "lookup autotransup_inout[0]"), "  601(上划提交银企)", "  602(上划保存)");
    }

    /**
     * A new account on a row clears its auto setting and refills the inner account and use org
     * from that account. Clearing the account disables the auto and inner-account cells and
     * empties them. In the split grid, a new account clears the strategy and the inner account.
     */
    @Test
    void rowAccountChangeClearsEnablesAndDefaultsUseOrg() throws Exception {
        String out = run("open fca_acctgroup 701", "lookup autotransup[0]", "pick 602", "set bankacct[0] 204",
                "set bankacct[0] null", "open fca_acctgroup 702", "set bankacct_in[0] 208", "set bankacct_in[0] null");
        assertLines(step(out, "set bankacct[0] 204"), "  entrys[0].bankacct: 202(A收入户) -> 204(B收支户)",
                "  entrys[0].autotransup: 602(上划保存) -> -", "  entrys[0].inneracct: 401(A内部账户) -> 402(B内部账户)",
                "  entrys[0].e_useorg: 1002(分公司A) -> 1003(分公司B)");
        assertLines(step(out, "set bankacct[0] null"), "enable autotransup[0] = false", "enable inneracct[0] = false",
                "  entrys[0].inneracct: 402(B内部账户) -> -", "  entrys[0].e_useorg: 1003(分公司B) -> -");
        assertLines(step(out, "set bankacct_in[0] 208"), "  tbl_in[0].transtrategy_in: 501(人民币策略) -> -",
                "  tbl_in[0].inneracct_in: 401(A内部账户) -> -");
        assertLines(step(out, "set bankacct_in[0] null"), "enable autotransup_in[0] = false", "enable inneracct_in[0] = false",
                "  tbl_in[0].e_useorg_in: 1002(分公司A) -> -");
    }

    /**
     * Batch filling first refuses while any row lacks an account, then while no row is selected.
     * After that it opens fca_batch_input with the grid name and the group id.
     */
    @Test
    void batchFillChecksRowsThenFillsWithBankInterfaceCheck() throws Exception {
        String autoUp = "return {\"whichchoose\":\"selectedrows\",\"returnbatchfield\":\"autoup\",\"returnBatchContent\":\"@fca_autotransset:601\"}";
        String out = run("open fca_acctgroup 702", "op newentry", "op filldoorentry", "set bankacct[3] 203", "op filldoorentry",
                "selectrows entrys 0 1", "op filldoorentry", autoUp, "tab sonaccttabap inouttabap", "selectrows tbl_inout 0", "op fillentry",
                "return {\"whichchoose\":\"all\",\"returnbatchfield\":\"strategy\",\"returnBatchContent\":\"@fca_transtrategy:501\"}");
        assertLines(step(out, "op filldoorentry"), "tip: 存在银行账户为空的分录，不能批量填充。");
        assertLines(step(out, "op filldoorentry", 2), "error: 请至少选择一行分录。");
        assertLines(step(out, "op filldoorentry", 3), "show form fca_batch_input ADDNEW Modal {CHOOSE_WHICHENTRY=filldoorentry, currPkValue=1}");
        // Row 0 takes setting 601. Row 1 fails, because 601 submits to the bank interface and that
        // row's sub-account has none, so a result form shows 2 rows: 1 succeeded, 1 failed.
        assertLines(step(out, autoUp), "  entrys[0].autotransup: - -> 601(上划提交银企)",
                "show form bos_operationresult ADDNEW Modal notitle {title=共操作分录2行，成功1行，失败1行。, "
                        + "errorMsg=<div style='overflow:auto;word-wrap:break-word;word-break:break-all;width:100%'>"
                        + "第2行设置失败。子账户必须开通银企，才能选择“执行操作”为提交银企的自动划拨设置。}");
        // The failed row keeps its old value.
        assertFalse(step(out, autoUp).contains("entrys[1].autotransup"));
        assertLines(step(out, "op fillentry"), "show form fca_batch_input ADDNEW Modal {CHOOSE_WHICHENTRY=inouttabap, currPkValue=1}");
        // whichchoose "all" fills every row of the in-and-out grid and reports success through a
        // message rather than a result form.
        assertLines(out, "success: 共操作分录1行，成功1行，失败0行。", "  tbl_inout[0].transtrategy_inout: - -> 501(人民币策略)");
    }

    /**
     * Loaded rows keep their values in the grid of their account type and stay enabled. A new
     * split row starts with its auto-transfer and inner-account cells disabled.
     */
    @Test
    void twoLineLoadSplitsRowsByAccountTypeAndAddedRowsStartDisabled() throws Exception {
        String out = run("open fca_acctgroup 702", "op newentry tbl_out");
        String opened = step(out, "open fca_acctgroup 702");
        assertLines(opened, "  tbl_in[0].bankacct_in: 202(A收入户)", "  tbl_in[0].transtrategy_in: 501(人民币策略)",
                "  tbl_out[0].bankacct_out: 203(A支出户)", "  tbl_inout[0].bankacct_inout: 204(B收支户)",
                "  tbl_inout[0].autotransup_inout: 601(上划提交银企)", "  tbl_inout[0].inneracct_inout: 402(B内部账户)");
        assertFalse(opened.contains("enable autotransup_in"));
        assertLines(step(out, "op newentry tbl_out"), "enable autotransdown_out[1] = false", "enable inneracct_out[1] = false");
    }

    /**
     * Save rebuilds entrys grid by grid: in rows (202, then the added 208), out rows (203), then
     * in-and-out rows (204), keeping their auto settings. On a new group, the saved row gets use
     * org 1002 from its account.
     */
    @Test
    void twoLineSaveRebuildsCombinedGridInOrder() throws Exception {
        String out = run("open fca_acctgroup 702", "op newentry tbl_in", "set bankacct_in[1] 208", "op save",
                "open fca_acctgroup 702", "print");
        String saved = step(out, "print");
        assertLines(saved, "  entrys = 4 rows", "  entrys[0].bankacct = 202(A收入户)", "  entrys[1].bankacct = 208(A内部户账号)",
                "  entrys[2].bankacct = 203(A支出户)", "  entrys[3].bankacct = 204(B收支户)", "  entrys[3].autotransup = 601(上划提交银企)");
        String created = step(run("new fca_acctgroup", "set company 1001", "set accountbank 201", "op newentry tbl_in",
                "set bankacct_in[0] 202", "op save"), "op save");
        assertLines(created, "  entrys: 0 rows -> 1 rows", "  entrys[0].bankacct: 202(A收入户)", "  entrys[0].e_useorg: 1002(分公司A)");
    }

    /**
     * The list prints one line per grid row with its inner account. A row without values and a
     * group without rows both show dashes.
     */
    @Test
    void listShowsTheInnerAccountOfEachRow() throws Exception {
        String out = run("open fca_acctgroup 701", "op newentry", "op save", "new fca_acctgroup", "set number AG009", "set company 1001",
                "op save", "list fca_acctgroup");
        assertTrue(out.contains(": number=AG009, name=, company=1001(总部), currency=-, entrys.bankacct=-, entrys.e_useorg=-, inneracct=-\n"), out);
        assertLines(out,
                "row 701: number=AG001, name=门户组, company=1001(总部), currency=1(人民币), entrys.bankacct=-, "
                        + "entrys.e_useorg=-, inneracct=-",
                "row 701: number=AG001, name=门户组, company=1001(总部), currency=1(人民币), entrys.bankacct=202(A收入户), "
                        + "entrys.e_useorg=1002(分公司A), inneracct=401(A内部账户)",
                "row 701: number=AG001, name=门户组, company=1001(总部), currency=1(人民币), entrys.bankacct=204(B收支户), "
                        + "entrys.e_useorg=1003(分公司B), inneracct=402(B内部账户)");
    }
}
