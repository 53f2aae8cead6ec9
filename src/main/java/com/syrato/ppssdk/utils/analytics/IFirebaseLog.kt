/*
 * Empty marker interface gives event logs and screen logs one shared type.
 */
package com.syrato.ppssdk.utils.analytics

interface IFirebaseLog
