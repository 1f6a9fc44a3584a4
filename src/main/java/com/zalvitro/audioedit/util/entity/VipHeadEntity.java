/*
 * Empty marker item; VipHeadViewBinder draws one header row per instance.
 */
package com.zalvitro.audioedit.util.entity;

public class VipHeadEntity {



    public VipHeadEntity() {
    }
}
