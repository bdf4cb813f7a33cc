// Stand-in of the host platform: what a bill form is opened with, including the record's id.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    @Override
    public String describe() {
        return super.describe() + (pkId == null ? "" : " id=" + pkId);
    }
}
