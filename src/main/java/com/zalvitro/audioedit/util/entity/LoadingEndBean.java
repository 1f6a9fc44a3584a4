/*
 * Empty marker item; LoadingEndViewBinder draws one fixed row per instance.
 */
package com.zalvitro.audioedit.util.entity;

public class LoadingEndBean {

    public LoadingEndBean() {
    }

}
