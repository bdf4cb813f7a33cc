// Stand-in of the host platform: values of ConfirmTypes.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
