package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brirobex.photopicker.view.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a picture of a record message full size, to zoom and move ("temp_name": its http or
 * file:// address).
 */
public class EditImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PhotoView photoView = new PhotoView(this);
		setContentView(photoView);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("temp_name"), photoView);
	}
}
