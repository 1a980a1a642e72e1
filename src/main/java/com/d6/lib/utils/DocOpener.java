/*
 * Opens a document URL in the way its file type allows. openFile takes the MIME type from the
 * URL's extension. Office and text files are downloaded through DownloadFileFromURL, and PDFs go
 * to an ACTION_VIEW intent. Any other type, an unknown type, or any exception falls back to
 * defaultOpeningMethod, which tries one named browser package, then any app that handles the link,
 * then shows a dialog. isWriteStoragePermissionGranted is a separate check that asks for storage
 * access when it is missing.
 */
package com.d6.lib.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.d6.lib.R;

public class DocOpener {
    public static void openFile(Context context, String attachment, DownloadFileFromURL.OnDownloadFileListener onDownloadFileListener) {

        String type = getMimeType(attachment);

        if(type != null) {
            try {
                switch (type) {
                    case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                    case "application/msword":
                    case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                    case "application/vnd.ms-excel":
                    case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                    case "application/vnd.ms-powerpoint":
                    case "text/comma-separated-values":
                    case "text/plain": {
                        // For ".../report.docx?uid=7&ts=123" the timestamp is "123" and the name
                        // "report.docx", giving "123_report.docx". A URL without "?uid=" throws
                        // here, as does a context that is not an Activity, and both end in the
                        // fallback.
                        String timestamp = attachment.substring(attachment.indexOf("ts=") + 3);
                        String filename = attachment.substring(attachment.lastIndexOf("/") + 1, attachment.indexOf("?uid="));
                        String fileNameWithExtension = timestamp + "_" + filename;
                        new DownloadFileFromURL(context).downloadFile((Activity) context, attachment, type, fileNameWithExtension, onDownloadFileListener);
                        break;
                    }
                    case "application/pdf":
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(attachment), type);
                        // NEW_TASK lets a non-Activity context start the viewer; with no PDF
                        // viewer the ActivityNotFoundException is caught below and the fallback
                        // runs.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    default:
                        defaultOpeningMethod(context, attachment);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                defaultOpeningMethod(context, attachment);
            }
        }
        else{
            defaultOpeningMethod(context, attachment);
        }
    }

    /**
     * On API 23+, when access is not granted, this returns false and starts a request with code 2,
     * so the caller must retry after the permission result arrives. Older versions grant at
     * install and return true.
     */
    public static boolean isWriteStoragePermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions((Activity)context, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * An unrecognized or missing extension yields null, which sends openFile straight to the
     * fallback.
     */
    private static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    private static void defaultOpeningMethod(Context context, String attachment){

        // A null URL does nothing and shows no dialog.
        if(attachment != null){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(attachment));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.chrome");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                try {
                    // Clearing the package lets the system pick any app able to view the link.
                    intent.setPackage(null);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException noChrome) {
                    // The cancel button only dismisses the dialog, and the context must be one
                    // that can show a dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setMessage(context.getString(R.string.no_app_homework));
                    builder.show();
                }
            }
        }

    }
}
