/*
 * Empty subclass inheriting all behavior from the support library FileProvider.
 */
package com.mivorio.dev585582.app558032;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider
{
}
