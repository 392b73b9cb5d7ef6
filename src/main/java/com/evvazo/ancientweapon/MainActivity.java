/*
 * Copies the bundled database file out of the assets on first start, then lists the category names
 * from a string array resource. Row position p sends category id p + 1 as a string, so reordering
 * the array changes which id each name sends.
 */
package com.evvazo.ancientweapon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lists the categories. A tap opens TitleCatalog with the category's id (its position + 1) and
 * name.
 */
public class MainActivity extends Activity {

	private static final String DB_NAME = "appdata.s3db";
	private String[] categories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_titlecatalog);

		// The copy runs before the list is built, and a failure is only logged, so the list still
		// appears.
		try {
			copyDatabase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		categories = getResources().getStringArray(R.array.categories);
		ListView lv = (ListView)findViewById(R.id.lv);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, categories));
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The id goes out as a String, not an int; e.g. the second row, position 1, sends
				// "2".
				intent.putExtra("ID", String.valueOf(position + 1));
				intent.putExtra("name", categories[position]);
				intent.setClass(MainActivity.this, TitleCatalog.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Copies the shipped database to where openOrCreateDatabase opens it, once.
	 */
	private void copyDatabase() throws IOException {
		File file = getDatabasePath(DB_NAME);
		// An existing file is never overwritten, so an install that already copied it keeps that
		// copy.
		if (file.exists()) {
			return;
		}
		// The databases directory may not exist before any database has been opened.
		file.getParentFile().mkdirs();
		InputStream in = getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int n;
		// Streams the asset across in 8 KB chunks until read returns no more bytes.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();
	}
}
