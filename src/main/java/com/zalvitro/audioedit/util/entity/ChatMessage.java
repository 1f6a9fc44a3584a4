/*
 * An empty class with no fields or methods.
 */
package com.zalvitro.audioedit.util.entity;

public class ChatMessage  {
}
