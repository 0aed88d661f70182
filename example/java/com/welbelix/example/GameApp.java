/*
 * Extends FusionSDKApplication so the SDK's application lifecycle hooks run in the example app.
 */
package com.welbelix.example;

public class GameApp extends com.welbelix.fusionsdk.FusionSDKApplication {}
