/*
 * Drives the account group form through runner scripts and checks its header behaviour: the layout
 * on new and open, the company, account and currency lookups, confirmations before changes that
 * clear the grid, cascades from account and company, the link-sub-org scope and tab switching.
 * Each test runs one script with run, then cuts the output with step so that each assertion sees
 * only what one command printed.
 */
package kd.tmc.fca.formplugin.acctgroup;

import static kd.tmc.fca.formplugin.Script.assertLines;
import static kd.tmc.fca.formplugin.Script.run;
import static kd.tmc.fca.formplugin.Script.step;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Header jobs of the account group form (AcctGroupEdit). */
class AcctGroupEditTest {

    /**
     * A new group hides print, enable and modifier, defaults acctctlmode to income_twoline and
     * mode to 1, and disables the inner-account scope item.
     */
    @Test
    void newGroupBindsPanelsButtonsModeAndScopeItems() throws Exception {
        String out = run("new fca_acctgroup", "open fca_acctgroup 701");
        String created = step(out, "new fca_acctgroup");
        assertLines(created, "visible advconap = false", "panel splitcontainerap.right hidden",
                "visible bar_print = false", "visible enable = false", "visible modifier = false",
                "visible newentry_out = false", "visible deleteentry_inout = false",
                "  acctctlmode:  -> income_twoline", "  mode:  -> 1",
                "combo linksuborgbillscope items [SUB_ACCOUNT 子账户, SUB_INNER_ACCOUNT 内部户 (disabled)]");
        // Defaults written while creating must not mark the form as changed.
        assertFalse(created.contains("data changed: true"));
        // Opening an existing group applies its own layout and leaves the print button alone.
        String opened = step(out, "open fca_acctgroup 701");
        assertLines(opened, "visible advconapinout = false", "enable number = false");
        assertFalse(opened.contains("visible bar_print"));
    }

    /**
     * The first account and currency lookups run before any company or account is set, so both
     * refuse with a tip. A step with n picks the later, filtered run of the same command.
     */
    @Test
    void headerLookupsFilterByCompanyAndAccountAndRefuseWithoutThem() throws Exception {
        String out = run("new fca_acctgroup", "lookup accountbank", "lookup currency", "lookup company",
                "set company 1003", "lookup accountbank", "set accountbank 204", "lookup currency",
                "set company 1002", "lookup accountbank");
        assertLines(step(out, "lookup accountbank"), "tip: 请先选择资金组织。", "lookup accountbank cancelled");
        assertLines(step(out, "lookup currency"), "tip: 请先选择银行账户。", "lookup currency cancelled");
        // The company lookup is limited to the user's granted orgs, 1001 to 1003.
        assertEquals("> lookup company\nlookup company filter: id in (1001,1002,1003)\n  1001(总部)\n  1002(分公司A)\n  1003(分公司B)\n",
                step(out, "lookup company"));
        assertEquals("> lookup accountbank\nlookup accountbank filter: company = 1003 AND acctstatus = 'normal' AND isvirtual = '0'\n"
                + "  204(B收支户)\n  209(B内部户账号)\n", step(out, "lookup accountbank", 2));
        // After account 204 is set, currencies are limited to those of that account.
        assertLines(step(out, "lookup currency", 2), "lookup currency filter: id in (1,2)", "  1(人民币)", "  2(美元)");
        // After the company moves to 1002, the list shows that company's accounts and leaves out
        // 207.
        assertLines(step(out, "lookup accountbank", 3), "  202(A收入户)", "  203(A支出户)", "  208(A内部户账号)");
        assertFalse(step(out, "lookup accountbank", 3).contains("207"));
    }

    /**
     * Group 701 is opened with 2 rows and company 1001. Each later pick shows whether a
     * confirmation is asked and what yes or no commits.
     */
    @Test
    void headerChangeAsksThenCommitsAndClearsOrRestores() throws Exception {
        String out = run("open fca_acctgroup 701", "lookup company", "pick 1001", "lookup company", "pick 1002", "confirm no",
                "lookup currency", "pick 2", "confirm yes", "lookup company", "pick 1003", "confirm yes");
        // Picking the value already held asks nothing and changes nothing, so the step holds only
        // its command line.
        assertEquals("> pick 1001\n", step(out, "pick 1001"));
        assertLines(step(out, "pick 1002"), "confirm: 修改后将清空分录数据，是否继续？");
        // Answering no leaves the company as it was.
        assertFalse(step(out, "confirm no").contains("company"));
        assertLines(step(out, "confirm yes"), "  currency: 1(人民币) -> 2(美元)", "  entrys: 2 rows -> 0 rows");
        // A company change also clears the account and currency that hang on it.
        assertLines(step(out, "confirm yes", 2), "  company: 1001(总部) -> 1003(分公司B)",
                "  accountbank: 201(总部账户) -> -", "  currency: 2(美元) -> -");
    }

