package com.tallevel.voicechanger.ads;

/**
 * Ad manager wrapper
 */
public abstract class BaseAdManager extends AdManager {
}
