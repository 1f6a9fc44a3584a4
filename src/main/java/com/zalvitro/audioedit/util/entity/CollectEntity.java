/*
 * A serializable record of one saved source text and its target text, along with user and language
 * fields. Only source and target have getters, which CollectViewBinder reads to fill a row.
 */
package com.zalvitro.audioedit.util.entity;

import java.io.Serializable;

public class CollectEntity implements Serializable {

    private String id;
    private String source;
    private String target;
    private String userid;
    private String languageType;
    private String bdLanguageType;
    private String dstLanguageType;
    private String dstBdLanguageType;
    private String remark1;
    private String remark2;
    private String remark3;


    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

}
