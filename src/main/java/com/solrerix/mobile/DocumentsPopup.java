package com.solrerix.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.FetchTaskResult;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.logging.MessageLog;
import com.solrerix.rest.ActionLink;
import com.solrerix.rest.ActionLinkFactory;
import com.solrerix.rest.AuthenticationService;
import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.Document;
import com.solrerix.rest.DocumentsFactory;
import com.solrerix.rest.ICurrentActivationCodeProvider;
import com.solrerix.rest.ICurrentRESTClientProvider;
import com.solrerix.rest.RESTApplication;
import com.solrerix.rest.RESTClient;
import com.solrerix.rest.RESTCommunicationException;
import com.solrerix.rest.RESTVersionFactory;
import com.solrerix.rest.SystemSettings;
import com.solrerix.rest.SystemSettingsFactory;
import com.solrerix.rest.work.WorkOrder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;

/**
 * Dialog that lists the documents of a saved work order and adds pictures, videos, existing files
 * and web links to it. Pictures, videos and files come back through the activity's
 * onActivityResult and DocumentsComposite, which calls BeginDocumentUpload.
 */
public class DocumentsPopup
{
	public static final int DOCUMENT_ADDPICTURE = 1001;
	public static final int DOCUMENT_ADDEXISTING = 1002;
	public static final int DOCUMENT_ADDVIDEO = 1003;

	/**
	 * True from Show until the user closes the dialog. It stays true while the camera, the video
	 * recorder or the file picker runs, so DocumentsComposite opens the popup again on return.
	 */
	public boolean IsDocumentsOpen;

	Activity _activity;
	Object _record;
	Injector _injector;

	View _rootLayout;
	ListView _list;
	View _noRecords;
	View _noRecordsDetails;
	View _descLabel;
	View _buttonPanel;
	AlertDialog _alertDialog;

	boolean _leavingForResult;
	int _refreshCount;
	volatile String _documentsUrl;

	@Inject DocumentsFactory _documentsFactory;
	@Inject ActionLinkFactory _actionLinkFactory;
	@Inject RESTVersionFactory _restVersionFactory;
	@Inject SystemSettingsFactory _systemSettingsFactory;
	@Inject AuthenticationService _authenticationService;
	@Inject ICurrentActivationCodeProvider _activationCodeProvider;
	@Inject ICurrentRESTClientProvider _clientProvider;
	@Inject DocumentsComposite _documentsComposite;

	/**
	 * The record is the saved WorkOrder whose documents are shown. The uri (the last capture
	 * target or picked file) is not needed here: each capture makes a new one, and uploads get
	 * theirs through BeginDocumentUpload.
	 */
	public DocumentsPopup(Activity activity, Object record, Injector injector, Uri uri)
	{
		_activity = activity;
		_record = record;
		_injector = injector;
		_injector.injectMembers(this);
		Initialize();
	}

	private void Initialize()
	{
		_rootLayout = ((LayoutInflater) _activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.documents_popup, null);

		_list = (ListView) _rootLayout.findViewById(R.id.documents_listview);
		_noRecords = _rootLayout.findViewById(R.id.documents_norecords);
		_noRecordsDetails = _rootLayout.findViewById(R.id.documents_norecordsdetails);
		_descLabel = _rootLayout.findViewById(R.id.documents_desc_label);
		_buttonPanel = _rootLayout.findViewById(R.id.btn_panel);

		if (_record instanceof WorkOrder)
			((TextView) _rootLayout.findViewById(R.id.documents_header)).setText("Documents for Work Order " + ((WorkOrder) _record).getWorkOrderNumber());

		_rootLayout.findViewById(R.id.btn_addpicture).setOnClickListener(addPicture_OnClick);
		_rootLayout.findViewById(R.id.btn_addvideo).setOnClickListener(addVideo_OnClick);
		_rootLayout.findViewById(R.id.btn_addexisting).setOnClickListener(addExisting_OnClick);
		_rootLayout.findViewById(R.id.btn_addweb).setOnClickListener(addWeb_OnClick);

		// The add buttons show once the record's document list has loaded.
		_buttonPanel.setVisibility(View.GONE);
		ShowList(false);
	}

