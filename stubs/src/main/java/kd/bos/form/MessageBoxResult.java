// Stand-in of the host platform: values of MessageBoxResult.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
