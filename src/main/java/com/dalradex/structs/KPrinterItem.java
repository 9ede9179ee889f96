/*
 * Serializable bean for a printer entry: id, name, netip and netport address fields, an int online
 * flag, a width and info. Getters and setters pass values straight through without range checks,
 * so a port outside 0-65535 or a null netip is kept as given.
 */
package com.dalradex.structs;

import java.io.Serializable;

public class KPrinterItem implements Serializable {
    private static final long serialVersionUID = -7872707931865325798L;
    /**
     * -1 until setId assigns an id.
     */
    private int id = -1;
    /**
     * name, netip and info start null, so their getters can return null until set.
     */
    private String name = null;
    private String netip = null;
    private int netport = 0;
    private int online = 0;
    /**
     * Defaults to 58; setWidth accepts any int.
     */
    private int width = 58;
    private String info = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNetip() {
        return netip;
    }

    public void setNetip(String netip) {
        this.netip = netip;
    }

    public int getNetport() {
        return netport;
    }

    public void setNetport(int netport) {
        this.netport = netport;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
