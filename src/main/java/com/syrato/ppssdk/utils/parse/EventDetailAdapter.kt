/*
 * Declares EventDetailAdapter as a class with no members or conversion methods.
 */
package com.syrato.ppssdk.utils.parse

class EventDetailAdapter
