/*
 * Selection state and a label for a list item. Both fields are transient, so Gson and Java
 * serialization skip them and they live only in memory, starting unchecked.
 */
package cn.tortador.bean;

/**
 * 可选中的条目
 */
public class Checked {
    private transient boolean checked;
    private transient String checkedLabel;

    public Checked() {
    }

    public Checked(String checkedLabel) {
        this.checkedLabel = checkedLabel;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCheckedLabel() {
        return checkedLabel;
    }
}
