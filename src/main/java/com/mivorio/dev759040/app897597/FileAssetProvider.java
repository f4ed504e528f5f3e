/*
 * Serves files from the app's assets through content URIs, where the URI path minus its leading
 * slash names the asset. The two open methods return an AssetFileDescriptor from that path, and
 * query returns one row of name, optional size, a fixed MIME type and a data column. onCreate must
 * run before any of them, since it sets the AssetManager they share; the write methods change
 * nothing.
 */
package com.mivorio.dev759040.app897597;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider
{
    private AssetManager assetManager;

    /**
     * Builds the message from a string resource with the URI filled in, through the application
     * instance rather than this provider's context.
     */
    private static String createOpenErrorMessage(Uri uri)
    {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate()
    {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, String mode) throws FileNotFoundException
    {
        // substring(1) drops the leading slash, so a path of "/img/a.jpg" opens asset "img/a.jpg";
        // a null or empty path leads to FileNotFoundException, and the mode is not checked.
        final String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (path != null)
        {
            try
            {
                // openFd works only for assets stored uncompressed; a compressed one throws
                // IOException, which is reported as FileNotFoundException.
                return assetManager.openFd(path);
            } catch (IOException e)
            {
                throw new FileNotFoundException(createOpenErrorMessage(uri));
            }
        }
        throw new FileNotFoundException(createOpenErrorMessage(uri));
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException
    {
        // Same path mapping as openAssetFile; the MIME filter and options are ignored.
        final String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (path != null)
        {
            try
            {
                return assetManager.openFd(path);
            } catch (IOException e)
            {
                throw new FileNotFoundException(createOpenErrorMessage(uri));
            }
        }
        throw new FileNotFoundException(createOpenErrorMessage(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
    {
        // Both asset open methods are overridden and never call this, so it is not reached through
        // them.
        return null;
    }

    @Override
    public Cursor query(final Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Stays 0 when the path is missing, the asset can't be opened, or it is empty.
        long assetSize = 0;
        final String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (path != null)
        {
            try
            {
                // Opened only to read its length, then closed straight away.
                AssetFileDescriptor afd = assetManager.openFd(path);
                if (afd != null)
                {
                    assetSize = afd.getLength();
                    try
                    {
                        afd.close();
                    } catch (IOException e)
                    {
                        // Ignore close error
                    }
                }
            } catch (IOException e)
            {
                // Could not get asset
            }
        }

        String[] cols;
        // A size of 0 is treated as unknown, so the SIZE column is left out rather than reporting
        // zero.
        if (assetSize == 0)
        {
            cols = new String[]{
                    OpenableColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA
            };
        } else
        {
            cols = new String[]{
                    OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA
            };
        }

        // Projection, selection and sort order are ignored; the cursor always holds exactly one
        // row.
        MatrixCursor matrixCursor = new MatrixCursor(cols);
        if (assetSize == 0)
        {
            // Name and data both carry the last path segment, e.g. "a.jpg" for "/img/a.jpg".
            matrixCursor.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    "image/jpeg",
                    uri.getLastPathSegment()
            });
        } else
        {
            matrixCursor.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    assetSize,
                    "image/jpeg",
                    uri.getLastPathSegment()
            });
        }
        return matrixCursor;
    }

    @Override
    public String getType(Uri uri)
    {
        // Every URI reports image/jpeg, whatever the asset actually holds.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // The provider is read-only: insert returns no URI, and delete and update report zero
        // rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
