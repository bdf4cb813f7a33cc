// Stand-in of the host platform: receives clicks on toolbar items.
package kd.bos.form.control.events;

public interface ItemClickListener {
    void itemClick(ItemClickEvent evt);
}
