package com.torlevia.cmarccompany.model;

/**
 * One row of the open-source licence list. HEADER and FOOTER rows show only content.
 */
public class OpenLiecense {
    Type mType;
    String content;
    String link;
    String copyRight;

    public OpenLiecense(Type type, String content, String link, String copyRight) {
        this.mType = type;
        this.content = content;
        this.link = link;
        this.copyRight = copyRight;
    }

    public Type getmType() {
        return mType;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getCopyRight() {
        return copyRight;
    }

    public enum Type {
        HEADER, CONTENT, FOOTER
    }
}
