// Stand-in of the host platform: values of MessageBoxOptions.
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo
}
