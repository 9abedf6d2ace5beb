/*
 * Builds and creates storage paths for images, videos and cached files, and compresses, copies,
 * saves and registers media files on Android storage. Most path getters create their directory
 * with mkdirs before returning the path, using external storage when it is mounted and the app
 * cache directory otherwise. Camera bytes go through savePhoto: compressBitmap downsamples them,
 * compressBitmapToBytes lowers the JPEG quality, and the result is written to disk.
 * saveFileToAlbum copies a file into a public Pictures or Movies folder with copyFile and then
 * asks the media scanner to index it. Failures are mostly logged and swallowed, so callers learn
 * of them only through boolean results or missing files.
 */
package com.jalronex.tinsecret.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class FileUtils {
	/**
	 * Pool of 36 characters that getRandomString draws from.
	 */
	private static final String RANDOM_STRING = "abcdefghijklmnopqrstuvwxyz0123456789"; // 用于生成随机字符串的文本

	private static final String FILE_DIR = "com.jalronex.tinsecret";
	private static final String GUIDE_FILE = "/guidImg/";
	private static final String HEAD_FILE = "headImg";
	private static final String IDCARD_FILE = "idcardImg"; //身份证
	private static final String PASSPORT_FILE = "passportImg"; //护照
	private static final String CUT_FILE = "output.png";

	private static final String UPLOAD_FILE = "video";
	private static final String DOWNLOAD_FILE = "videoDownload";

	private static final String TIME_STRING = "yyyyMMdd_HHmmss"; // 用于生成文件名的时间字符串
	/**
	 * Target JPEG size for uploads, 300 * 1024 = 307200 bytes, used by savePhoto as the limit for
	 * compressBitmapToBytes.
	 */
	private static final int MAX_UPLOAD_PHOTO_SIZE = 300 * 1024;
	/**
	 * Bounds that compressBitmap uses to pick the decode sample size for camera photos.
	 */
	private static final int MAX_WIDTH = 720;
	private static final int MAX_HEIGHT = 1280;


	private FileUtils() {
	}


	/**
	 * Only the MEDIA_MOUNTED state counts as present, so read-only media sends the cache-path
	 * getters to internal storage.
	 */
	public static boolean isSDCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String getGuideImgPath(Context context){
		// The directory is not created here, and the path ends with a slash so a file name can be
		// appended directly.
		return context.getFilesDir().getAbsolutePath() + GUIDE_FILE;
	}

	public static String getHeadImgPath(Context context){
		// Creates DCIM/headImg if needed, then returns a new timestamped .png path, so calls
		// within the same second return the same path.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
				File.separator + HEAD_FILE);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath() + File.separator + getTimeString() + ".png";
	}

	public static String getIDcardImgPath(Context context){
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
				File.separator + IDCARD_FILE);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath() + File.separator + getTimeString() + ".png";
	}


	/**
	 * 护照保存的路径
	 * @param context
	 * @return
     */
	public static String getPassPortImgPath(Context context){
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
				File.separator + PASSPORT_FILE);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath() + File.separator + getTimeString() + ".png";
	}

	public static String getCutHeadImgPath(Context context){
		// Unlike getHeadImgPath, the name is always output.png, so each crop overwrites the
		// previous one in that folder.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
				File.separator + HEAD_FILE);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath() + File.separator + CUT_FILE;

	}

	public static String getCutIDcardImgPath(Context context){
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
				File.separator + IDCARD_FILE);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath() + File.separator + CUT_FILE;

	}


	/**
	 * 护照截图保存的路径
	 * @param context
	 * @return
	 */
	public static String getCutPassPortImgPath(Context context){
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
				File.separator + PASSPORT_FILE);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath() + File.separator + CUT_FILE;

	}

	/**
	 * The external path ends with a separator but the internal fallback does not, so callers
	 * appending a name must add one on that branch.
	 */
	public static String getCacheDirPath(Context context) {
		if (isSDCardExist()) {
			String cacheDirPath = Environment.getExternalStorageDirectory()
					+ File.separator + FILE_DIR + File.separator;
			File file = new File(cacheDirPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			return cacheDirPath;
		}
		File dir = new File(context.getCacheDir(), FILE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}


	/**
	 * Same directory choice as getCacheDirPath, returned as a File.
	 */
	public static File getCacheDir(Context context) {
		if (isSDCardExist()) {
			String cacheDirPath = Environment.getExternalStorageDirectory()
					+ File.separator + FILE_DIR + File.separator;
			File file = new File(cacheDirPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			return file;
		}
		File dir = new File(context.getCacheDir(), FILE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Both paths end with a separator; getUploadPhotoFile, getUploadVideoFile
	 * and getCompressVideoFile append names directly to whatever is returned.
	 */
	public static String getUploadCachePath(Context context) {
		if (isSDCardExist()) {
			String uploadPath = Environment.getExternalStorageDirectory()
					+ File.separator + FILE_DIR + File.separator +  UPLOAD_FILE + File.separator;
			File file = new File(uploadPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			return uploadPath;
		}
		File dir = new File(context.getCacheDir(), FILE_DIR + File.separator + UPLOAD_FILE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	public static String getDownloadVideoFile(Context context,String url){

		LogUtils.i("download-", "fileName--->" + url);
		// The name is the last URL segment, so two URLs ending in the same name map to the same
		// local file.
		return getVideoDownloadPath(context) + suffixUrl(url);
	}

	public static String suffixUrl(String url){
		if(!TextUtils.isEmpty(url)){
			String[] info = url.split("/");
			LogUtils.i("download-", "fileName--->" + info[info.length - 1]);
			return info[info.length - 1];
		}
		return "default.mp4";
	}

	/**
	 * 视频下载保存路径
	 * @param context
	 * @return
     */
	public static String getVideoDownloadPath(Context context) {
		// Same layout as getUploadCachePath but under videoDownload, and both branches end with a
		// separator.
		if (isSDCardExist()) {
			String videoDownloadPath = Environment.getExternalStorageDirectory()
					+ File.separator + FILE_DIR + File.separator +  DOWNLOAD_FILE + File.separator;
			File file = new File(videoDownloadPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			return videoDownloadPath;
		}
		File dir = new File(context.getCacheDir(), FILE_DIR + File.separator + DOWNLOAD_FILE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}


    /**
     * 上传图片保存的
     * @param context
     * @return
     */
    public static String getUploadPhotoFile(Context context){
        // The name has one-second resolution, so two photos saved within the same second share a
        // path.
        return getUploadCachePath(context) + getTimeString() + ".jpg";
    }

	public static String getUploadVideoFile(Context context,String filename){
		return getUploadCachePath(context) + filename;
	}

    public static String getCompressVideoFile(Context context,String filename){
        return getUploadCachePath(context) + "compress_" + filename;
    }

	public static String getImageDirPath() {
		// On API levels above ECLAIR_MR1 the folder is Pictures/TSTImg/, otherwise DCIM/TSTImg/;
		// the directory is not created here.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/TSTImg/"
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/TSTImg/";
	}

	public static String getVideoDirPath() {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/TSTVideo/"
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/TSTVideo/";
	}

	/**
	 * Same rule as suffixUrl, without logging.
	 */
	public static String getFileNameByUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			String[] info = url.split("/");
			return info[info.length - 1];
		}
		return "default.mp4";
	}

	public static String getOssFile(Context context) {
		// The random UUID text plus ".mp4" becomes the name; the timestamp name is used only if
		// that text is empty.
		String uuidStr = UUID.randomUUID().toString().replace("_", "").trim();
		Log.i(UPLOAD_FILE, "uuid---->" + uuidStr);
		if (TextUtils.isEmpty(uuidStr)) {
			return getTimeString() + ".mp4";
		}

		return uuidStr + ".mp4";
	}

	/**
	 * 保存裁剪好的bitmap并返回true or false
	 *
	 * @param photoPath
	 * @param datas
	 * @param isFrontFaceCame true表示前置摄像头
	 * @return
	 */
	public static boolean savePhoto(String photoPath, byte[] datas, boolean isFrontFaceCame) {
		// Null input returns false before any file is touched.
		if (photoPath == null || datas == null) {
			return false;
		}
		FileOutputStream fos = null;
		boolean success = false;
		try {
			// 对bitmap进行压缩，并对前置摄像头的图片翻转
			Bitmap bitmap = compressBitmap(datas, MAX_WIDTH, MAX_HEIGHT);
			if( isFrontFaceCame ){
				Matrix matrix = new Matrix();
				//<!-- 镜像操作 -->
				matrix.postScale(1f, -1f);
				Bitmap tempBitmap = bitmap;
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				tempBitmap.recycle();
			}
			datas = compressBitmapToBytes(bitmap, MAX_UPLOAD_PHOTO_SIZE);
			// Creating the stream creates or truncates the file at photoPath before the bytes are
			// written.
			fos = new FileOutputStream(photoPath);
			fos.write(datas);
			LogUtils.i("compress over ");
			success = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			LogUtils.i(e);
		}finally {
			closeCloseable(fos);
		}
		return success;
	}


	public static Bitmap compressBitmap(byte[] datas, int reqWidth, int reqHeight) {
		if (datas == null) {
			return null;
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// A first decode with inJustDecodeBounds reads only the size, so no pixel memory is
		// allocated; zero width or height means the bytes are not an image.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
		if (options.outWidth == 0 || options.outHeight == 0) {
			return null;
		}

		LogUtils.i(
				(options.outWidth
						+ " "
						+ options.outHeight)
		);

		// Integer division gives the sample size, for example 3000x4000 against 720x1280 gives 4
		// and 3, so scale is 4; an image smaller than the bounds in both directions keeps scale 1.
		int widthScale = options.outWidth / reqWidth;
		int heightScale = options.outHeight / reqHeight;

		int scale = 1;
		if (widthScale >= heightScale && widthScale >= 1) {
			scale = widthScale;
		}

		if (widthScale < heightScale && heightScale >= 1) {
			scale = heightScale;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		LogUtils.i("compressBitmap inSampleSize "
				+ datas.length + " " + scale );
		return BitmapFactory.decodeByteArray(datas, 0, datas.length, options);

	}

	public static byte[] compressBitmapToBytes(Bitmap bitmap, int maxSize) {
		if (bitmap == null) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The first attempt uses quality 90, and the loop then tries 80, 60, 40 and 20, stopping
		// as soon as the output is at most maxSize.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

		byte[] bytes = baos.toByteArray();

		int length = bytes.length;
		int quality = 80;

		// The loop ends when quality drops to 0, so the last result can still exceed maxSize; the
		// bytes are returned either way.
		while (length > maxSize && quality > 0) {
			LogUtils.i("compressBitmapToBytes "
					+ length + "  " + quality);
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			bytes = baos.toByteArray();
			length = bytes.length;
			quality -= 20;
		}

		return bytes;
	}

	/**
	 * 计算文件或文件夹的大小
	 *
	 * @param file
	 * @return
	 */
	public static long getFileSize(File file) {
		// Sums file lengths recursively through subdirectories; a null or missing file gives 0.
		long size = 0;
		if (file != null) {
			if (file.exists()) {
				if (file.isDirectory()) {//如果是文件夹
					File[] files = file.listFiles();
					for (File f : files) {
						size += getFileSize(f);
					}
				}else{
					size = file.length();
				}
			}
		}
		return size;
	}

	/**
	 * 删除文件夹下的文件（不含子文件夹），或删除单个文件
	 * @param file
     */
	public static void delteFiles(File file){
		if (file != null) {
			if (file.exists()) {
				if (file.isDirectory()) {//如果是文件夹
					File[] files = file.listFiles();
					for (File f : files) {
						if(! f.isDirectory()){
							f.delete();
						}
					}
				}else{
					file.delete();
				}
			}
		}
	}

	/**
	 * Null is ignored and an IOException from close is printed and swallowed, so this can run in
	 * finally blocks without throwing.
	 */
	public static void closeCloseable(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String formetFileSize(long fileS) {// 字节换算成KB,MB,GB
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// Zero and negative sizes both give "0B".
		if (fileS <= 0) {
			return "0B";
		}
		// Each branch divides by the unit and formats with two decimals, for example 1536 gives
		// "1.50KB" and 500 gives "500.00B".
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	/**
	 * 获取SD卡可用存储空间，Bytes为单位
	 *
	 * @return
	 */
	public static long getAvailableStorage() {
		// Stays 0 when external storage is not mounted.
		long availabeStorage = 0;
		if (isSDCardExist()) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs fs = new StatFs(sdcardDir.getPath());
			// getAvailableBytes is used only when the SDK level is exactly 18; every other level
			// multiplies available blocks by block size, done in long so the product does not
			// overflow int.
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2)//API 18
			{
				availabeStorage = fs.getAvailableBytes();
			}else{
				long count = fs.getAvailableBlocks();
				long size = fs.getBlockSize();
				availabeStorage = count * size;
			}
		}
		return availabeStorage;
	}

	/**
	 * 生成随机字符串文件名
	 *
	 * @param length
	 * @return
	 */
	public static String getRandomString(int length) {
		// A length of 0 or less gives an empty string.
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(RANDOM_STRING.length());
			sb.append(RANDOM_STRING.charAt(number));
		}
		return sb.toString();
	}

	public static String getTimeString() {
		// Pattern yyyyMMdd_HHmmss gives a 15-character name in the device's default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_STRING);
		return simpleDateFormat.format(new Date());
	}

	public static boolean writeFile(String content, File file, boolean append) {
		// Empty content or a null file returns false without opening the file.
		if (TextUtils.isEmpty(content) || file == null) {
			return false;
		}
		boolean success = false;
		FileWriter fw = null;
		try {
			// With append true the content is added at the end; otherwise the file is replaced.
			fw = new FileWriter(file, append);
			fw.write(content);
			fw.flush();
			success = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			closeCloseable(fw);
		}
		return success;
	}

	/**
	 * 保存图片或者视频到文件夹
	 * @param context
	 * @param type
     * @param srcString
     */
	public static void saveFileToAlbum(Context context, String type, String srcString) {
		try {
            String folderName;
			// Only VEDIO_TYPE selects the video folder; any other value, including null, selects
			// the image folder.
			if (FileUtils.VEDIO_TYPE.equals(type)) {
				folderName = FileUtils.getVideoDirPath();
			} else {
				folderName = FileUtils.getImageDirPath();
			}
			if(TextUtils.isEmpty(srcString)){
				return;
			}
            File srcFile = new File(srcString);
            if(!srcFile.exists()){
				return;
			}
			FileUtils.createDirIfNotExist(folderName);
			// The copy keeps the source name, so an existing file with that name in the album
			// folder is overwritten.
			File imageFile = new File(folderName + "/" + srcFile.getName());
			FileUtils.copyFile(srcFile, imageFile);
			// copyFile swallows its own errors, so the scan request is sent even if the copy
			// failed.
			MediaScannerConnection.scanFile(context, new String[] { imageFile.getPath() }, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void createDirIfNotExist(String rootPath) {
		File file = new File(rootPath);
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void copyFile(File from, File to) {
		// Copying a file onto itself would truncate it when the output stream opens, so identical
		// absolute paths return early.
		if (from.getAbsolutePath().equals(to.getAbsolutePath())) {
			return;
		}
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop; the finally block closes the
			// streams again in case an exception skipped the explicit closes.
			while ((len = in.read(buf)) >= 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			closeCloseable(in);
			closeCloseable(out);
		}
	}

	private static void galleryAddPic(Context context, String fileName) {
		// Broadcasts a media scan request for the file URI so the gallery picks it up.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(fileName);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}

	public static Uri updateVideo(Context context, String fileName) {
		final ContentResolver resolver = context.getContentResolver();
		final File file = new File(fileName);
        final long currentTimeMillis = System.currentTimeMillis();
		final ContentValues values = getVideoContentValues(context, file, currentTimeMillis);
		// Inserts a row into the external video table and returns its content URI.
		return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}

	private static ContentValues getVideoContentValues(Context context, File paramFile, long paramLong) {
		ContentValues localContentValues = new ContentValues();
		// Raw MediaStore column names; all three date columns get the same millisecond timestamp,
		// and the size is read from the file at insert time.
		localContentValues.put("title", paramFile.getName());
		localContentValues.put("_display_name", paramFile.getName());
		localContentValues.put("mime_type", "video/mp4");
		localContentValues.put("datetaken", Long.valueOf(paramLong));
		localContentValues.put("date_modified", Long.valueOf(paramLong));
		localContentValues.put("date_added", Long.valueOf(paramLong));
		localContentValues.put("_data", paramFile.getAbsolutePath());
		localContentValues.put("_size", Long.valueOf(paramFile.length()));
		return localContentValues;
	}

	/**
	 * Type flags passed to saveFileToAlbum; only equality with VEDIO_TYPE is checked.
	 */
	public static final String VEDIO_TYPE = "VEDIO_TYPE";
	public static final String IMAGE_TYPE = "IMAGE_TYPE";

}
