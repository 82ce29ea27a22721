/*
 * Lists a meeting's attachments in a RecyclerView and lets each row be downloaded and then opened.
 * The download icon starts a DownloadAttachmentTask that streams the file into a Conference folder
 * on external storage. The task writes percentage progress into the row's AttachmentData and
 * refreshes the list, so onBindViewHolder redraws the progress pie even after views are recycled.
 * When it finishes, the task stores the downloaded flag both through CommonTables and in the item.
 * The open button starts a view intent for the local copy. filter rebuilds the visible rows from
 * the list given to setAttachmentMainList and switches the activity's static list and no-result
 * views.
 */
package com.rallelin.boafocus2015.DashBoardData;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.customcontroll.ProgressPieView;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.missicon2015.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class DashBoardAttachmentAdapter extends
		RecyclerView.Adapter<DashBoardAttachmentAdapter.RecyclerViewHolder> {

	/**
	 * Rows currently shown. The constructor stores the caller's list reference here, so the clear
	 * and add calls in filter change that same list object.
	 */
	private ArrayList<AttachmentData> attachmentList = new ArrayList<AttachmentData>();
	private JSONObject item;
	DashBoardAttachment context;
	CommonTables db;
	/**
	 * Unfiltered rows that filter searches. It stays empty until setAttachmentMainList is called,
	 * so filtering before then shows no rows.
	 */
	private ArrayList<AttachmentData> attachmentMainList = new ArrayList<AttachmentData>();

	public DashBoardAttachmentAdapter(ArrayList<AttachmentData> attachmentList,
			DashBoardAttachment context) {
		this.context = context;
		this.attachmentList = attachmentList;
		// One database connection is opened here and shared by every download's onPostExecute. An
		// SQLException is only printed, which leaves db unopened.
		db = new CommonTables(context);
		try {
			db.open();
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	public void setAttachmentMainList(
			ArrayList<AttachmentData> attachmentMainList) {
		// Copies the elements rather than keeping the reference, so later changes to the caller's
		// list do not affect filtering.
		this.attachmentMainList.clear();
		this.attachmentMainList.addAll(attachmentMainList);
	}

	@Override
	public DashBoardAttachmentAdapter.RecyclerViewHolder onCreateViewHolder(
			ViewGroup viewGroup, int i) {

		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.attachment_row, viewGroup, false);

		return new RecyclerViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder vh, final int position) {

		vh.txtAttachmentName.setText(attachmentList.get(position).getName());
		vh.txtAttachmentDescription.setText(attachmentList.get(position)
				.getDesc());
		vh.imageviewDownload.setTag(position);
		vh.mProgressPieView.setTag(position);
		vh.btnOpen.setTag(position);

		// Downloaded rows show only the open button and other rows only the download icon. The pie
		// stays hidden in both cases until the check below.
		if (attachmentList.get(position).getIsDownloaded() == 1) {
			vh.btnOpen.setVisibility(View.VISIBLE);
			vh.mProgressPieView.setVisibility(View.GONE);
			vh.imageviewDownload.setVisibility(View.GONE);
		} else {
			vh.btnOpen.setVisibility(View.GONE);
			vh.imageviewDownload.setVisibility(View.VISIBLE);
			vh.mProgressPieView.setVisibility(View.GONE);
		}

		// This runs after the first branch so that an active download overrides it. For example, a
		// row at progress 40 shows the pie at 40 instead of the download icon; this has to be
		// reapplied on every bind because views are recycled.
		if (attachmentList.get(position).getIsDownloading()) {
			vh.mProgressPieView.setProgress(attachmentList.get(position)
					.getProgress());
			vh.imageviewDownload.setVisibility(View.GONE);
			vh.mProgressPieView.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public int getItemCount() {

		return attachmentList.size();
	}

	public class RecyclerViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		Button btnOpen;
		TextView txtAttachmentName;
		TextView txtAttachmentDescription;
		ImageView imageviewDownload;
		private ProgressPieView mProgressPieView;
		ImageView imageviewDownloadCancel;

		public RecyclerViewHolder(View v) {

			super(v);

			btnOpen = (Button) v.findViewById(R.id.btnOpen);
			txtAttachmentName = (TextView) v
					.findViewById(R.id.txtAttachmentName);
			txtAttachmentDescription = (TextView) v
					.findViewById(R.id.txtAttachmentDescription);
			imageviewDownload = (ImageView) v
					.findViewById(R.id.imageviewDownload);
			imageviewDownload.setOnClickListener(this);

			mProgressPieView = (ProgressPieView) v
					.findViewById(R.id.progressPieView);

			imageviewDownloadCancel = (ImageView) v
					.findViewById(R.id.imageviewDownloadCancel);
			imageviewDownloadCancel.setOnClickListener(this);
			btnOpen.setOnClickListener(this);

			// Both start hidden; onBindViewHolder or a download tap reveals the pie.
			imageviewDownloadCancel.setVisibility(View.GONE);
			mProgressPieView.setVisibility(View.GONE);

			mProgressPieView
					.setOnProgressListener(new ProgressPieView.OnProgressListener() {

						@Override
						public void onProgressChanged(int progress, int max) {

							// On the first progress tick, the pie switches from image mode to text
							// mode. The refresh is posted to the window's handler, so it runs
							// later on the main thread rather than inside this callback.
							if (!mProgressPieView.isTextShowing()) {

								mProgressPieView.setShowText(true);
								mProgressPieView.setShowImage(false);

								Handler mHandler = context.getWindow()
										.getDecorView().getHandler();
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										notifyDataSetChanged();
									}
								});
							}
						}

						@Override
						public void onProgressCompleted() {

							// On completion the percentage text is swapped for a check-mark image,
							// and this holder's open button is revealed directly.
							if (!mProgressPieView.isImageShowing()) {
								mProgressPieView.setShowImage(true);

							}
							mProgressPieView.setShowText(false);
							mProgressPieView
									.setImageResource(R.drawable.ic_action_accept);
							btnOpen.setVisibility(View.VISIBLE);
						}
					});

			v.setOnClickListener(this);

		}

		public class DownloadAttachmentTask extends
				AsyncTask<String, String, String> {
			int position;
			boolean flag;
			String fileName;
			// The item itself, since a search may move it to another position meanwhile.
			AttachmentData item;

			/**
			 * The position must be a valid index into attachmentList when the task is created.
			 */
			public DownloadAttachmentTask(int position) {

				this.position = position;
				item = attachmentList.get(position);

			}

			@Override
			protected String doInBackground(String... aurl) {

				try {
					// The address is a fixed host plus the item's path. Any execute arguments are
					// ignored, and onClick passes none.
					URL url = new URL(
							"http://api.conference.example:1344"
									+ item.getPath());
					URLConnection connection = url.openConnection();
					connection.connect();
					// this will be useful so that you can show a typical 0-100%
					// progress bar
					int fileLength = connection.getContentLength();

					// download the file
					InputStream input = new BufferedInputStream(url
							.openStream());

					// The Conference folder must already exist. If it does not, FileOutputStream
					// throws, and flag stays false.
					String path = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/Conference";
					// The local name is the last segment of the URL's file part, e.g.
					// /files/a/report.pdf gives report.pdf. The open button derives the same name
					// from the item path, provided the path has no query string.
					fileName = url
							.getFile()
							.substring(
									url.getFile().lastIndexOf('/') + 1);
					OutputStream output = new FileOutputStream(path + "/"
							+ fileName);

					byte data[] = new byte[1024];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						total += count;
						// publishing the progress, only when the length is known
						if (fileLength > 0)
							publishProgress(""
									+ (int) ((total * 100) / fileLength));
						output.write(data, 0, count);
					}
					// Set only after the whole stream has been read. Any exception before this
					// point leaves it false, and onPostExecute then records failure.
					flag = true;

					output.flush();
					output.close();
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;

			}

			@Override
			protected void onProgressUpdate(String... progress) {

				// Runs on the main thread. It stores the percentage in the item so that the next
				// bind can redraw the pie.
				item.setProgress(
						Integer.parseInt(progress[0]));
				notifyDataSetChanged();

			}

			@Override
			protected void onPostExecute(String unused) {
				// Writes 1 or 0 to both the database and the item, then clears downloading. The
				// next bind therefore shows either the open button or the download icon again.
				if (flag) {
					db.updateAttacahment(item
							.getAttachmentId(), 1);

				} else
					db.updateAttacahment(item
							.getAttachmentId(), 0);
				item.setIsDownloaded(flag ? 1 : 0);
				item.setIsDownloading(false);
				notifyDataSetChanged();

			}
		}

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.imageviewDownload) {

				// putting an asynctask to avoid network on main thread
				// exception

				if (AppConstant.isNetworkAvailable(context)) {

					mProgressPieView.setVisibility(View.VISIBLE);
					// The item is marked as downloading before the task starts, so any rebind that
					// happens meanwhile shows the pie instead of the download icon.
					attachmentList.get(getLayoutPosition()).setIsDownloading(true);
					new DownloadAttachmentTask(getLayoutPosition())
							.execute();
					imageviewDownload.setVisibility(View.GONE);

				} else
					AppConstant.showNetworkError(context);

			} else if (v.getId() == R.id.btnOpen) {
				// The local path is rebuilt from the last segment of the item's path, matching the
				// name the download task wrote.
				String filePath = attachmentList.get(getLayoutPosition())
						.getPath();
				int slashIndex = filePath.lastIndexOf('/');
				String name = filePath.substring(slashIndex + 1);

				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Conference/";
				String strPath = path + name;
				File targetFile = new File(strPath);

				String strType = attachmentList.get(getLayoutPosition())
						.getType();

				Uri uri = Uri.fromFile(targetFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);

				Log.d("File filename", targetFile.toString());
				Log.d("File type", strType);

				if (strType.contains("jpg") || strType.contains("jpeg")
						|| strType.contains("png"))
					intent.setDataAndType(uri, "image/jpeg");
				else if (strType.contains("doc") || strType.contains("docx"))
					intent.setDataAndType(uri, "application/msword");
				else if (strType.contains("xlsx") || strType.contains("xls"))
					intent.setDataAndType(uri, "application/vnd.ms-excel");
				else if (strType.contains("pdf"))
					intent.setDataAndType(uri, "application/pdf");
				else if (strType.contains("txt"))
					intent.setDataAndType(uri, "text/plain");
				else if (strType.contains("ppt") || strType.contains("pptx"))
					intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
				else if (strType.contains("gif"))
					intent.setDataAndType(uri, "image/gif");
				else
					intent.setDataAndType(uri, "*/*");

				// Required because startActivity is called with this context plus a fresh task
				// flag for the viewer app.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			}
		}

	}

	/**
	 * null restores every row. Otherwise the search is a case-insensitive substring match on the
	 * name in the default locale, e.g. "rep" matches "Annual Report". An item whose name throws,
	 * such as a null name, is skipped.
	 */
	public void filter(String textSearch) {

		attachmentList.clear();
		if (textSearch == null) {
			attachmentList.addAll(attachmentMainList);

		} else {
			textSearch = textSearch.toLowerCase(Locale.getDefault());

			for (int i = 0; i < attachmentMainList.size(); i++) {

				try {

					String name = attachmentMainList.get(i).getName();
					if ((name.toLowerCase(Locale.getDefault())
							.contains(textSearch))) {
						attachmentList.add(attachmentMainList.get(i));

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The empty-or-not result toggles views held in static fields of DashBoardAttachment, so
		// that activity must have set them before filter is called.
		if (attachmentList.size() == 0) {
			DashBoardAttachment.recylerDashBoardAttachment
					.setVisibility(View.GONE);
			DashBoardAttachment.txtNoResult.setVisibility(View.VISIBLE);
		} else {
			DashBoardAttachment.recylerDashBoardAttachment
					.setVisibility(View.VISIBLE);
			DashBoardAttachment.txtNoResult.setVisibility(View.GONE);
		}
		notifyDataSetChanged();

	}
}
