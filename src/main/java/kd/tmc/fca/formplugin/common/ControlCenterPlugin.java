/*
 * Shows counts of transfer-up, transfer-down and transfer bills by status on a dashboard, and
 * opens the matching list or a blank bill when a count label or add button is clicked. When the
 * form is created or refreshed, each key in ASYN_LOAD_PROPS gets a loading image and an async
 * client callback action. When the client calls back, clientCallBack builds a zero-filled count
 * map, runs the query for that key, writes the labels and swaps the image back to the label. The
 * progress bar's onProgress repeats the same callbacks without the loading image. Counts and lists
 * are narrowed to org IDs the current user is authorized for whenever the helper returns a list
 * rather than null.
 */
package kd.tmc.fca.formplugin.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.errorcode.TransErrorCode;
import kd.tmc.fca.common.exception.FcaException;

/**
 * 统一 控制面板 plugin
 */
public class ControlCenterPlugin extends AbstractFormPlugin implements ClickListener, ProgresssListener {
    private static final Long PAYBILL_SPAN = 1257237460727909376L;
    private static final Long PAYBILL_SYN= 993266082510901248L;
    /**
     * Bill type IDs that getCasTransferCountByStatus uses as a billtype IN filter, so the transfer
     * counts only include cas_paybill rows of these two types.
     */
    private List<Long> billList = Arrays.asList(PAYBILL_SPAN, PAYBILL_SYN);

    /**
     * Used only by applyTransFerValue to log the count it read.
     */
    private static final Log logger = LogFactory.getLog(ControlCenterPlugin.class);
    private static final String REFRESH = "refresh";
    private static final String LOADING_IMAGE = "/images/pc/other/xtfw_loading_32_32.gif";
    /**
     * Each key serves as a label control key, a client callback name and a count map key at once.
     * uptempnum and downtempnum each stand for a group of three labels filled by one callback,
     * which is why their submitted and audited siblings are not listed separately.
     */
    private static final List<String> ASYN_LOAD_PROPS = Arrays.asList("uprequestnum", "transferrequestnum", "downrequestnum",
            "downtempnum", "uptempnum",
            "transfertempnum", "transfersubmittednum", "transferaudittednum");

    /**
     * Registers this plugin for toolbar item clicks and for progressbarap events, so the bar
     * started in afterCreateNewData later drives onProgress.
     */
    @Override
    public void initialize() {
        super.initialize();
        ProgressBar bar = this.getControl("progressbarap");
        this.addItemClickListeners("toolbarap");
        bar.addProgressListener(this);
    }

