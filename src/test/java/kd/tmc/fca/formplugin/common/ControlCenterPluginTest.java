/*
 * Drives the control dashboard through runner scripts. The tests cover its twelve count labels,
 * for up, down and transfer bills by request, temp, submitted and audited status, and the refresh
 * button and timer tick that recount them. They also cover the lists and new bills that labels and
 * buttons open, and how the request lists behave for a user without granted orgs. Counts come from
 * examples/data.json.
 */
package kd.tmc.fca.formplugin.common;

import static kd.tmc.fca.formplugin.Script.assertLines;
import static kd.tmc.fca.formplugin.Script.run;
import static kd.tmc.fca.formplugin.Script.runWithoutGrants;
import static kd.tmc.fca.formplugin.Script.step;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Counts and click-through of the control dashboard (ControlCenterPlugin). */
class ControlCenterPluginTest {

    /**
     * Opening starts the progress bar, hides the loading images and sets every count label for the
     * user's granted orgs.
     */
    @Test
    void openingCountsEachStatusGroupOfGrantedOrgs() throws Exception {
        String opened = step(run("new fca_control_index"), "new fca_control_index");
        assertLines(opened, "progress progressbarap started", "visible uptempnum = false", "visible downsubmittednum = false",
                "label uprequestnum = 2", "label downrequestnum = 3", "label transferrequestnum = 2",
                "label uptempnum = 2", "label upsubmittednum = 2", "label upaudittednum = 3",
                "label downtempnum = 2", "label downsubmittednum = 2", "label downaudittednum = 2",
                "label transfertempnum = 2", "label transfersubmittednum = 2", "label transferaudittednum = 2",
                "visible imageuptempnum = false", "visible upaudittednum = true");
    }

    /**
     * Refresh shows the loading images, recounts, then hides them again.
     */
    @Test
    void refreshReloadsWithImagesAndTickWithout() throws Exception {
        String out = run("new fca_control_index", "item refresh", "tick");
        assertLines(step(out, "item refresh"), "visible imageuptempnum = true", "label uptempnum = 2", "visible imageuptempnum = false");
        String tick = step(out, "tick");
        assertLines(tick, "label uptempnum = 2", "label transferaudittednum = 2");
        // A tick rewrites labels only, so no visibility line may appear.
        assertFalse(tick.contains("visible"));
    }

    /**
     * Each label opens a list tab with the status filter of its group, such as billstatus C and D
     * for audited up bills. The transfer request list is given the granted org ids, and the add
     * buttons open empty new bills.
     */
    @Test
    void labelsAndButtonsOpenTheirListsAndBills() throws Exception {
        String out = run("new fca_control_index", "click upaudittednum", "click downrequestnum", "click transferaudittednum",
                "click transferrequestnum", "click btn_transdown_addnew", "click btn_transfer_addnew");
        assertEquals("> click upaudittednum\nshow form bos_list ADDNEW MainNewTabPage _submaintab_ {filter=billstatus:C,D} "
                + "bill=fca_transupbill filters=[]\n", step(out, "click upaudittednum"));
        assertLines(step(out, "click downrequestnum"), "show form bos_list ADDNEW MainNewTabPage _submaintab_ \"未处理请款申请单\" "
                + "{filter=billstatus = 'C', ismergerows=false, isUnTreated=true} bill=fca_applytransdownbill filters=[]");
        assertLines(step(out, "click transferaudittednum"), "show form bos_list ADDNEW MainNewTabPage _submaintab_ \"调拨处理列表\" "
                + "{status=C,E, isUnTreated=true} bill=cas_paybill_spanmainpart filters=[]");
        assertTrue(step(out, "click transferrequestnum").contains("{authOrgIds=[1001, 1002, 1003], billstatus=C,"));
        assertLines(step(out, "click btn_transdown_addnew"), "show form fca_transdownbill ADDNEW MainNewTabPage _submaintab_ {}");
        assertLines(step(out, "click btn_transfer_addnew"), "show form cas_paybill_spanmainpart ADDNEW MainNewTabPage _submaintab_ {}");
        // openshown opens the list that was just shown, and the test checks that its rows match
        // the filter passed to it.
        assertLines(step(run("new fca_control_index", "click transferaudittednum", "openshown"), "openshown"),
                "opened list cas_paybill_spanmainpart", "row 1206: billno=PB-006, org=1002(分公司A), billstatus=E, billtype=993266082510901248");
        assertLines(step(run("new fca_control_index", "click transferrequestnum", "openshown"), "openshown"),
                "opened list cas_transferapply", "row 1301: billno=TA-001, applyorg=1001(总部), billstatus=C, paidstatus=A");
    }

    /**
     * Without granted orgs every count is 0. The up and down request lists refuse with their error
     * codes, while the transfer request list opens with an empty org list.
     */
    @Test
    void applicationListsRefuseWithoutGrantedOrg() throws Exception {
        String out = runWithoutGrants("new fca_control_index", "click uprequestnum", "click downrequestnum", "click transferrequestnum");
        assertLines(step(out, "new fca_control_index"), "label uprequestnum = 0", "label transfertempnum = 0");
        assertEquals("> click uprequestnum\nerror: 没有可查看上划申请单的资金组织，请联系管理员授权。\n", step(out, "click uprequestnum"));
        assertEquals("> click downrequestnum\nerror: 没有可查看请款申请单的资金组织，请联系管理员授权。\n", step(out, "click downrequestnum"));
        assertTrue(step(out, "click transferrequestnum").contains("{authOrgIds=[], billstatus=C,"));
    }
}
