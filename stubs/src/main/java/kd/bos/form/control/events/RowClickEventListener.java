// Stand-in of the host platform: receives row clicks of a grid (nothing the project handles).
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
