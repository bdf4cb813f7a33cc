// Stand-in of the host platform: values of ShowType.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, NewWindow
}
