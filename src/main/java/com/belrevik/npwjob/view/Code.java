/*
 * Draws a captcha image of four random characters and remembers them so they can be checked
 * against user input. Callers use the shared instance: createBitmap makes a new image and code,
 * and getCode returns the text of the latest image, or null before the first one.
 */
package com.belrevik.npwjob.view;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码：4位数字字母，带干扰线
 */
public class Code {

	private static final char[] CHARS = { '2', '3', '4', '5', '6', '7', '8',
			'9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'm', 'n',
			'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', 'A', 'B',
			'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q',
			'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 120, HEIGHT = 45;
	private static final int FONT_SIZE = 30;
	private static final int LINE_NUMBER = 3;

	private static Code instance;

	private final Random random = new Random();
	private String code;

	public static synchronized Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	public Bitmap createBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(FONT_SIZE);
		// step is 120 / 5 = 24, so character i starts between 12 + 24i and 23 + 24i; the last one
		// starts by x = 95.
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < code.length(); i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			// Skew runs from -0.5 to 0.5 in steps of 0.1.
			paint.setTextSkewX(random.nextInt(11) / 10f - 0.5f);
			int x = step / 2 + i * step + random.nextInt(step / 2);
			// The baseline falls between 30 and 44, which keeps a full font height above it.
			int y = FONT_SIZE + random.nextInt(HEIGHT - FONT_SIZE);
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
		}
		for (int i = 0; i < LINE_NUMBER; i++) {
			paint.setColor(randomColor());
			paint.setStrokeWidth(2);
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Channels stay below 160, so the text and lines are darker than the light grey background.
	 */
	private int randomColor() {
		return Color.rgb(random.nextInt(160), random.nextInt(160),
				random.nextInt(160));
	}
}