    @Override
    public void registerListener(EventObject e) {
        // Every indicator label and add button goes through click, which dispatches on the control
        // key.
        super.registerListener(e);
        //划款设置指标
        this.addClickListeners("uprequestnum", "downrequestnum", "transferrequestnum");
        //上划设置指标
        this.addClickListeners("uptempnum", "upsubmittednum", "upaudittednum", "uppayednum");
        //下划设置指标
        this.addClickListeners("downtempnum", "downsubmittednum", "downaudittednum", "downpayednum");
        //划拨设置指标
        this.addClickListeners("transfertempnum", "transfersubmittednum", "transferaudittednum", "transferpayednum");
        //设置新增按钮
        this.addClickListeners("btn_transdown_addnew", "btn_transup_addnew", "btn_transfer_addnew");

        // The toolbar item with this key is handled by itemClick, which reloads every count.
        this.addClickListeners(REFRESH);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // A manual refresh shows loading images, unlike the periodic refresh from onProgress.
        if (REFRESH.equals(key)) {
            this.setActionRefreshAll(true);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The bar is started before the first load so its progress events keep the counts updated
        // after the initial callbacks.
        ProgressBar bar = this.getControl("progressbarap");
        bar.start();
        this.setActionRefreshAll(true);
    }

    /**
     * Sends one async action per key in ASYN_LOAD_PROPS, so each count query runs in its own
     * client round trip. setLoadingImg is false when called from onProgress, so labels keep their
     * old values until new ones arrive.
     */
    private void setActionRefreshAll(boolean setLoadingImg) {
        for (String name : ASYN_LOAD_PROPS) {
            sendActionRefresh(name, setLoadingImg);
        }
    }

    /**
     * 设置加载图片（控件名约定：image + 字段名）是否显示，标签则相反
     */
    private void setLoadingImg(String name, Boolean isVisible) {
        // The "vi" metadata sets visibility. The image control's key is "image" plus the field
        // name, and the label gets the opposite value, so only one of the pair shows at a time.
        Map<String, Object> imageMetadata = new HashMap<>();
        imageMetadata.put("vi", isVisible);
        imageMetadata.put("imageKey", LOADING_IMAGE);
        this.getView().updateControlMetadata("image" + name, imageMetadata);//image + fieldName

        Map<String, Object> labelMetadata = new HashMap<>();
        labelMetadata.put("vi", !isVisible);
        this.getView().updateControlMetadata(name, labelMetadata);

        // The downtempnum and uptempnum callbacks fill three labels, so their submitted and
        // audited siblings toggle with them. The recursion stops after one level because the
        // sibling names match neither branch.
        if ("downtempnum".equals(name)) {
            this.setLoadingImg("downsubmittednum", isVisible);
            this.setLoadingImg("downaudittednum", isVisible);
        }
        if ("uptempnum".equals(name)) {
            this.setLoadingImg("upsubmittednum", isVisible);
            this.setLoadingImg("upaudittednum", isVisible);
        }
    }

    /**
     * 异步发送actionid
     */
    private void sendActionRefresh(String name, boolean setLoadingImg) {
        // The image is only switched on here. clientCallBack switches it off after the labels are
        // written.
        if (setLoadingImg) {
            this.setLoadingImg(name, Boolean.TRUE);
        }
        // The client later calls back with this name, which reaches clientCallBack as the event
        // name. The duration and async values are passed to the client as given.
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        Map<String, Object> param = new HashMap<>();
        param.put("name", name);
        param.put("duration", 100);
        param.put("async", Boolean.TRUE);
        proxy.addAction("addClientCallBack", param);
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        // Callbacks whose name is not in ASYN_LOAD_PROPS are ignored, so the loading image is only
        // reset for keys this plugin sent.
        String name = e.getName();
        if (ASYN_LOAD_PROPS.contains(name)) {
            // A fresh map with every key at 0 is built for each callback. A query only overwrites
            // its own keys, so a key whose query finds no row still shows "0".
            Map<String, Integer> valueMap = this.getTransUpAndDownDefaultValue();
            switch (name) {
                case "uprequestnum":
                    this.applyTransUpValue(valueMap);
                    this.setLabelText(name, valueMap);
                    break;
                case "downrequestnum":
                    this.applyTransDownValue(valueMap);
                    this.setLabelText(name, valueMap);
                    break;
                case "transferrequestnum":
                    this.applyTransFerValue(valueMap);
                    this.setLabelText(name, valueMap);
                    break;
                //下划
                case "downtempnum":
                    // One callback computes three counts with one authorization lookup and fills
                    // all three labels of the group. The same happens for uptempnum below.
                    this.transDownValue(valueMap);
                    this.setLabelText("downtempnum", valueMap);
                    this.setLabelText("downsubmittednum", valueMap);
                    this.setLabelText("downaudittednum", valueMap);
                    break;
                //上划设置指标数据
                case "uptempnum":
                    this.transUpValue(valueMap);
                    this.setLabelText("uptempnum", valueMap);
                    this.setLabelText("upsubmittednum", valueMap);
                    this.setLabelText("upaudittednum", valueMap);
                    break;
                //划拨设置指标数据
                case "transfertempnum":
                    // Each transfer status label has its own callback, so each counts only its own
                    // status group.
                    transFerValueByStatus(name, valueMap);
                    this.setLabelText(name, valueMap);
                    break;
                case "transfersubmittednum":
                    transFerValueByStatus(name, valueMap);
                    this.setLabelText(name, valueMap);
                    break;
                case "transferaudittednum":
                    transFerValueByStatus("transferaudittednum", valueMap);
                    this.setLabelText(name, valueMap);
                    break;
                default:
                    break;
            }
            // Runs after the labels are written, so the real value appears as the image hides. It
            // also runs for listed names that fall to default.
            this.setLoadingImg(name, Boolean.FALSE);
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Status values passed to the list openers match the status groups the count queries use
        // for the same label, so a clicked number leads to the bills it counted.
        Control srcControl = (Control) evt.getSource();
        String key = srcControl.getKey();
        if ("btn_transup_addnew".equalsIgnoreCase(key)) {
            this.showBillEdit("fca_transupbill");
        } else if (srcControl.getKey().equalsIgnoreCase("btn_transdown_addnew")) {
            this.showBillEdit("fca_transdownbill");
        } else if ("btn_transfer_addnew".equalsIgnoreCase(key)) {
            this.showBillEdit("cas_paybill_spanmainpart");
        } else if ("uprequestnum".equals(key)) {
            goApplyTransupList(BillStatusEnum.AUDIT.getValue());
        } else if ("downrequestnum".equals(key)) {
            goApplyTransdownList(BillStatusEnum.AUDIT.getValue());
        } else if ("uptempnum".equals(key)) {
            this.goTransupList(BillStatusEnum.SAVE.getValue());
        } else if ("upsubmittednum".equals(key)) {
            this.goTransupList(BillStatusEnum.SUBMIT.getValue());
        } else if ("upaudittednum".equals(key)) {
            // Audited covers two statuses, passed comma-joined in one string, the same pair
            // transUpValue counts for upaudittednum.
            this.goTransupList(BillStatusEnum.AUDIT.getValue() + "," + BillStatusEnum.PAYING.getValue());
        } else if ("downtempnum".equals(key)) {
            this.goTransdownList(BillStatusEnum.SAVE.getValue());
        } else if ("downsubmittednum".equals(key)) {
            this.goTransdownList(BillStatusEnum.SUBMIT.getValue());
        } else if ("downaudittednum".equals(key)) {
            this.goTransdownList(BillStatusEnum.AUDIT.getValue() + "," + BillStatusEnum.PAYING.getValue());
        } else if ("transferrequestnum".equalsIgnoreCase(key)) {
            // Opens the transfer application list with the audited status that applyTransFerValue
            // counts.
            this.goApplyTransferList(BillStatusEnum.AUDIT.getValue());
        } else if ("transfertempnum".equalsIgnoreCase(key)) {
            this.goTransferList(BillStatusEnum.SAVE.getValue());
        } else if ("transfersubmittednum".equalsIgnoreCase(key)) {
            this.goTransferList(BillStatusEnum.SUBMIT.getValue());
        } else if ("transferaudittednum".equalsIgnoreCase(key)) {
            // The AUDIT value plus the literal "E", comma-joined, is passed as the status custom
            // param of the transfer list.
            this.goTransferList(BillStatusEnum.AUDIT.getValue() + ",E");
        }

    }

    /**
     * 待处理调拨申请
     */
    private void goApplyTransferList(String status) {
        ListShowParameter para = new ListShowParameter();
        para.setBillFormId("cas_transferapply");
        para.setFormId("bos_list");
        //打开样式：主Tab页
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.getOpenStyle().setTargetKey("_submaintab_");

        String appId = this.getView().getFormShowParameter().getAppId();
        // The authorized bank org IDs are passed to the list together with the same billstatus,
        // paidstatus and invalidflag conditions that applyTransFerValue counts with.
        List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, "fca_control_index", "04PGNGN13ZLV");
        para.setCustomParam("authOrgIds", authOrgIds);
        para.setCustomParam("billstatus", status);
        para.setCustomParam("ismergerows", Boolean.FALSE); //不汇总显示
        para.setCustomParam("isUnTreated",Boolean.TRUE); //列表过滤，查询待处理
        para.setCustomParam("paidstatus", "A");
        para.setCustomParam("invalidflag", Boolean.FALSE);
        para.setCaption(ResManager.loadKDString("未处理调拨申请单", "ControlCenterPlugin_01", "tmc-fca-formplugin"));
        this.getView().showForm(para);
    }

    /**
     * 待处理上划申请
     */
    private void goApplyTransupList(String status) {
        String appId = this.getView().getFormShowParameter().getAppId();
        List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgIdList(
                RequestContext.get().getCurrUserId(), appId, "fca_control_index", "04PGNGN13ZLV");
        // Throws only when the helper returns a non-null empty list, meaning the user has no
        // authorized org. A null result means no restriction, and the list opens.
        if (authOrgIds != null && EmptyUtil.isEmpty(authOrgIds)) {
            throw new FcaException(new TransErrorCode().MUSTUNTRANSUPQX());
        }
        ListShowParameter para = new ListShowParameter();
        para.setBillFormId("fca_applytransupbill");
        para.setFormId("bos_list");
        //打开样式：主Tab页
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.getOpenStyle().setTargetKey("_submaintab_");
        // The equality filter is serialized to a string because custom params carry it to the list
        // form.
        QFilter filter = new QFilter("billstatus", QCP.equals, status);
        para.setCustomParam("filter", filter.toSerializedString());
        para.setCustomParam("ismergerows", Boolean.FALSE); //不汇总显示
        para.setCustomParam("isUnTreated", Boolean.TRUE); //待处理单据标志
        para.setCaption(ResManager.loadKDString("未处理上划申请单", "ControlCenterPlugin_0", "tmc-fca-formplugin"));
        this.getView().showForm(para);
    }

    /**
     * 待处理下划申请
     */
    private void goApplyTransdownList(String status) {
        String appId = this.getView().getFormShowParameter().getAppId();
        List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgIdList(RequestContext.get().getCurrUserId(), appId, "fca_control_index", "04PGNGN13ZLV");
        // Same rule as for transfer-up: a non-null empty org list stops the list from opening with
        // an error, while null lets it open.
        if (authOrgIds != null && EmptyUtil.isEmpty(authOrgIds)) {
            throw new FcaException(new TransErrorCode().MUSTUNTRANSDOWNQX());
        }
        ListShowParameter para = new ListShowParameter();
        para.setBillFormId("fca_applytransdownbill");
        para.setFormId("bos_list");
        //打开样式：主Tab页
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.getOpenStyle().setTargetKey("_submaintab_");
        QFilter filter = new QFilter("billstatus", QCP.equals, status);
        para.setCustomParam("filter", filter.toSerializedString());
        para.setCustomParam("ismergerows", Boolean.FALSE); //不汇总显示
        para.setCustomParam("isUnTreated", Boolean.TRUE); //待处理单据标志
        // The caption key differs from the transfer-up one, so each list tab gets its own
        // localized title.
        para.setCaption(ResManager.loadKDString("未处理请款申请单", "ControlCenterPlugin_1", "tmc-fca-formplugin"));

        this.getView().showForm(para);
    }

    /**
     * 列表获取
     */
    private void goTransferList(String status) {
        ListShowParameter para = new ListShowParameter();
        para.setBillFormId("cas_paybill_spanmainpart");
        para.setFormId("bos_list");
        //打开样式：主Tab页
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.getOpenStyle().setTargetKey("_submaintab_");

        // The status string goes to the list raw, possibly as several comma-joined values from
        // click.
        para.setCustomParam("status", status);
        para.setCustomParam("isUnTreated", Boolean.TRUE); //待处理单据标志
        para.setCaption(ResManager.loadKDString("调拨处理列表", "ControlCenterPlugin_11", "tmc-fca-formplugin"));
        this.getView().showForm(para);
    }

    /**
     * 列表获取
     */
    private void goTransupList(String status) {
        ListShowParameter para = new ListShowParameter();
        para.setBillFormId("fca_transupbill");
        para.setFormId("bos_list");
        //打开样式：主Tab页
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.getOpenStyle().setTargetKey("_submaintab_");

        // The filter is "billstatus:" followed by the status. For upaudittednum, click builds
        // "billstatus:" + AUDIT value + "," + PAYING value.
        String filterStr = "billstatus" + ":" + status;
        para.setCustomParam("filter", filterStr);
        this.getView().showForm(para);
    }

    /**
     * 列表获取
     */
    private void goTransdownList(String status) {
        ListShowParameter para = new ListShowParameter();
        para.setBillFormId("fca_transdownbill");
        para.setFormId("bos_list");
        //打开样式：主Tab页
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.getOpenStyle().setTargetKey("_submaintab_");

        // Built the same way as in goTransupList, with the status string placed after
        // "billstatus:".
        String filterStr = "billstatus" + ":" + status;
        para.setCustomParam("filter", filterStr);
        this.getView().showForm(para);
    }

    /**
     * 新增formId对于的单据
     */
    private void showBillEdit(String formId) {
        // Opens a new blank bill of the given form in a new main tab. No custom params are passed.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.getOpenStyle().setTargetKey("_submaintab_"); //固定类型
        this.getView().showForm(showParameter);
    }

    /**
     * 往界面上的标签赋值（界面上的指标结果）
     */
    private void setLabelText(Map<String, Integer> countMap) {
        // Null or empty maps write nothing. Each entry's key must be a Label control on this view,
        // and a null count is shown as "0".
        if (countMap != null && !countMap.isEmpty()) {
            for (Map.Entry<String, Integer> entry : countMap.entrySet()) {
                String controlKey = entry.getKey();
                Integer num = entry.getValue();
                Label label = this.getView().getControl(controlKey);
                label.setText(num == null ? "0" : num.toString());
            }
        }
    }

    /**
     * Missing controls are skipped. A missing or null count, which can come from a null cnt
     * column, is shown as "0".
     */
    private void setLabelText(String key, Map<String, Integer> countMap) {
        Integer count = countMap.get(key);
        Control control = this.getView().getControl(key);
        if (control != null) {
            ((Label) control).setText(count == null ? "0" : count.toString());
        }
    }

    private Map<String, Integer> getTransUpAndDownDefaultValue() {
        // Twelve indicator keys, all starting at 0. Initial capacity 15 holds them without
        // resizing.
        Map<String, Integer> map = new HashMap<>(15);
        int defaultValue = 0;
        //申请待处理数量 上划
        map.put("uprequestnum", defaultValue);
        //申请待处理数量 下划
        map.put("downrequestnum", defaultValue);
        //草稿
        map.put("uptempnum", defaultValue);
        //已提交
        map.put("upsubmittednum", defaultValue);
        //审批通过(已付款)
        map.put("upaudittednum", defaultValue);
        //草稿
        map.put("downtempnum", defaultValue);
        //已提交
        map.put("downsubmittednum", defaultValue);
        //已付款(审批通过)
        map.put("downaudittednum", defaultValue);
        //待处理调拨申请
        map.put("transferrequestnum", defaultValue);
        map.put("transfertempnum", defaultValue);
        map.put("transfersubmittednum", defaultValue);
        map.put("transferaudittednum", defaultValue);
        return map;
    }

    /**
     * 待处理调拨申请单：单据状态：已审核，付款状态：A，未作废
     */
    private void applyTransFerValue(Map<String, Integer> map) {
        // A null org list adds no applyorg filter. A non-null list, even an empty one, restricts
        // applyorg to those IDs.
        List<QFilter> filters = new ArrayList<>();
        String appId = this.getView().getFormShowParameter().getAppId();
        List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgIdList(RequestContext.get().getCurrUserId(), appId, "fca_control_index", "04PGNGN13ZLV");
        if (authOrgIds != null) {
            filters.add(new QFilter("applyorg", QCP.in, authOrgIds));
        }
        //此时单据状态是已审核
        String selectFields = "count(id) bcount";
        filters.add(new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue()));
        filters.add(new QFilter("paidstatus", QCP.equals, "A"));
        filters.add(new QFilter("invalidflag", QCP.not_equals, Boolean.TRUE));
        // queryOne returns a single aggregated row whose count is aliased bcount.
        DynamicObject apply = QueryServiceHelper.queryOne("cas_transferapply", selectFields, filters.toArray(new QFilter[]{}));
        int count = apply.getInt("bcount");
        logger.info("applyTransFerValue()-size:" + count);

        //赋值结果给相应的指标
        map.put("transferrequestnum", count);
    }

