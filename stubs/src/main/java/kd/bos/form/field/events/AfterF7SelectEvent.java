// Stand-in of the host platform: a record was picked in a lookup; the input value is its id.
package kd.bos.form.field.events;

public class AfterF7SelectEvent {
    private final Object inputValue;

    public AfterF7SelectEvent(Object inputValue) {
        this.inputValue = inputValue;
    }

    public Object getInputValue() {
        return inputValue;
    }
}
