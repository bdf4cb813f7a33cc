/*
 * List plugin that traces from the selected bills to their bank upstream or downstream bills.
 * itemClick sends the two trace button keys to traceBankbill. traceBankbill collects the selected
 * Long primary keys through getSelectedBillIds and queries the target form for bills whose
 * sourcebillid matches. A single hit opens as a read-only bill and several open as a filtered
 * list, both in a new tab. Both forms get the custom param isshowtoolbarap set to "no", which
 * initialize reads on a list using this plugin to hide its filter and toolbar panels.
 */
package kd.tmc.fca.formplugin.transbill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 银企支付单列表界面扩展插件
 * 
 */
public class BankPaymentBillList extends AbstractListPlugin {

	@Override
	public void initialize() {
		super.initialize();
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String isshowtoolbarap = (String) formShowParameter.getCustomParam("isshowtoolbarap");
		// Only the exact value "no" hides the panels; a missing or different param leaves them
		// visible.
		if (null != isshowtoolbarap && isshowtoolbarap.equals("no")) {
			this.getView().setVisible(false, "filtercontainerap");
			this.getView().setVisible(false, "toolbarap");
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key = evt.getItemKey();
		// Lower-casing with an English locale keeps the key match independent of the default
		// locale; keys other than the two trace buttons are ignored.
		switch (key.toLowerCase(Locale.ENGLISH)) {
			case "tracebankupbill":
			case "tracebankdownbill":
				this.traceBankbill(key);
				break;
		}
	}

	// 单据跳转
	private void traceBankbill(String sourceBillType) {
		String targetBillType = null;
		// Any key other than the up-bill trace, including the down-bill key, targets
		// bei_banktransdownbill.
		if (sourceBillType.equalsIgnoreCase("tracebankupbill")) {
			targetBillType = "bei_banktransupbill";
		} else {
			targetBillType = "bei_banktransdownbill";
		}
		HashSet<Long> billIds = this.getSelectedBillIds();
		DynamicObjectCollection targetBills = null;
		if (EmptyUtil.isEmpty(billIds)) {
			this.getView().showTipNotification(ResManager.loadKDString("数据不存在。", "BankPaymentBillList_0", "tmc-fca-formplugin", new Object[0]));
			return;
		}
		if (billIds.size() == 1) {
			// With a single source bill the query uses "=" and sorts newest first; with several it
			// uses "in" without an order.
			targetBills = QueryServiceHelper.query(targetBillType, "id", new QFilter[]{new QFilter("sourcebillid", "=", billIds.iterator().next())}, "createtime desc");
			if (null == targetBills || targetBills.size() == 0) {
				this.getView().showTipNotification(ResManager.loadKDString("没有生成对应的下游单据。", "BankPaymentBillList_1", "tmc-fca-formplugin", new Object[0]));
				return;
			}
		} else if (billIds.size() > 1) {
			targetBills = QueryServiceHelper.query(targetBillType, "id", new QFilter[]{new QFilter("sourcebillid", "in", billIds)});
			if (targetBills == null || targetBills.size() == 0) {
				this.getView().showTipNotification(ResManager.loadKDString("没有生成对应的下游单据。", "BankPaymentBillList_1", "tmc-fca-formplugin", new Object[0]));
				return;
			}
		}
		// Exactly one target bill is opened directly in view status.
		if (null != targetBills && targetBills.size() == 1) {
			BillShowParameter showParameter = new BillShowParameter();
			showParameter.setPkId(targetBills.get(0).get("id"));
			showParameter.setFormId(targetBillType);
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			showParameter.setStatus(OperationStatus.VIEW);
			showParameter.setCustomParam("isshowtoolbarap", "no");
			this.getView().showForm(showParameter);
		} else if (null != targetBills) {
			ListShowParameter showParameter = new ListShowParameter();
			showParameter.setIsolationOrg(false);
			showParameter.setBillFormId(targetBillType);
			List<QFilter> qFilters = new ArrayList<>();
			Set<Object> pks = new HashSet<>(targetBills.size());
			for (DynamicObject targetBill : targetBills) {
				pks.add(targetBill.get("id"));
			}
			qFilters.add(new QFilter("id", "in", pks));
			showParameter.getListFilterParameter().setQFilters(qFilters);
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			showParameter.setShowFilter(false);
			showParameter.setShowQuickFilter(false);
			showParameter.setCustomParam("isshowtoolbarap", "no");
			// The source param tells the opened list which trace was used: fca_transupbill for the
			// up trace, fca_transdownbill otherwise.
			showParameter.setCustomParam("source", sourceBillType.equalsIgnoreCase("tracebankupbill") ? "fca_transupbill" : "fca_transdownbill");
			this.getView().showForm(showParameter);
		}
	}

	/**
	 * Keeps only selected rows whose primary key is a Long, storing each key once; a selection
	 * with no such rows gives an empty set, which makes traceBankbill show the "data does not
	 * exist" tip.
	 */
	protected HashSet<Long> getSelectedBillIds() {
		HashSet<Long> billIds = new HashSet<>();
		IListView listView = (IListView) this.getView();
		for (ListSelectedRow row : listView.getSelectedRows()) {
			if (row.getPrimaryKeyValue() instanceof Long) {
				Long billId = (Long) row.getPrimaryKeyValue();
				if (!billIds.contains(billId)) {
					billIds.add(billId);
				}
			}
		}
		return billIds;
	}
}
