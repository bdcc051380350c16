/*
 * Enumerates ad positions on a screen; only the content slot exists.
 */
package com.mivorio.dev585582.app558032.ads;

/**
 * Where on a screen an ad is shown.
 */
public enum AdPlacement
{
    CONTENT
}