    /**
     * With an empty field, the pick is committed before the answer arrives, so the change appears
     * in the same step as the question. No then restores the empty value.
     */
    @Test
    void firstPickWithoutValueGoesThroughAfterSelectAndNoRestoresOldValue() throws Exception {
        String out = run("new fca_acctgroup", "lookup company", "pick 1002", "confirm no", "set company 1001",
                "lookup accountbank", "pick 201", "confirm no");
        assertLines(step(out, "pick 1002"), "confirm: 修改后将清空分录数据，是否继续？", "  company: - -> 1002(分公司A)");
        assertLines(step(out, "confirm no"), "  company: 1002(分公司A) -> -");
        // Undoing the account also drops the currency it had filled.
        assertLines(step(out, "confirm no", 2), "  accountbank: 201(总部账户) -> -", "  currency: 1(人民币) -> -");
    }

    /**
     * An account fills the company and currency. The company is filled only while it is empty, so
     * the second account changes only the currency.
     */
    @Test
    void accountFillsCurrencyAndCompanyAndClearingCascades() throws Exception {
        String out = run("new fca_acctgroup", "set accountbank 204", "set accountbank 202",
                "open fca_acctgroup 701", "set company null");
        assertLines(step(out, "set accountbank 204"), "  company: - -> 1003(分公司B)", "  currency: - -> 2(美元)");
        assertLines(step(out, "set accountbank 202"), "  currency: 2(美元) -> 1(人民币)");
        assertFalse(step(out, "set accountbank 202").contains("company:"));
        // Clearing the company cascades to the account, the currency and all grid rows.
        assertLines(step(out, "set company null"), "  company: 1001(总部) -> -", "  accountbank: 201(总部账户) -> -",
                "  currency: 1(人民币) -> -", "  entrys: 2 rows -> 0 rows");
    }

    /**
     * The control mode follows the management mode at once. No reverts both, and yes keeps them,
     * shows the split in-and-out panel and clears the rows.
     */
    @Test
    void managementModeSwitchAsksThenShowsPanelOrReverts() throws Exception {
        String out = run("open fca_acctgroup 701", "set managemode income_twoline", "confirm no",
                "set managemode income_twoline", "confirm yes");
        assertLines(step(out, "set managemode income_twoline"), "confirm: 切换管理模式将清空分录数据，是否继续？",
                "  acctctlmode: portal_acct -> income_twoline");
        String no = step(out, "confirm no");
        assertLines(no, "  managemode: income_twoline -> portal_acct", "  acctctlmode: income_twoline -> portal_acct");
        // Reverting after no must not ask again.
        assertFalse(no.contains("confirm:"));
        assertLines(step(out, "confirm yes"), "visible advconap = false", "visible advconapinout = true",
                "  entrys: 2 rows -> 0 rows");
    }

    /**
     * Turning linking on fills the scope with every item only while the scope is empty. Turning it
     * off clears the scope.
     */
    @Test
    void linkSubOrgSwitchFillsKeepsOrClearsScope() throws Exception {
        String out = run("new fca_acctgroup", "set linksuborgbill true", "set linksuborgbillscope ,SUB_ACCOUNT,",
                "set linksuborgbill false", "set linksuborgbillscope ,SUB_ACCOUNT,", "set linksuborgbill true");
        assertLines(step(out, "set linksuborgbill true"), "  linksuborgbillscope: - -> ,SUB_ACCOUNT,SUB_INNER_ACCOUNT,");
        assertLines(step(out, "set linksuborgbill false"), "  linksuborgbillscope: ,SUB_ACCOUNT, -> -");
        // The second switch-on finds ,SUB_ACCOUNT, already set and keeps it.
        assertFalse(step(out, "set linksuborgbill true", 2).contains("linksuborgbillscope"));
    }

    /**
     * The in-and-out tab shows its own buttons and hides those of the in tab. Save writes the
     * group and resets the changed flag, and the reopened print proves the name was stored.
     */
    @Test
    void tabSwitchShowsThatGridsButtonsAndSaveStores() throws Exception {
        String out = run("open fca_acctgroup 701", "tab sonaccttabap inouttabap", "set name 新名称", "op save",
                "open fca_acctgroup 701", "print");
        assertLines(step(out, "tab sonaccttabap inouttabap"), "visible newentry_inout = true", "visible deleteentry_inout = true",
                "visible newentry_in = false", "visible deleteentry_in = false");
        assertLines(step(out, "op save"), "saved fca_acctgroup 701", "data changed: false");
        assertLines(step(out, "print"), "  name = 新名称");
    }
}
