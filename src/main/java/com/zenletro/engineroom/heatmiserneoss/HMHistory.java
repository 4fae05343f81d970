/*
 * Shows a history graph image downloaded from the URL in the "url" extra. setupView starts a
 * getImg task, whose doInBackground calls ImageOperations. ImageOperations opens the URL with
 * fetch and decodes the content stream into a Drawable, and onPostExecute puts that Drawable into
 * the graph view. A malformed URL or an IO error only prints a stack trace and leaves the graph
 * empty. Missing extras, or any other failure while decoding, show a "no history" toast and close
 * the screen.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class HMHistory extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history);
		setupView();
	}

	ImageView graphHistory;

	void setupView() {
		// If getExtras() returns null, this throws and leads to the toast and finish below.
		try {
			getImg img = new getImg();
			img.url = getIntent().getExtras().getString("url");
			img.execute();
			((ImageView) this.findViewById(R.id.txtHeaderTitle))
					.setVisibility(View.GONE);
			((TextView) this.findViewById(R.id.txtRoomName)).setText("History");
			((TextView) this.findViewById(R.id.txtRoomName))
					.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Toast.makeText(HMHistory.this, "This day has no history.",
					Toast.LENGTH_LONG).show();
			finish();
		}

	}

	private Drawable ImageOperations(Context ctx, String url, String saveFilename) {
		Drawable drawable = null;
		try {

			// The cast assumes URL.getContent yields an InputStream; any other content type throws
			// ClassCastException, which the general handler below catches.
			drawable = Drawable.createFromStream((InputStream) this
					.fetch(url), "src");
		} catch (MalformedURLException e) {
			// These failures return a null drawable, so the image view ends up empty instead of
			// the screen closing.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// This catch runs on the background thread because the method is called from
			// doInBackground, so the toast is shown from the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(HMHistory.this, "This day has no history.",
							Toast.LENGTH_LONG).show();
					finish();
				}
			});
		}
		return drawable;
	}

	public Object fetch(String address) throws MalformedURLException,
			IOException {
		URL url = new URL(address);
		// Opens the connection and returns the content object produced for the response.
		Object content = url.getContent();
		return content;
	}

	class getImg extends AsyncTask<Void, Void, String> {
		Drawable image;
		public String url;

		@Override
		protected String doInBackground(Void... params) {

			image = ImageOperations(HMHistory.this, url, "image.jpg");

			return "DONE";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread once the download ends, even when image is null.
			graphHistory = (ImageView) HMHistory.this
					.findViewById(R.id.imgGraph);
			graphHistory.setImageDrawable(image);
		}
	}

}
