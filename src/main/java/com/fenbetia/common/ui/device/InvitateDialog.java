/*
 * Shows a stored device pincode as a QR code in a window sized to its content. When the sharing
 * flag in ControlUtils is on, the payload carries the pincode and the server time divided by 1000,
 * each encrypted and joined by "*". Otherwise the payload carries the pincode as plain text.
 * onCreate builds the payload and encodeAsBitmap draws it as a black-and-white square about half
 * the screen wide.
 */
package com.fenbetia.common.ui.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenbetia.common.R;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.QRCode;
import com.fenbetia.talkypenlibrary.aes.AESOperator;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class InvitateDialog extends Activity{
	private ImageView mQR_code;
	private String PINCODE_ID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_invitation);
		// The window is set to WRAP_CONTENT in both directions, so it shrinks to the size of the
		// layout.
		WindowManager.LayoutParams params = this.getWindow().getAttributes();  
        
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;  
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;  
        
        this.getWindow().setAttributes(params);
		mQR_code = (ImageView) findViewById(R.id.qr_code);
		PINCODE_ID = Sp.getString("pincode", null);
		if(ControlUtils.getInstance().isShowShareQr()) {
			String encrypt1 = AESOperator.getInstance().encrypt(PINCODE_ID);
	      	// Integer division drops the remainder, so 1234567890123 becomes the string
	      	// "1234567890" before it is encrypted.
	      	String encrypt2 = AESOperator.getInstance().encrypt(QRCode.getServiceTime()/1000+"");
			mQR_code.setImageBitmap(encodeAsBitmap("小鸡序列号:"+encrypt1+"*"+encrypt2));
		} else {
			mQR_code.setImageBitmap(encodeAsBitmap("小鸡序列号:"+PINCODE_ID));
		}
	}
	/**
	 * 将字符串转成bitmap类型
	 * 
	 * @param str
	 */
	public Bitmap encodeAsBitmap(String str) {
		// The side of the square is half the display width, so a 1080-pixel-wide screen gives 540.
		int width = getWindowManager().getDefaultDisplay().getWidth() / 2;
		MultiFormatWriter writer = new MultiFormatWriter();
		Bitmap bitmap = null;
		BitMatrix result = null;
		try {
	        Hashtable hints = new Hashtable();
	        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
	        hints.put(EncodeHintType.MARGIN, 0); //设置白边，0表示无白边
			// Each UTF-8 byte becomes one ISO-8859-1 char, and the ISO-8859-1 hint maps it back to
			// the same byte. The symbol therefore holds the exact UTF-8 bytes of the Chinese
			// prefix.
			result = writer.encode(new String(str.getBytes("UTF-8"), "ISO-8859-1"), BarcodeFormat.QR_CODE, width,
					width, hints);	
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		int w = result.getWidth();
		int h = result.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			int offset = y * w;
			for (int x = 0; x < w; x++) {
				// The rows are filled in order, one after another, so cell (x=1, y=2) of a 4-wide
				// matrix lands at index 2*4+1 = 9.
				pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, w, h);
		return bitmap;
	}
}
