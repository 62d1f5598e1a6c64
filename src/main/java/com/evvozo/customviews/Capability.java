package com.evvozo.customviews;

/**
 * One cell of the classroom app panel: its two labels (the second is shown after the cell is
 * switched), its icon resource (-1 for none) and its id.
 */
public class Capability {

    private int id;
    private String capabilityName;
    private String capabilityName2;
    private Integer icon;

    /**
     * @param icon icon resource id, -1 for none
     */
    public Capability(String capabilityName, String capabilityName2, Integer icon) {
        this.capabilityName = capabilityName;
        this.capabilityName2 = capabilityName2;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCapabilityName() {
        return capabilityName;
    }

    public String getCapabilityName2() {
        return capabilityName2;
    }

    public Integer getIcon() {
        return icon;
    }
}
