// Stand-in for the transport message library (outside code): a language in which news are offered; equal when the codes are equal.
package com.dalralix.dds3.transport.msg.news;

import java.io.Serializable;
import java.util.Objects;

public class NewsLanguage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private String name;
    private String nationalName;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNationalName() {
        return nationalName;
    }

    public void setNationalName(String nationalName) {
        this.nationalName = nationalName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NewsLanguage && Objects.equals(code, ((NewsLanguage) o).code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }

    @Override
    public String toString() {
        return code;
    }
}
