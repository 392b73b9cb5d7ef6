/*
 * Shows one article from the local SQLite database "appdata.s3db" and lets the user step through
 * every article of the same category. onCreate takes the article ID, category ID and list position
 * from the launching intent. It then loads the category's article count and its list of IDs, and
 * fills the screen through readImage, readTxt and showPage. The previous and next buttons move
 * Num, set ID from IDList and repeat those three calls. The database opened in onCreate is shared
 * by every query and stays open until onDestroy.
 */
package com.evvazo.ancientweapon;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ShowContent extends Activity {
	
    private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv_title;
    private ImageView iv1, iv2, iv3, iv4, iv5, iv6;
    private ScrollView sv;
    /**
     * ID is the article on screen; readImage and readTxt both query by it, so it must be updated
     * before either is called.
     */
    private String ID, categoryID;
    /**
     * Zero-based position of the current article in IDList; showPage displays it as Num+1.
     */
    private int Num;
    /**
     * Last toast shown, kept so it can be cancelled before another appears or when the activity
     * stops.
     */
    private Toast toast;
	/**
	 * Number of articles in the category, used as the upper bound for the next button and as the
	 * total in the page label.
	 */
	private int count;
	private List<String> IDList;
    private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showcontent);
		setTitle("返回");
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		
        db = openOrCreateDatabase("appdata.s3db", Context.MODE_PRIVATE, null);
        
        Intent intent = getIntent();
        ID = intent.getStringExtra("ID");
        categoryID = intent.getStringExtra("categoryID");
        // Num falls back to 0, the first article, when the extra is absent.
        Num = intent.getIntExtra("Num",0);
		
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		tv6 = (TextView) findViewById(R.id.tv6);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv4 = (ImageView) findViewById(R.id.iv4);
		iv5 = (ImageView) findViewById(R.id.iv5);
		iv6 = (ImageView) findViewById(R.id.iv6);
		
		sv = (ScrollView)findViewById(R.id.sv);
		
        // Count(*) yields a single row, so the loop leaves count holding that one value.
        Cursor cursor = db.rawQuery("Select Count(*) From t_article Where categoryID = ? ", 
        		new String[]{categoryID});
        
        while (cursor.moveToNext()) {
        	count = cursor.getInt(0);
        }
        cursor.close();
        
        IDList = new ArrayList<String>();
        // Num indexes this list, so the position passed in the intent decides where the previous
        // and next buttons start stepping from.
        Cursor cursor2 = db.rawQuery("Select ID From t_article Where categoryID = ? ", 
        		new String[]{categoryID});
        while (cursor2.moveToNext()) {
        	IDList.add(cursor2.getString(0));
        }
        cursor2.close();
		
		Button btn_Pre = (Button) findViewById(R.id.btn_pre);
		btn_Pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling the earlier toast stops repeated taps from stacking messages.
				if (toast != null) {
					toast.cancel();
				}
				// Example: Num 3 becomes 2 and ID becomes IDList.get(2); at Num 0 the first-page
				// toast is shown instead and nothing reloads.
				if (Num > 0) {
					Num--;
					
					// Scrolls back to the top so the newly loaded article starts at its beginning.
					if (sv != null) {
						sv.scrollTo(0, 0);	    				
	    			}
					
					ID = IDList.get(Num);
					readImage();
					try {
						readTxt();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					toast = Toast.makeText(getApplicationContext(),
							"已经是第一页", Toast.LENGTH_SHORT);
					toast.show();
				}
				// Runs in both branches; at a boundary Num is unchanged, so the label stays the
				// same.
				showPage();
			}
		});
		Button btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (toast != null) {
					toast.cancel();
				}
				// Example: with count 5 the last index is 4, so a tap at Num 4 shows the last-page
				// toast.
				if (Num < count - 1) {
					Num++;
					if (sv != null) {
						sv.scrollTo(0, 0);	    				
	    			}
					ID = IDList.get(Num);
					readImage();
					try {
						readTxt();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					toast = Toast.makeText(getApplicationContext(),
							"已经是最后一页", Toast.LENGTH_SHORT);
					toast.show();
				}
				showPage();
			}
		});
		
		// The first display uses the ID from the intent directly, not IDList.get(Num).
		readImage();
		
		try {
			readTxt();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		showPage();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (toast != null) {
			toast.cancel();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate, which every query in this activity uses.
		db.close();
	}
	
	/**
	 * Resets all six image views, then splits imageValue on "$" and maps each piece to the R.raw
	 * field named "i" plus that piece by reflection. Only the first six pieces are shown. If a
	 * field lookup throws, images already set stay, and the remaining pieces are skipped.
	 */
	private void readImage() {
        // ifnull turns a NULL imageValue into an empty value, so the empty check below skips
        // parsing instead of splitting null.
        Cursor cursor = db.rawQuery("Select ifnull(imageValue, \"\") From t_article Where ID = ?", 
        		new String[] { ID });
        
        String imageValue = "";
		while (cursor.moveToNext()) {
	  		 imageValue = cursor.getString(0);
		}
		cursor.close();
		
		// Resetting first keeps pictures from the previous article from remaining when this one
		// has fewer images.
		iv1.setImageResource(-1);
		iv2.setImageResource(-1);
		iv3.setImageResource(-1);
		iv4.setImageResource(-1);
		iv5.setImageResource(-1);
		iv6.setImageResource(-1);
		
  	    if (!"".equals(imageValue)) {
	  	    try {
	  	        // "[$]" matches a literal dollar sign. Example: "12$7" splits into "12" and "7",
	  	        // which put R.raw.i12 in iv1 and R.raw.i7 in iv2.
	  	        Pattern pattern = Pattern.compile("[$]");
	  	        String[] ivArray = pattern.split(imageValue);
	
	  	        // Image names are stored as "$"-separated ids mapped to resource fields "i<id>"
	  	        for (int i = 1; i <= ivArray.length; i++) {
	  	        	if (i == 1) 
	  	        		iv1.setImageResource(R.raw.class.getField("i" + ivArray[i - 1]).getInt(null));
	  	        	else if (i == 2)
	  	        		iv2.setImageResource(R.raw.class.getField("i" + ivArray[i - 1]).getInt(null));
	  	        	else if (i == 3) 
	  	        		iv3.setImageResource(R.raw.class.getField("i" + ivArray[i - 1]).getInt(null));
	  	        	else if (i == 4) 
	  	        		iv4.setImageResource(R.raw.class.getField("i" + ivArray[i - 1]).getInt(null));
	  	        	else if (i == 5) 
	  	        		iv5.setImageResource(R.raw.class.getField("i" + ivArray[i - 1]).getInt(null));
	  	        	else if (i == 6) 
	  	        		iv6.setImageResource(R.raw.class.getField("i" + ivArray[i - 1]).getInt(null));
	  	        }
	  	    } catch (IllegalAccessException e) {
	  	        e.printStackTrace();
	  	    } catch (IllegalArgumentException e) {
  	            e.printStackTrace();
  	    	} catch (NoSuchFieldException e) {
 	            e.printStackTrace();
 	    	} 
  	    }
	}
	
	/**
	 * Title and content are stored as GBK-encoded blobs and are decoded here. Content is split on
	 * "$" into at most six paragraphs, one per text view. The method throws if the GBK charset is
	 * unavailable, and each caller only prints the exception.
	 */
	private void readTxt() throws UnsupportedEncodingException {
        Cursor cursor = db.rawQuery("Select title, content From t_article Where ID = ? ", 
          		new String[] { ID });
          
          String titleValue = "", contentValue = "";
          while (cursor.moveToNext()) {
          	 
         	  byte[] blob = cursor.getBlob(cursor.getColumnIndex("title"));
         	  titleValue = new String(blob, "GBK");
         	  
         	  blob = cursor.getBlob(cursor.getColumnIndex("content"));
	    	  contentValue = new String(blob, "GBK");
          }
          
          cursor.close();
		  
		  tv_title.setText(titleValue);
		  // All six views are cleared so leftover text from the previous article does not show
		  // when this one has fewer paragraphs.
		  tv1.setText("");
		  tv2.setText("");
		  tv3.setText("");
		  tv4.setText("");
		  tv5.setText("");
		  tv6.setText("");
		  
	  	    // Example: "a$b$c" fills tv1 to tv3 and leaves tv4 to tv6 empty; pieces after the
	  	    // sixth are dropped.
	  	    if (!"".equals(contentValue)) {
		  	        Pattern pattern = Pattern.compile("[$]");
		  	        String[] tvArray = pattern.split(contentValue);
	
		  	        for (int i = 1; i <= tvArray.length; i++) {
		  	        	if (i == 1) 
		  	        		tv1.setText(tvArray[i-1]);
		  	        	else if (i == 2)
		  	        		tv2.setText(tvArray[i-1]);
		  	        	else if (i == 3) 
		  	        		tv3.setText(tvArray[i-1]);
		  	        	else if (i == 4) 
		  	        		tv4.setText(tvArray[i-1]);
		  	        	else if (i == 5) 
		  	        		tv5.setText(tvArray[i-1]);
		  	        	else if (i == 6) 
		  	        		tv6.setText(tvArray[i-1]);
		  	        }
	  	    }
	}
	
	public void showPage() {
		TextView tv_page = (TextView)findViewById(R.id.tv_page);
		// Example: Num 0 with count 5 shows "1/5".
		tv_page.setText(String.valueOf(Num+1) +"/"+ String.valueOf(count));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home arrow closes this screen and returns to the one that started it.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
