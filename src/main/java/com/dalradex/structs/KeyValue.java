package com.dalradex.structs;

/**
 * One printed line of a report: a caption and its figure.
 */
public class KeyValue {

    public String key = "";
    public String value = "";

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
