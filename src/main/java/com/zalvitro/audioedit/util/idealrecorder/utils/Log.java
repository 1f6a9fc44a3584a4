/*
 * An empty class with no fields or methods.
 */
package com.zalvitro.audioedit.util.idealrecorder.utils;

public class Log {
}
