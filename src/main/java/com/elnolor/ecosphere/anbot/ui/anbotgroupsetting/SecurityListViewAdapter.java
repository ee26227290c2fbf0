/*
 * Binds photo and video records to list rows that show a date header, a thumbnail, a name, a time,
 * a play icon and download progress. Callers append records with setData and may pass in a shared
 * position-to-flag map with setMap. For each row, getView reads the record's type and status,
 * picks the thumbnail and text colours, and shows the progress bar only when the map marks that
 * position true. Thumbnails of downloaded videos come from a background task. That task writes
 * into the row's image view only if the view's tag still holds the same file path.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroupsetting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.elnolor.ecosphere.anbot.model.Archice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.MainPageActivity;
import com.elnolor.ecosphere.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SecurityListViewAdapter extends BaseAdapter {
	private PopupWindow downLoadPopu;
	/**
	 * Records only grow here: setData appends and nothing in this class removes entries, so
	 * passing the same list twice shows every record twice.
	 */
	private List<Archice> dataArchices = new ArrayList<Archice>();
	private Context context;
	private static final int SHOWDATA_YES = 0;
	private static final int SHOWDATA_NO = 1;
	private ImageLoader imageLoader;
	private int schedule;
	/**
	 * Maps a list position to whether that row's progress bar is visible. getView writes false
	 * once an item is downloaded or has failed, and the network callback clears it as well. Keys
	 * are indexes, so a flag belongs to whichever record currently sits at that position.
	 */
	private HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();

	/**
	 * Keeps the caller's map object itself, so changes the caller makes to it afterwards are seen
	 * on the next getView.
	 */
	public void setMap(HashMap<Integer, Boolean> map) {
		this.map = map;
	}

	public void setData(List<Archice> data) {
		this.dataArchices.addAll(data);
	}

	public SecurityListViewAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setProgress(int schedule) {
		this.schedule = schedule;
	}

	@Override
	public int getCount() {
		if (dataArchices != null && dataArchices.size() > 0) {
			return dataArchices.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return dataArchices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Archice archice = dataArchices.get(position);
		ViewHold viewHold = null;
		// A new row inflates the layout and caches its child views in a ViewHold stored as the
		// tag. A recycled row reuses that holder, so any view property not set on every path below
		// keeps the previous item's value.
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.security_listview_item_phone, null);
			viewHold.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutDate);
			viewHold.tvData = (TextView) convertView.findViewById(R.id.tv_date);
			viewHold.ivPhone = (RoundImageView) convertView.findViewById(R.id.ivIco);
			viewHold.tViewTitle = (TextView) convertView.findViewById(R.id.tv_Name);
			viewHold.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			viewHold.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHold.ivPlay = (ImageView) convertView.findViewById(R.id.videoPlay);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();

		}
		// The header date and the row time both come from the same yyyyMMddHHmmss timestamp, and
		// each becomes empty text if it doesn't parse.
		String time = getTime(archice.getTime());

		// The date header appears only for records flagged to show it, so consecutive rows can
		// share one header.
		if (archice.isShowData()) {
			viewHold.linearLayout.setVisibility(View.VISIBLE);
			viewHold.tvData.setText(getDate(archice.getTime()));
		} else {
			viewHold.linearLayout.setVisibility(View.GONE);
		}

		// Only a downloaded item puts its path back, so a late thumbnail for the row's previous item
		// is dropped.
		viewHold.ivPhone.setTag(null);
		if (archice.getType() == Archice.Type.PHOTO) {
			if (archice.getStatus() == Archice.Status.DOWNLOADED) {
				viewHold.ivPhone.setTag(archice.getFilePath());
				Picasso.with(context).load(new File(archice.getFilePath())).into(viewHold.ivPhone);
				viewHold.tViewTitle.setText(archice.getName());
				viewHold.tViewTitle.setTextColor(Color.parseColor("#519be6"));
				viewHold.tvTime.setText(time);
				viewHold.tvTime.setTextColor(Color.parseColor("#519be6"));
				viewHold.ivPlay.setVisibility(View.GONE);
				viewHold.progressBar.setVisibility(View.GONE);
				map.put(position, false);
			} else if (archice.getStatus() == Archice.Status.UNDOWNLOAD || archice.getStatus() == Archice.Status.DOWNLOADING) {
				Picasso.with(context).load(R.drawable.tupian).into(viewHold.ivPhone);
				viewHold.tViewTitle.setTextColor(Color.parseColor("#777777"));
				viewHold.tViewTitle.setText(archice.getName());
				viewHold.tvTime.setText(time);
				viewHold.tvTime.setTextColor(Color.parseColor("#777777"));
				viewHold.ivPlay.setVisibility(View.GONE);
			} else if (archice.getStatus() == Archice.Status.DOWNLOADFAILED) {
				Picasso.with(context).load(R.drawable.tupian).into(viewHold.ivPhone);
				viewHold.tViewTitle.setText(archice.getName());
				viewHold.tViewTitle.setTextColor(Color.parseColor("#777777"));
				viewHold.tvTime.setText(time);
				viewHold.tvTime.setTextColor(Color.parseColor("#777777"));
				viewHold.ivPlay.setVisibility(View.GONE);
				viewHold.progressBar.setVisibility(View.GONE);
				// The failure toast is shown on this bind. The status is then reset to UNDOWNLOAD,
				// so later binds of the same record take the pending branch and don't show the
				// toast again.
				Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
				archice.setStatus(Archice.Status.UNDOWNLOAD);
				map.put(position, false);
			}

			// The bar shows only for positions the map marks true. The percent is pushed only
			// while DOWNLOADING, so a flagged row in any other status keeps the bar's last value.
			if (map.get(position) != null && map.get(position) == true) {
				viewHold.progressBar.setVisibility(View.VISIBLE);
				if (archice.getStatus() == Archice.Status.DOWNLOADING) {
					viewHold.progressBar.setProgress(archice.getPercent());
				}
			} else {
				viewHold.progressBar.setVisibility(View.GONE);
			}
		} else {
			if (archice.getStatus() == Archice.Status.DOWNLOADED) {
				viewHold.ivPhone.setTag(archice.getFilePath());
				// The thumbnail is built off the main thread, and the tag set just above lets the
				// task drop its result if this row has since been rebound to another item.
				new MyVideoAsyncTask(viewHold.ivPhone).execute(archice.getFilePath());
				viewHold.tViewTitle.setText(archice.getName());
				viewHold.tViewTitle.setTextColor(Color.parseColor("#519be6"));
				viewHold.tvTime.setText(time);
				viewHold.tvTime.setTextColor(Color.parseColor("#519be6"));
				viewHold.ivPlay.setVisibility(View.VISIBLE);
				viewHold.progressBar.setVisibility(View.GONE);
				map.put(position, false);
			} else if (archice.getStatus() == Archice.Status.UNDOWNLOAD || archice.getStatus() == Archice.Status.DOWNLOADING) {
				Picasso.with(context).load(R.drawable.shipin).into(viewHold.ivPhone);
				viewHold.tViewTitle.setText(archice.getName());
				viewHold.tViewTitle.setTextColor(Color.parseColor("#777777"));
				viewHold.tvTime.setText(time);
				viewHold.tvTime.setTextColor(Color.parseColor("#777777"));
				viewHold.ivPlay.setVisibility(View.VISIBLE);
			} else if (archice.getStatus() == Archice.Status.DOWNLOADFAILED) {
				Picasso.with(context).load(R.drawable.shipin).into(viewHold.ivPhone);
				viewHold.tViewTitle.setText(archice.getName());
				viewHold.tViewTitle.setTextColor(Color.parseColor("#777777"));
				viewHold.tvTime.setText(time);
				viewHold.tvTime.setTextColor(Color.parseColor("#777777"));
				viewHold.ivPlay.setVisibility(View.VISIBLE);
				viewHold.progressBar.setVisibility(View.GONE);
				archice.setStatus(Archice.Status.UNDOWNLOAD);
				Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
				map.put(position, false);
			}
			if (map.get(position) != null && map.get(position) == true) {
				viewHold.progressBar.setVisibility(View.VISIBLE);
				if (archice.getStatus() == Archice.Status.DOWNLOADING) {
					viewHold.progressBar.setProgress(archice.getPercent());
				}
			} else {
				viewHold.progressBar.setVisibility(View.GONE);
			}
		}
		// A callback is registered on every bind. When it fires, the flag for the position bound
		// at that time is cleared and the whole list is redrawn, which hides that row's progress
		// bar.
		MainPageActivity.getNetworkStateInterface(new MainPageActivity.NetworkState() {

			@Override
			public void getNetworkstate() {
				map.put(position, false);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHold {
		LinearLayout linearLayout, linearLayoutDate;
		TextView tvData, tViewTitle, tvTime;
		RoundImageView ivPhone;
		ProgressBar progressBar;
		ImageView ivPlay;
	}

	/**
	 * Reformats a yyyyMMddHHmmss timestamp as yyyy.MM.dd. A string that can't be parsed prints its
	 * stack trace and yields empty text.
	 */
	public String getDate(String date) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
		Date time1 = null;
		String str1 = "";
		try {
			time1 = sdf1.parse(date);
			str1 = sdf2.format(time1);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return str1;
	}

	/**
	 * Uses the same parse as getDate but keeps only the clock part, formatted as HH:mm:ss.
	 */
	public String getTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
		Date time1 = null;
		String str1 = "";
		try {
			time1 = sdf.parse(time);
			str1 = sdf2.format(time1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str1;
	}

	/**
	 * Decodes the file only when it exists and swallows decode errors, then rounds the corners
	 * with a radius of 80 pixels.
	 */
	private Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e) {
		}
		int width = 80;
		bitmap = toRoundCornerImage(bitmap, width);
		return bitmap;
	}

	/**
	 * 圆角图片
	 */
	public Bitmap toRoundCornerImage(Bitmap bitmap, int pixels) {
		// The canvas starts fully transparent and a rounded rectangle is filled opaque on it.
		// SRC_IN then keeps source pixels only where that fill lies, which leaves transparent
		// corners. The radius applies in pixels on both axes, and the output matches the source
		// size in ARGB_8888.
		Bitmap roundCornerImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundCornerImage);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rect_f = new RectF(rect);
		float rou = pixels;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);

		canvas.drawRoundRect(rect_f, rou, rou, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return roundCornerImage;
	}

	/**
	 * Loads a photo from ImageCache first and, on a miss, from disk with its corners already
	 * rounded. It records the path so onPostExecute can compare it with the view's tag.
	 */
	class MyImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
		ImageView iv;
		String url;

		public MyImageAsyncTask(ImageView iv) {
			super();
			this.iv = iv;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = ImageCache.getImageCache().getBitmap(params[0]);
			if (bitmap == null) {
				bitmap = getDiskBitmap(params[0]);
			}
			this.url = params[0];
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null result sets the placeholder without checking the tag. A real bitmap is
			// applied only while the view's tag still equals this task's path, and it is rounded
			// again with radius 150.
			if (result == null) {
				iv.setImageResource(R.drawable.tupian);
			} else {
				String tag = (String) iv.getTag();
				if (tag != null && url.equals(tag)) {
					Bitmap roundCornerImage = toRoundCornerImage(result, 150);
					iv.setImageBitmap(roundCornerImage);
				}
			}
		}

	}

	/**
	 * Follows the same flow as MyImageAsyncTask, but for videos: on a cache miss, ThumbnailUtils
	 * extracts a MINI_KIND frame from the file, and that frame is null when none can be extracted.
	 */
	class MyVideoAsyncTask extends AsyncTask<String, Void, Bitmap> {
		ImageView iv;
		String url;

		public MyVideoAsyncTask(ImageView iv) {
			super();
			this.iv = iv;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = ImageCache.getImageCache().getBitmap(params[0]);
			if (bitmap == null) {
				bitmap = ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Images.Thumbnails.MINI_KIND);
			}
			this.url = params[0];
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result == null) {

				iv.setImageResource(R.drawable.shipin);
			} else {
				String tag = (String) iv.getTag();
				// Skips the bitmap if the row was rebound to another path or its tag was cleared
				// for an item that isn't downloaded.
				if (tag != null && tag.equals(url)) {
					Bitmap roundCornerImage = toRoundCornerImage(result, 150);

					iv.setImageBitmap(roundCornerImage);
				}
			}
		}

	}
}