	public void Show()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setView(_rootLayout);
		_alertDialog = builder.create();
		_alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				if (!_leavingForResult)
					IsDocumentsOpen = false;
			}
		});

		IsDocumentsOpen = true;
		_alertDialog.show();
		Refresh();
	}

	// **********************************************************
	// list
	// **********************************************************

	private void Refresh()
	{
		final int refresh = ++_refreshCount;
		new FetchTask<ArrayList<Document>>(documents_Received)
		{
			@Override
			protected void onSuccess(FetchTaskResult<ArrayList<Document>> result)
			{
				// A later Refresh supersedes this one: only the last one started shows its answer.
				if (refresh == _refreshCount)
					super.onSuccess(result);
			}

			@Override
			protected ArrayList<Document> Get() throws Exception
			{
				return _documentsFactory.GetAllFor(GetDocumentsUrl());
			}
		}.execute();
	}

	IFetchTaskResultHandler<ArrayList<Document>> documents_Received = new IFetchTaskResultHandler<ArrayList<Document>>()
	{
		public void resultReceived(FetchTaskResult<ArrayList<Document>> result)
		{
			if (result.Error != null)
			{
				HelperMethods.LongToastShow(_activity, result.Error.getMessage());
				if (_alertDialog != null)
					_alertDialog.dismiss();
				return;
			}

			_list.setAdapter(new ArrayAdapter<Document>(_activity, android.R.layout.simple_list_item_1, result.Value));
			ShowList(result.Value.size() > 0);
			_buttonPanel.setVisibility(View.VISIBLE);
		}
	};

	private void ShowList(boolean hasDocuments)
	{
		_list.setVisibility(hasDocuments ? View.VISIBLE : View.GONE);
		_descLabel.setVisibility(hasDocuments ? View.VISIBLE : View.GONE);
		_noRecords.setVisibility(hasDocuments ? View.GONE : View.VISIBLE);
		_noRecordsDetails.setVisibility(hasDocuments ? View.GONE : View.VISIBLE);
	}

	/**
	 * Runs off the UI thread. Found once per popup and kept.
	 */
	private String GetDocumentsUrl() throws RESTCommunicationException
	{
		if (_documentsUrl != null)
			return _documentsUrl;

		if (!_restVersionFactory.GetVersion().HasDocumentsSupport())
			throw new UnsupportedOperationException("This server does not support documents.");

		// Documents URL: the Url of the work order's action link whose Document is true (GET Work/WorkOrders.svc/{AutoNumber}/$actionlinks/), resolved against the application URL.
		for (ActionLink link : _actionLinkFactory.GetAllForWorkOrder(((BusinessBase) _record).getAutoNumber()))
		{
			if (link.getDocument())
			{
				String applicationUrl = _clientProvider.GetCurrentRESTClient().Applications.get(RESTApplication.RESTAPI).ApplicationUrl;
				_documentsUrl = URI.create(applicationUrl).resolve(link.getUrl()).toString();
				return _documentsUrl;
			}
		}

		throw new UnsupportedOperationException("No documents are available for this record.");
	}

	// **********************************************************
	// buttons
	// **********************************************************

	View.OnClickListener addPicture_OnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Capture(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_", ".jpg", "image/jpeg", DOCUMENT_ADDPICTURE);
		}
	};

	View.OnClickListener addVideo_OnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Capture(MediaStore.ACTION_VIDEO_CAPTURE, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "VID_", ".mp4", "video/mp4", DOCUMENT_ADDVIDEO);
		}
	};

	View.OnClickListener addExisting_OnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			StartForResult(intent, DOCUMENT_ADDEXISTING);
		}
	};

	View.OnClickListener addWeb_OnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			PromptForWebLink();
		}
	};

	/**
	 * The capture is written to a new media store entry. Its Uri goes to DocumentsComposite.Uri,
	 * where ActivityModuleForm reads it for the picture and video results.
	 */
	private void Capture(String action, Uri collection, String prefix, String extension, String mimeType, int requestCode)
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, prefix + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + extension);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		Uri output = _activity.getContentResolver().insert(collection, values);
		if (output == null)
		{
			HelperMethods.LongToastShow(_activity, "Unable to create a file for the capture.");
			return;
		}

		_documentsComposite.Uri = output;

		Intent intent = new Intent(action);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		StartForResult(intent, requestCode);
	}

	/**
	 * The dialog is taken down while the other activity runs; the popup still counts as open.
	 */
	private void StartForResult(Intent intent, int requestCode)
	{
		_leavingForResult = true;
		if (_alertDialog != null)
			_alertDialog.dismiss();
		_activity.startActivityForResult(intent, requestCode);
	}

	private void PromptForWebLink()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
		View addWebUrlView = ((LayoutInflater) _activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_add_documentweb, null);
		alert.setView(addWebUrlView);
		final EditText urlText = (EditText) addWebUrlView.findViewById(R.id.txt_weburl);
		final EditText descText = (EditText) addWebUrlView.findViewById(R.id.txt_webdesc);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				AddWebLink(urlText.getText().toString(), descText.getText().toString());
			}
		});
		alert.setNegativeButton("Cancel", null);
		alert.create().show();
	}

	private void AddWebLink(final String url, final String description)
	{
		new FetchTask<Boolean>(document_Added)
		{
			@Override
			protected Boolean Get() throws Exception
			{
				Document document = _injector.getInstance(Document.class);
				document.setIsWebpage(true);
				document.setPath(url);
				document.setDescription(description);

				HttpResponse response = _documentsFactory.AddFor(GetDocumentsUrl(), document);
				// Execute also returns a 409 without throwing.
				if (response.getStatusLine().getStatusCode() >= 300)
					throw new RESTCommunicationException(response);
				if (response.getEntity() != null)
					response.getEntity().consumeContent();
				return true;
			}
		}.execute();
	}

	IFetchTaskResultHandler<Boolean> document_Added = new IFetchTaskResultHandler<Boolean>()
	{
		public void resultReceived(FetchTaskResult<Boolean> result)
		{
			if (result.Error != null)
			{
				HelperMethods.LongToastShow(_activity, result.Error.getMessage());
				return;
			}

			if (_record instanceof WorkOrder)
				((WorkOrder) _record).setDocumentAvailable(true);

			HelperMethods.LongToastShow(_activity, "Document added.");
			Refresh();
		}
	};

	// **********************************************************
	// upload
	// **********************************************************

	public void BeginDocumentUpload(final Uri uri, final String description)
	{
		new FetchTask<Boolean>(document_Added)
		{
			@Override
			protected Boolean Get() throws Exception
			{
				Upload(uri, description);
				return true;
			}
		}.execute();
	}

	/**
	 * Runs off the UI thread. The file is read twice: once to count its bytes, once to send them.
	 */
	private void Upload(Uri uri, String description) throws Exception
	{
		String documentsUrl = GetDocumentsUrl();
		ContentResolver resolver = _activity.getContentResolver();

		long size = 0;
		InputStream counted = resolver.openInputStream(uri);
		try
		{
			byte[] buffer = new byte[8192];
			int read;
			while ((read = counted.read(buffer)) != -1)
				size += read;
		}
		finally
		{
			counted.close();
		}

		// MaxDocSizeForUploadInternal is a number of KB (1024 bytes), as the server reads it; when
		// the settings can't be read, no limit is applied.
		Integer maxSize = null;
		try
		{
			SystemSettings settings = _systemSettingsFactory.Get();
			maxSize = settings.MaxDocSizeForUploadInternal;
		}
		catch (RESTCommunicationException e)
		{
			MessageLog.Insert("Documents", e);
		}
		if (maxSize != null && size > maxSize * 1024L)
			throw new IOException("The file is " + size + " bytes; the largest document the server accepts is " + maxSize + " KB.");

		// The upload is POST {documents URL}?Description=...&FileName=... (UTF-8, %-escaped; a space
		// is %20, since the server reads "+" as a plus) with the raw file as the body, sent to the
		// current client's scheme, host and port.
		RESTClient client = _clientProvider.GetCurrentRESTClient();
		URI target = URI.create(documentsUrl);
		String file = target.getRawPath() + "?" + (target.getRawQuery() == null ? "" : target.getRawQuery() + "&")
				+ "Description=" + URLEncoder.encode(description == null ? "" : description, "UTF-8").replace("+", "%20")
				+ "&FileName=" + URLEncoder.encode(GetFileName(uri), "UTF-8").replace("+", "%20");
		URL url = new URL(client.getScheme(), client.getHost(), client.getPort(), file);

		String mimeType = resolver.getType(uri);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try
		{
			connection.setConnectTimeout(client.getConnectionTimeout());
			connection.setReadTimeout(client.getConnectionTimeout());
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode((int) size);
			connection.setRequestProperty("Content-Type", mimeType == null ? "application/octet-stream" : mimeType);
			// The header needs an activation code, which a client without one does not have.
			if (_activationCodeProvider.getActivationCodeForCurrentClient() != null)
				_authenticationService.EnsureRequestAuthenticated(connection);

			InputStream in = resolver.openInputStream(uri);
			OutputStream out = connection.getOutputStream();
			try
			{
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
			}
			finally
			{
				in.close();
				out.close();
			}

			int status = connection.getResponseCode();
			MessageLog.Insert("REST", status + " - POST: " + url);
			if (status < 200 || status >= 300)
				throw new IOException("Upload failed: " + status + " " + connection.getResponseMessage());
		}
		finally
		{
			connection.disconnect();
		}
	}

	/**
	 * The display name the content provider gives, or else the last segment of the Uri.
	 */
	private String GetFileName(Uri uri)
	{
		String name = null;
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
		{
			Cursor cursor = _activity.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (cursor != null)
			{
				try
				{
					if (cursor.moveToFirst())
						name = cursor.getString(0);
				}
				finally
				{
					cursor.close();
				}
			}
		}

		if (name == null)
			name = uri.getLastPathSegment();

		return name == null ? "document" : name;
	}
}
