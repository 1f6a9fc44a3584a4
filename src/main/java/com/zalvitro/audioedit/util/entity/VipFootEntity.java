/*
 * Empty marker item; VipFootViewBinder draws one footer row per instance.
 */
package com.zalvitro.audioedit.util.entity;

public class VipFootEntity {



    public VipFootEntity() {
    }
}
