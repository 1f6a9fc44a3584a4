// Stand-in for Matisse's CaptureStrategy (not served by any registry): where camera shots would be
// stored. No caller switches capture on, so nothing reads it.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
