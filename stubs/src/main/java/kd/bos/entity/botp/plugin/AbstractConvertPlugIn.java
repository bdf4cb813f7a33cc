// Stand-in of the host platform: base of conversion-rule plug-ins.
package kd.bos.entity.botp.plugin;

import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;

public class AbstractConvertPlugIn {
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
    }
}
