package com.commonsware.cwac.provider;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the CommonsWare cwac-provider StreamProvider (not served): the support FileProvider,
 * registered in the manifest with its paths, and getUriForFile(authority, file) for its content
 * URIs.
 */
public class StreamProvider extends FileProvider {
    private static final Map<String, Context> contexts = new HashMap<>();

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        contexts.put(info.authority, context);
    }

    /** The content URI of a file, from the provider registered under that authority. */
    public static Uri getUriForFile(String authority, File file) {
        return getUriForFile(contexts.get(authority), authority, file);
    }
}
