/*
 * Name/value pair with a default constructor and setters, a shape Gson can fill from the page's
 * header parameters.
 */
package com.jaldevo.library.wbkit.jsapi;

/**
 * 请求头参数（name/value），由 H5 的 headerParam 传入
 */
public class ParamBean {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
