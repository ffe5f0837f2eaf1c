package com.lanmeto.dttpzz.wztp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.publics.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 自动换行文字: the typed text is laid out to the screen width with automatic line breaks and
 * saved as a transparent PNG in the cache folder; its path goes back as "path".
 */
public class WztpActivity extends AppCompatActivity {

	private EditText wztp_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wztp);
		wztp_text = (EditText) findViewById(R.id.wztp_text);
		Button wztp_ok = (Button) findViewById(R.id.wztp_ok);
		wztp_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = wztp_text.getText().toString();
				if (Utils.isEmpty(text)) {
					Toast.makeText(WztpActivity.this, "您没有输入！", Toast.LENGTH_SHORT).show();
					return;
				}
				String path = saveTextPicture(text);
				if (path == null) {
					Toast.makeText(WztpActivity.this, "保存失败!", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("path", path);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		Button wztp_back = (Button) findViewById(R.id.wztp_back);
		wztp_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Draws the text, wrapped to the screen width, on a transparent bitmap as tall as the laid-out
	 * lines and writes it as PNG. Returns the file's path, or null when it cannot be written.
	 */
	private String saveTextPicture(String text) {
		int width = getResources().getDisplayMetrics().widthPixels;
		TextPaint paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		// 100 px on a 1080-wide screen, as the editor's own text.
		paint.setTextSize(100f / 1080f * width);
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		layout.draw(canvas);

		String huancunpath;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			huancunpath = getExternalFilesDir(Publicdata.HUAUN_CUN_androidQ).getAbsolutePath();
		} else {
			huancunpath = Environment.getExternalStorageDirectory().getPath() + Publicdata.HUAUN_CUN;
		}
		File dir = new File(huancunpath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "wztp" + System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
