// Stand-in of the host platform: base of list plug-ins; toolbar item clicks reach them directly.
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractListPlugin extends AbstractFormPlugin {
}
