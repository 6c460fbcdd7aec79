package com.velvonex.malmanac.bean;

/**
 * One dream from the lookup: its name and its content.
 */
public class DreamBean {
    private String name;
    private String content;

    public DreamBean(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
