/*
 * Provides file helpers: one shrinks an image and writes it as a JPEG, the other deletes a file.
 */
package com.jw.webapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtils {
	// 压缩后图片的最长边
	private static final int MAX_SIDE = 1280;

	/* 压缩图片：按比例缩小并保存为JPEG */
	public static File compressFile(String srcPath, String destPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode reads only the width and height, without loading any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sampleSize = 1;
		// The sample size doubles until the longer side fits. For example, 4000x3000 gives
		// 4000/2=2000, still over 1280, then 4000/4=1000, so the sample size is 4 and the image
		// decodes at about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);

		File file = new File(destPath);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The image is written as JPEG at quality 80.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The file is returned even if writing it failed.
		return file;
	}

	/* 删除文件 */
	public static void delFile(String path) {
		File file = new File(path);
		// Only regular files are deleted. Directories and missing paths are ignored, and the
		// result of delete is not checked.
		if (file.isFile()) {
			file.delete();
		}
	}
}
