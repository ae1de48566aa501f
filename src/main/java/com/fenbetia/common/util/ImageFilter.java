/*
 * Blurs a bitmap with a stack blur: a horizontal pass over each row, then a vertical pass over
 * each column. Each pass keeps running sums, so a pixel costs the same work whatever the radius.
 * Each pixel's new colour is a triangle-weighted mean of the 2r+1 pixels around it, with weights
 * r+1-|offset|; for r = 1 the weights are 1, 2, 1 and the divisor is 4.
 */
package com.fenbetia.common.util;

import android.graphics.Bitmap;

public class ImageFilter {

	/**
	 * 模糊图像
	 */
	public static Bitmap doBlur(Bitmap bitmap, int r, boolean canReuseInBitmap) {
		// When canReuseInBitmap is true the input is blurred in place; otherwise a mutable copy is
		// made and the caller's bitmap is left as it was. A radius below 1 returns null.
		Bitmap bitmapResult = canReuseInBitmap ? bitmap : bitmap.copy(bitmap.getConfig(), true);

		if (r < 1) {
			return null;
		}

		int w = bitmapResult.getWidth();
		int h = bitmapResult.getHeight();

		// Memory grows with the image: pix, pr, pg and pb each hold w*h ints, e.g. 40,000 ints
		// apiece for 200 by 200.
		int[] pix = new int[w * h];

		bitmapResult.getPixels(pix, 0, w, 0, 0, w, h);

		int wm = w - 1;
		int hm = h - 1;
		int wh = w * h;
		int div = r + r + 1;

		int[] pr = new int[wh];
		int[] pg = new int[wh];
		int[] pb = new int[wh];
		int[] vmin = new int[Math.max(w, h)];

		// divsum = ((div+1)/2)^2 = (r+1)^2, the sum of the weights. dv maps any weighted sum, at
		// most 255*divsum, straight to its average, so no division is done per pixel.
		int divsum = (div + 1) >> 1;
		divsum *= divsum;

		int dv[] = new int[256 * divsum];

		for (int i = 0; i < 256 * divsum; i++) {
			dv[i] = (i / divsum);
		}

		// circular stack of div entries holding r, g, b
		int[][] minr = new int[div][3];

		int rin, gin, bin, rout, gout, bout, rsum, gsum, bsum, p;
		int r1 = r + 1;
		int yw = 0, yi = 0;
		int yp;
		int[] stack;

		for (int y = 0; y < h; y++) {
			rin = gin = bin = rout = gout = bout = rsum = gsum = bsum = 0;

			// Fills the window for the row's first pixel. Offsets left of column 0 reuse column 0,
			// so edges are extended, not darkened. Offsets at or below 0 go to the out-sums and
			// the rest to the in-sums.
			for (int i = -r; i <= r; i++) {
				p = pix[yi + Math.min(wm, Math.max(i, 0))];

				stack = minr[i + r];

				stack[0] = (p & 0xff0000) >> 16;
				stack[1] = (p & 0x00ff00) >> 8;
				stack[2] = p & 0x0000ff;

				int rbs = r1 - Math.abs(i);

				rsum += stack[0] * rbs;
				gsum += stack[1] * rbs;
				bsum += stack[2] * rbs;

				if (i > 0) {
					rin += stack[0];
					gin += stack[1];
					bin += stack[2];
				} else {
					rout += stack[0];
					gout += stack[1];
					bout += stack[2];
				}
			}
			int stackpointer = r;

			for (int x = 0; x < w; x++) {
				// Results go to pr, pg and pb rather than pix, because writing into pix would
				// corrupt pixels this row still has to read.
				pr[yi] = dv[rsum];
				pg[yi] = dv[gsum];
				pb[yi] = dv[bsum];

				// Slides the window one pixel: the out-sum leaves, the oldest stack entry is
				// replaced by the next pixel to the right (clamped to the last column), and the
				// middle entry moves from the in-sum to the out-sum.
				rsum -= rout;
				gsum -= gout;
				bsum -= bout;

				stack = minr[(stackpointer - r + div) % div];

				rout -= stack[0];
				gout -= stack[1];
				bout -= stack[2];

				// Right-edge indices are cached on the first row and reused for every later row.
				if (y == 0) {
					vmin[x] = Math.min(x + r + 1, wm);
				}
				p = pix[yw + vmin[x]];

				stack[0] = (p & 0xff0000) >> 16;
				stack[1] = (p & 0x00ff00) >> 8;
				stack[2] = p & 0x0000ff;

				rin += stack[0];
				gin += stack[1];
				bin += stack[2];

				rsum += rin;
				gsum += gin;
				bsum += bin;

				stackpointer = (stackpointer + 1) % div;

				stack = minr[(stackpointer) % div];

				rout += stack[0];
				gout += stack[1];
				bout += stack[2];

				rin -= stack[0];
				gin -= stack[1];
				bin -= stack[2];

				yi++;
			}
			yw += w;
		}

		for (int x = 0; x < w; x++) {
			rin = gin = bin = rout = gout = bout = rsum = gsum = bsum = 0;
			// Starts r rows above the top, where max(0, yp) clamps reads to row 0; the i < hm
			// check keeps yp from passing the last row when r exceeds the image height.
			yp = -r * w;
			for (int i = -r; i <= r; i++) {
				yi = Math.max(0, yp) + x;

				stack = minr[i + r];

				stack[0] = pr[yi];
				stack[1] = pg[yi];
				stack[2] = pb[yi];

				int rbs = r1 - Math.abs(i);

				rsum += pr[yi] * rbs;
				gsum += pg[yi] * rbs;
				bsum += pb[yi] * rbs;

				if (i > 0) {
					rin += stack[0];
					gin += stack[1];
					bin += stack[2];
				} else {
					rout += stack[0];
					gout += stack[1];
					bout += stack[2];
				}

				if (i < hm) {
					yp += w;
				}
			}
			yi = x;
			int stackpointer = r;
			for (int y = 0; y < h; y++) {
				// Preserve alpha channel: ( 0xff000000 & pix[yi] )
				pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

				rsum -= rout;
				gsum -= gout;
				bsum -= bout;

				stack = minr[(stackpointer - r + div) % div];

				rout -= stack[0];
				gout -= stack[1];
				bout -= stack[2];

				if (x == 0) {
					// Stored pre-multiplied by w so it can be added to x as a pixel index; vmin is
					// sized max(w, h) to serve both passes.
					vmin[y] = Math.min(y + r1, hm) * w;
				}
				p = x + vmin[y];

				stack[0] = pr[p];
				stack[1] = pg[p];
				stack[2] = pb[p];

				rin += stack[0];
				gin += stack[1];
				bin += stack[2];

				rsum += rin;
				gsum += gin;
				bsum += bin;

				stackpointer = (stackpointer + 1) % div;

				stack = minr[stackpointer];

				rout += stack[0];
				gout += stack[1];
				bout += stack[2];

				rin -= stack[0];
				gin -= stack[1];
				bin -= stack[2];

				yi += w;
			}
		}

		// setPixels needs a mutable bitmap: the copy above is created mutable, and a reused input
		// must be mutable too.
		bitmapResult.setPixels(pix, 0, w, 0, 0, w, h);
		return (bitmapResult);
	}
}
