/*
 * Downloads an attachment into the public Downloads folder through the system DownloadManager and
 * opens it in a viewer app. downloadFile opens an existing file of that name at once; otherwise it
 * enqueues a request and registers a completion receiver. The listener, download id and
 * registering context are kept in fields that the receiver reads later, so the fields track one
 * download at a time. On completion the receiver checks the download's status and passes a
 * successful local URI to the URI opener. The opener launches a view intent or, when no app can
 * handle the type, shows a dialog.
 */
package com.d6.lib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.d6.lib.R;

import java.io.File;

public class DownloadFileFromURL {
	/**
	 * Context given at construction and separate from the Activity passed to downloadFile; the
	 * completion path and the FileProvider lookup use this one.
	 */
	private final Context activity;

	DownloadFileFromURL(Context activity) {
		this.activity = activity;
	}

	public interface OnDownloadFileListener {
		void onDownloading(boolean value);
	}

	private OnDownloadFileListener downloadListener;
	/**
	 * Stays -1 until enqueue returns, and the receiver compares incoming ids against it.
	 */
	private long downloadReference = -1;
	/**
	 * The context the receiver was registered on, kept so the unregister call uses the same one.
	 */
	private Context receiverContext;

	public void downloadFile(final Activity activity,String url, String type,
							 String attachmentName, final OnDownloadFileListener listener) {
		this.downloadListener = listener;
		try{
			// Called first, so the caller sees progress start even when an existing file opens
			// immediately.
			listener.onDownloading(true);

			// The path depends only on attachmentName, so a file of that name already in Downloads
			// is reused without looking at the URL.
			File file=new  File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),attachmentName);
			if(file.exists()){
				openDownloadedAttachment(activity,Uri.fromFile(file),type==null?"*/*":type);
			}
			else if (!(url == null || url.isEmpty())) {
				Uri uri = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(uri);
				// The type is guessed from the URL's extension and may be null when the extension
				// is unknown.
				request.setMimeType(getMimeType(uri.toString()));
				String fileName = attachmentName;
				request.setTitle(fileName);
				request.setDescription("Downloading attachment..");
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				// This is the same folder and name that the existence check looks at, so a later
				// call with this name opens the saved file.
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
				DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
				// Registered before enqueue so the completion broadcast cannot arrive unheard. The
				// receiver acts only on the download id that enqueue returned.
				receiverContext = activity;
				activity.registerReceiver(attachmentDownloadCompleteReceive,
						new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				downloadReference = manager.enqueue(request);
			}
		}
		catch(IllegalStateException ex){
			// Request setup throws this when it cannot use the public Downloads directory; the
			// listener is then reset to false.
			Toast.makeText(activity, "Could not download file", Toast.LENGTH_SHORT).show();
			listener.onDownloading(false);
		}

	}

	/**
	 * Example: a URL ending in report.pdf gives the extension pdf and then application/pdf; an
	 * extension MimeTypeMap does not know gives null.
	 */
	private String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	private BroadcastReceiver attachmentDownloadCompleteReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				// Broadcasts for other downloads carry other ids and are ignored, and the receiver
				// stays registered for them.
				if (downloadId == downloadReference) {
					receiverContext.unregisterReceiver(this);
					// Uses the constructor Context rather than the Activity that started the
					// download.
					openDownloadedAttachment(activity, downloadId);
				}
			}
		}
	};

	/**
	 * Looks up the finished download by id and reads its status, local URI and MIME type from the
	 * first cursor row.
	 */
	private void openDownloadedAttachment(final Context context, final long downloadId) {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor cursor = downloadManager.query(query);
		// Only a successful download with a local URI is opened. Pending or failed ones open
		// nothing and reset the listener.
		if (cursor.moveToFirst()) {
			int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			// This MIME type comes from the DownloadManager record, not from the guess made when
			// the request was built.
			String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
			if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
				openDownloadedAttachment(activity,Uri.parse(downloadLocalUri), downloadMimeType);
			}
			else {
				downloadListener.onDownloading(false);
			}
		}
		cursor.close();
	}

	private void openDownloadedAttachment(Context context, Uri attachmentUri, final String attachmentMimeType) {
		if (attachmentUri != null) {
			// Get Content Uri.
			if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
				// FileUri - Convert it to contentUri.
				File file = new File(attachmentUri.getPath());
				attachmentUri =  FileProvider.getUriForFile(activity, context.getPackageName()+".provider", file);

			}

			Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
			openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
			// NEW_TASK lets the start succeed from a non-Activity context; the read grant lets the
			// viewer open the content URI.
			openAttachmentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The resolver check comes before startActivity, so a type with no handler goes to the
			// dialog instead of throwing.
			if(context.getPackageManager().queryIntentActivities(openAttachmentIntent, 0).size() >0 ) {
				context.startActivity(openAttachmentIntent);
			}
			else {
				handleNoAppFound(context, attachmentMimeType);
			}
			// Reset whether a viewer was started or the dialog was shown.
			downloadListener.onDownloading(false);
		}
	}

	/**
	 * The message starts generic. Spreadsheet, word-processor and presentation types replace it
	 * with a formatted suggestion naming an editor app and add a button that opens that app's
	 * store page. Every other type gets only the generic message and Cancel.
	 */
	private void handleNoAppFound(final Context context, final String attachmentType) {
			String message = context.getString(R.string.no_app_homework);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);


			switch (attachmentType) {
				case "text/comma-separated-values":
				case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
				case "application/vnd.ms-excel":
					message = String.format(context.getString(R.string.donwload_supported_app), "Google Sheets");
					alertDialog.setPositiveButton(R.string.download_now, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openPlayStore(context, "com.google.android.apps.docs.editors.sheets");
						}
					});
					break;
				case "application/msword":
				case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
					message = String.format(context.getString(R.string.donwload_supported_app), "Google Docs");
					alertDialog.setPositiveButton(R.string.download_now, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openPlayStore(context, "com.google.android.apps.docs.editors.docs");
						}
					});
					break;
				case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
				case "application/vnd.ms-powerpoint":
					message = String.format(context.getString(R.string.donwload_supported_app), "Google Slides");
					alertDialog.setPositiveButton(R.string.download_now, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openPlayStore(context, "com.google.android.apps.docs.editors.slides");
						}
					});
					break;
			}


			alertDialog.setMessage(message);

			alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// The dialog is shown only while the activity is alive. This needs the context to be
			// an Activity because of the cast.
			if ( !(((Activity) context).isDestroyed() ||  ((Activity) context).isFinishing() ) ) {
				alertDialog.show();
			}


	}

	/**
	 * The market: URI is handled by an installed store app. If no app handles it,
	 * ActivityNotFoundException is caught and the https store page is opened instead.
	 */
	private void openPlayStore(Context context, String id) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
		}
	}
}
