/*
 * Pairs a name with a boolean power flag, both set by the constructor.
 */
package com.dalradex.structs;

public class PowerItem {
    public String name;
    public boolean power;

    public PowerItem(String name, boolean power) {
        this.name = name;
        this.power = power;
    }
}
