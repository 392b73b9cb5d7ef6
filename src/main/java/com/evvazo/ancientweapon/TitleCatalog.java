/*
 * Lists the titles and pictures of every article in one category and opens ShowContent for the row
 * that is tapped. onCreate reads the category ID and display name from the intent and opens the
 * database. getData then fills three parallel lists from t_article, one entry per row. initTitle
 * binds a ListView to an adapter that reads those lists by position. A click passes the article
 * ID, the category ID and the row position, which ShowContent uses as its starting index.
 */
package com.evvazo.ancientweapon;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class TitleCatalog extends Activity {

	private MyCustomAdapter mAdapter;
	/**
	 * data, IDList and ImgList are filled together, so the same index refers to the same article
	 * row in all three.
	 */
	private List<String> data;
	private List<String> IDList;
	private List<String> ImgList;
	private SQLiteDatabase db;
	/**
	 * Holds the category ID from the intent, not an article ID.
	 */
	private String ID;
	private ListView lv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_titlecatalog);
		
		Intent intent = getIntent();
		ID = intent.getStringExtra("ID");
		String titleString = intent.getStringExtra("name");
		 
		setTitle(titleString);
		
		ActionBar ab = getActionBar();
	    ab.setDisplayHomeAsUpEnabled(true);
		
        db = openOrCreateDatabase("appdata.s3db", Context.MODE_PRIVATE, null);
		
		// If decoding throws partway through, the lists keep the rows added so far and initTitle
		// still builds the list from them.
		try {
			getData();			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		initTitle();		
	}
	
	private void getData() throws UnsupportedEncodingException {
		data = new ArrayList<String>();
		IDList = new ArrayList<String>();
		ImgList = new ArrayList<String>();
		
        Cursor cursor = db.rawQuery("Select ID, title, imageValue From t_article Where categoryID = ? ", 
        		new String[]{ID});
        String titleValue;
        while (cursor.moveToNext()) {
    	   byte[] blob = cursor.getBlob(cursor.getColumnIndex("title"));
    	   titleValue = new String(blob, "GBK");
           data.add(titleValue);
           // The article ID is read as an int and stored as a string so it can be passed as a
           // string extra.
           IDList.add(String.valueOf(cursor.getInt(cursor.getColumnIndex("ID"))));
           // imageValue is read with getInt and turned back into text. For example, 12 becomes
           // "12", and getView then looks up the field i12.
           ImgList.add(String.valueOf(cursor.getInt(cursor.getColumnIndex("imageValue"))));
        } 
        cursor.close();
	}
	
	private void initTitle() {

		lv = (ListView)findViewById(R.id.lv);
		mAdapter = new MyCustomAdapter();
		lv.setAdapter(mAdapter);          
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = new Intent(); 
				intent.putExtra("ID", IDList.get(position));
				intent.putExtra("categoryID", ID);
				// The row position becomes ShowContent's Num, its index into that screen's own ID
				// list for the category.
				intent.putExtra("Num", position);
				intent.setClass(TitleCatalog.this, ShowContent.class);
		        startActivity(intent);
			}
			
		});
		
	}
	
	private class MyCustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public MyCustomAdapter() {
			// The inflater comes from the activity, because this inner adapter has no context of
			// its own.
			mInflater = (LayoutInflater) TitleCatalog.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public String getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id; the click handler uses position rather than
			// this value.
			return position;
		}
		
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and keep their view lookups in a ViewHolder tag; recycled
			// rows reuse that holder and skip findViewById.
			if (convertView == null) {
				convertView  = mInflater.inflate(R.layout.list2_item, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
				holder.iv = (ImageView)convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.tv_title.setText(data.get(position));
			
			// Clear first so a recycled row keeps no earlier picture when no field matches.
			holder.iv.setImageResource(-1);
			try {
				// Reflection looks up the raw resource named "i" plus the stored value; if no such
				// field exists, the exception is printed and the row keeps the cleared image.
				holder.iv.setImageResource(R.raw.class.getField("i"+ImgList.get(position)).getInt(null));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
	}
	
	/**
	 * Caches a row's title and image views so a recycled row can be rebound without searching its
	 * layout again.
	 */
	public static class ViewHolder {
		public TextView tv_title;
		public ImageView iv;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate; getData has already read everything the adapter
		// needs.
		db.close();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar home arrow closes the category list and returns to the previous screen.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
