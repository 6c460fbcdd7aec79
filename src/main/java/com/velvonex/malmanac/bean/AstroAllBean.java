package com.velvonex.malmanac.bean;

/**
 * One constellation of the list: its id, name, date range and picture URL.
 */
public class AstroAllBean {
    private int astroid;
    private String astroname;
    private String date;
    private String pic;

    public AstroAllBean(int astroid, String astroname, String date, String pic) {
        this.astroid = astroid;
        this.astroname = astroname;
        this.date = date;
        this.pic = pic;
    }

    public int getAstroid() {
        return astroid;
    }

    public String getAstroname() {
        return astroname;
    }

    public String getDate() {
        return date;
    }

    public String getPic() {
        return pic;
    }
}
