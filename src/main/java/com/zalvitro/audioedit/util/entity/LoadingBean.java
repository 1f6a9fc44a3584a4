/*
 * Empty marker item; LoadingViewBinder draws one loading row per instance.
 */
package com.zalvitro.audioedit.util.entity;

public class LoadingBean {

    public LoadingBean() {
    }

}
