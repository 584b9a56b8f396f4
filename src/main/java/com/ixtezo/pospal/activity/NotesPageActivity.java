/*
 * Edits a free-text note. It shows the noteContext extra, the clear icon empties the field, and
 * the save menu item returns the trimmed text under the same key with RESULT_OK. The toolbar's
 * back arrow finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.ixtezo.pospal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtezo.pospal.R;

public class NotesPageActivity extends BaseActivity {

	private EditText note_edit; 
	private ImageView note_clear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_page);
		
		note_edit = (EditText)findViewById(R.id.note_edit);
		note_clear = (ImageView)findViewById(R.id.note_clear);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		
		String note = this.getIntent().getStringExtra("noteContext");
		note_edit.setText(note);
		
		// Clearing only empties the field; nothing is returned until save is chosen.
		note_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				note_edit.setText("");		
			}
		});
		
	}

	@Override
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle(getText(R.string.remarks));
		toolbarTitle.setText(getText(R.string.remarks));
		
		toolbar.setNavigationIcon(R.drawable.action_return);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotesPageActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the save menu and sets up the toolbar only when a toolbar is present; otherwise
		// it falls back to the default menu handling.
		if (toolbar != null) {
			getMenuInflater().inflate(R.menu.menu_note, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		
		if(id == R.id.action_save){
			// Reuses the launching intent, so any other extras it carried go back to the caller
			// unchanged.
			Intent intent = this.getIntent();
			// Surrounding spaces are dropped, so a note of only spaces comes back as an empty
			// string.
			intent.putExtra("noteContext", note_edit.getText().toString().trim());
			this.setResult(RESULT_OK, intent);
			this.finish();
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

}