    /**
     * 待处理上划申请单：单据状态：已审核，单据分录：是否生成单据：否
     */
    private void applyTransUpValue(Map<String, Integer> map) {
        String appId = this.getView().getFormShowParameter().getAppId();
        List<QFilter> filters = new ArrayList<>();
        // This count uses a different permission item from the other lookups and filters on
        // parentorg.
        List<Long> authOrgIdList = TmcOrgDataHelper.getAuthorizedBankOrgIdList(RequestContext.get().getCurrUserId(), appId, "fca_control_index", "04PGH52CSKRY");
        if (authOrgIdList != null) {
            filters.add(new QFilter("parentorg", QCP.in, authOrgIdList));
        }
        filters.add(new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue()));
        // 只显示未生成下游单据
        filters.add(new QFilter("entrys.isgeneratebill", QCP.not_equals, "1"));
        String selectFields = "count(id) cnt";
        // Try-with-resources closes the DataSet even if reading fails. Without a row, uprequestnum
        // keeps its default 0.
        try (DataSet applyTransupDataSet = QueryServiceHelper.queryDataSet("applyTransUpValue()", "fca_applytransupbill", selectFields, filters.toArray(new QFilter[]{}), null)) {
            //统计语句应该不会为空
            if (applyTransupDataSet.hasNext()) {
                Integer newCount = applyTransupDataSet.next().getInteger("cnt");
                //赋值结果给相应的指标
                map.put("uprequestnum", newCount);
            }
        }
    }

    /**
     * 待处理请款申请单：单据状态：已审核，单据分录：是否生成单据：否
     */
    private void applyTransDownValue(Map<String, Integer> map) {
        String appId = this.getView().getFormShowParameter().getAppId();
        List<QFilter> filters = new ArrayList<>();
        // Filters on parentorg like transfer-up, but uses the same permission item as the transfer
        // lookups.
        List<Long> authorizedAccountLegalOrgId = TmcOrgDataHelper.getAuthorizedBankOrgIdList(RequestContext.get().getCurrUserId(), appId, "fca_control_index", "04PGNGN13ZLV");
        if (authorizedAccountLegalOrgId != null) {
            filters.add(new QFilter("parentorg", QCP.in, authorizedAccountLegalOrgId));
        }
        filters.add(new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue()));
        // 只显示未生成下游单据
        filters.add(new QFilter("entrys.isgeneratebill", QCP.not_equals, "1"));
        String selectFields = "count(id) cnt";

        // Closed by try-with-resources. If the count row is absent, downrequestnum stays 0.
        try (DataSet datas = QueryServiceHelper.queryDataSet("applyTransUpValue()", "fca_applytransdownbill", selectFields, filters.toArray(new QFilter[]{}), null)) {
            //统计语句应该不会为空
            if (datas.hasNext()) {
                Integer newCount = datas.next().getInteger("cnt");
                //赋值结果给相应的指标
                map.put("downrequestnum", newCount);
            }
        }
    }

    /**
     * 上划设置的指标统计：暂存、已提交、已付款（审核通过）
     */
    private void transUpValue(Map<String, Integer> map) {
        String appId = this.getView().getFormShowParameter().getAppId();
        // The permission lookup here uses the fca_transupbill form, not the dashboard form. Each
        // of the three groups below is a separate count query through getTranCountByStatus.
        List<Long> authOrgIdList = TmcOrgDataHelper.getAuthorizedBankOrgIdList(
                RequestContext.get().getCurrUserId(), appId, "fca_transupbill", "47156aff000000ac");
        String[] saveStatusArr = new String[]{BillStatusEnum.SAVE.getValue()};
        String[] submitStatusArr = new String[]{BillStatusEnum.SUBMIT.getValue()};
        // Audited groups AUDIT and PAYING, matching what click passes for upaudittednum.
        String[] payingStatusArr = new String[]{BillStatusEnum.AUDIT.getValue(), BillStatusEnum.PAYING.getValue()};
        Integer savedCount = getTranCountByStatus("fca_transupbill", saveStatusArr, authOrgIdList);
        Integer submitedCount = getTranCountByStatus("fca_transupbill", submitStatusArr, authOrgIdList);
        Integer payingCount = getTranCountByStatus("fca_transupbill", payingStatusArr, authOrgIdList);

        // For example, three saved bills, one submitted and none audited or paying give 3, 1 and 0
        // for the three labels in this group.
        map.put("uptempnum", savedCount);
        map.put("upsubmittednum", submitedCount);
        map.put("upaudittednum", payingCount);
    }

    private Map<String, Integer> transDownValue(Map<String, Integer> map) {
        String appId = this.getView().getFormShowParameter().getAppId();
        // Authorization is looked up against the fca_transdownbill form. Org filtering for the
        // counts is applied inside getTranCountByStatus.
        List<Long> authOrgIdList = TmcOrgDataHelper.getAuthorizedBankOrgIdList(RequestContext.get().getCurrUserId(), appId, "fca_transdownbill", "47156aff000000ac");
        String[] saveStatusArr = new String[]{BillStatusEnum.SAVE.getValue()};
        String[] submitStatusArr = new String[]{BillStatusEnum.SUBMIT.getValue()};
        String[] payingStatusArr = new String[]{BillStatusEnum.AUDIT.getValue(), BillStatusEnum.PAYING.getValue()};
        // Same three status groups as transfer-up, run against fca_transdownbill. The map passed
        // in is returned after the three down keys are written.
        Integer savedCount = getTranCountByStatus("fca_transdownbill", saveStatusArr, authOrgIdList);
        Integer submitedCount = getTranCountByStatus("fca_transdownbill", submitStatusArr, authOrgIdList);
        Integer payingCount = getTranCountByStatus("fca_transdownbill", payingStatusArr, authOrgIdList);

        map.put("downtempnum", savedCount);
        map.put("downsubmittednum", submitedCount);
        map.put("downaudittednum", payingCount);
        return map;
    }

    /**
     * Counts bills of entity whose billstatus is in statusArr. A null org list means no company
     * filter. Returns 0 when no row comes back, and may return null if the cnt column is null.
     */
    private Integer getTranCountByStatus(String entity, String[] statusArr, List<Long> authOrgIdList) {
        List<QFilter> filters = new ArrayList<>(2);
        if (authOrgIdList != null) {
            filters.add(new QFilter("company", QCP.in, authOrgIdList));
        }
        filters.add(new QFilter("billstatus", QCP.in, statusArr));
        String selectFields = "count(id) cnt";
        // The first argument is only the query's tag. The DataSet is closed by try-with-resources
        // on every path.
        try (DataSet datas = QueryServiceHelper.queryDataSet("getTranCountByStatus()", entity, selectFields, filters.toArray(new QFilter[]{}), null)) {
            if (datas.hasNext()) {
                return datas.next().getInteger("cnt");
            }
        }
        return 0;
    }

    /**
     * Maps the control key to its status group: SAVE, SUBMIT, or AUDIT plus BEING. An unknown key
     * runs no query and returns the map unchanged.
     */
    private Map<String, Integer> transFerValueByStatus(String controlName, Map<String, Integer> map) {
        String appId = this.getView().getFormShowParameter().getAppId();
        List<Long> authOrgIdList = TmcOrgDataHelper.getAuthorizedBankOrgIdList(RequestContext.get().getCurrUserId(), appId, "fca_control_index", "04PGNGN13ZLV");
        String[] statusArr = null;
        if ("transfertempnum".equals(controlName)) {
            statusArr = new String[]{BillStatusEnum.SAVE.getValue()};
        } else if ("transfersubmittednum".equals(controlName)) {
            statusArr = new String[]{BillStatusEnum.SUBMIT.getValue()};
        } else if ("transferaudittednum".equals(controlName)) {
            statusArr = new String[]{BillStatusEnum.AUDIT.getValue(), BillStatusEnum.BEING.getValue()};
        }
        if (statusArr != null) {
            Integer count = getCasTransferCountByStatus(statusArr, authOrgIdList);
            map.put(controlName, count);
        }
        return map;
    }

    /**
     * Counts cas_paybill rows in the given statuses that have sourcetype FCA and a billtype in
     * billList. A null org list drops the org filter, and no row returns 0.
     */
    private Integer getCasTransferCountByStatus(String[] statusArr, List<Long> authOrgIdList) {
        List<QFilter> filters = new ArrayList<>(3);
        if (authOrgIdList != null) {
            filters.add(new QFilter("org", QCP.in, authOrgIdList));
        }
        filters.add(new QFilter("billstatus", QCP.in, statusArr));
        filters.add(new QFilter("sourcetype", QCP.equals, "FCA"));
        filters.add(new QFilter("billtype", QCP.in, this.billList));
        String selectFields = "count(id) cnt";
        try (DataSet datas = QueryServiceHelper.queryDataSet("getTransUpAndDownValue_cas_paybill", "cas_paybill", selectFields, filters.toArray(new QFilter[]{}), null)) {
            if (datas.hasNext()) {
                return datas.next().getInteger("cnt");
            }
        }
        return 0;
    }

    /**
     * 根据单据状态获取对应的控件key
     */
    private String getTransupControlKeyByStatus(String status) {
        String controlKey = null;
        if (status.equals(BillStatusEnum.SAVE.getValue())) {
            controlKey = "uptempnum";
        } else if (status.equals(BillStatusEnum.SUBMIT.getValue())) {
            controlKey = "upsubmittednum";
        } else if (status.equals(BillStatusEnum.AUDIT.getValue()) || status.equals(BillStatusEnum.PAYING.getValue())) {
            controlKey = "upaudittednum";
        }
        return controlKey;
    }

    /**
     * 根据单据状态获取对应的控件key
     */
    private String getTransdownControlKeyByStatus(String status) {
        // Same mapping as for transfer-up, returning the transfer-down label keys.
        String controlKey = null;
        if (status.equals(BillStatusEnum.SAVE.getValue())) {
            controlKey = "downtempnum";
        } else if (status.equals(BillStatusEnum.SUBMIT.getValue())) {
            controlKey = "downsubmittednum";
        } else if (status.equals(BillStatusEnum.AUDIT.getValue()) || status.equals(BillStatusEnum.PAYING.getValue())) {
            controlKey = "downaudittednum";
        }
        return controlKey;
    }

    /**
     * 根据单据状态获取对应的控件key
     */
    private String getTransferControlKeyByStatus(String status) {
        // Same mapping for transfer labels, where AUDIT and the literal "E" both give
        // transferaudittednum.
        String controlKey = null;
        if (status.equals(BillStatusEnum.SAVE.getValue())) {
            controlKey = "transfertempnum";
        } else if (status.equals(BillStatusEnum.SUBMIT.getValue())) {
            controlKey = "transfersubmittednum";
        } else if (status.equals(BillStatusEnum.AUDIT.getValue()) || status.equals("E")) {
            controlKey = "transferaudittednum";
        }
        return controlKey;
    }

    @Override
    public void onProgress(ProgressEvent event) {
        // Re-sends every async action without the loading image, so labels keep showing their old
        // values until the new counts arrive. The event's progress is then set to 10.
        this.setActionRefreshAll(false);
        event.setProgress(10);
    }

}
