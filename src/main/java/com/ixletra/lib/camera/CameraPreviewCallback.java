/*
 * Decodes camera preview frames and routes the results. onPreviewFrame ignores the first frames
 * and any frame taken before a successful focus. It admits a frame only when frameBuffer is empty,
 * and a single-thread executor decodes it with zbar or sbar. A zbar result is reported straight to
 * ScanManager listeners. An sbar result is parsed by loadData, classified by scan mode and
 * spacing, and sent through uploadProduct, which throttles uploads. frameBuffer doubles as a busy
 * flag, so every decode path must end in clearFrameBuffer or no further frames are accepted.
 */
package com.ixletra.lib.camera;

import android.hardware.Camera;
import android.os.Bundle;

import com.ixletra.lib.DecodeManager;
import com.ixletra.lib.thread.ThreadManager;
import com.priberio.sdk.SDKManager;
import com.priberio.sdk.ScanManager;
import com.priberio.sdk.callback.ScanListener;
import com.priberio.sdk.common.Constants;
import com.priberio.sdk.network.HttpDataAsynHelper;
import com.priberio.sdk.network.NetWorkManager;
import com.priberio.sdk.pojo.Product;
import com.priberio.sdk.util.SystemUtils;
import com.priberio.sdk.util.log.Mylog;
import com.zbar.lib.ZbarManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraPreviewCallback implements Camera.PreviewCallback {
	private static final String logTag = CameraPreviewCallback.class.getSimpleName();

	// ============================================================================================
	// 成员变量
	/**
	 * 用于存储相机预览的帧数据
	 */
	private List<byte[]> frameBuffer = Collections.synchronizedList(new ArrayList<byte[]>());
	private List<String> pendingCodes = new ArrayList<String>();
	private List<String> checkedCodes = new ArrayList<String>();
	/**
	 * 正在上传
	 */
	private List<String> uploadingIds = new ArrayList<String>();

	/**
	 * Frames seen during warm-up. Decoding starts once this exceeds frameThreshold: with a
	 * threshold of 8, frames 1 to 9 only increment the count and frame 10 is the first decoded.
	 * reset does not clear it.
	 */
	private int frameCount = 0;
	private int frameThreshold = 8;
	/**
	 * Holds the id prefix of the current failed counterfeit check.
	 */
	private String currentId = null;
	/**
	 * Holds the id prefix of the last failure that was uploaded, so repeated reads of the same
	 * code are not uploaded again.
	 */
	private String lastUploadedId = null;

	/**
	 * This is passed to NetWorkManager.sendProduct and is reset right after the send.
	 */
	private boolean modeError = false;

	/**
	 * The initial value is 0, so the first upload always passes the interval check.
	 */
	private long lastDecodeTime;

	/**
	 * Uploads less than or equal to this many milliseconds after the previous attempt are skipped.
	 */
	private long minIntervalMs = 1000;
	
	/**
	 * 上传数据的回调接口
	 */
	HttpDataAsynHelper.Callback resultCallback = new HttpDataAsynHelper.Callback() {

		@Override
		public void onData(Bundle bundle) {
			// Scanning is stopped before listeners are notified, so no new frame is processed
			// during the callback.
			ScanManager.getInstance().stopScan();
			String data = (String) bundle.get("data");
			Mylog.e(logTag, "data = " + data);

			ScanManager.getInstance().fireListeners(ScanListener.QCCODE_SUCCESS, data);
			// Resetting clears the buffer and in-flight ids so a later scan starts fresh.
			reset();
		}

		@Override
		public void onError(Exception e) {
			// The error path mirrors onData: it stops the scan, reports FAIL with the exception
			// message, and resets.
			ScanManager.getInstance().stopScan();
			Mylog.e("", e.getMessage());
			ScanManager.getInstance().fireListeners(ScanListener.FAIL, e.getMessage());
			reset();
		}

		@Override
		public void onCode(String code) {

		}
	};

	public CameraPreviewCallback() {
	}

	/**
	 * 
	 * @Title: decodeFrame
	 * @Description: 解码一帧预览数据
	 * @param frameData
	 * @param scanCodeType
	 * @return 解码结果
	 */
	private synchronized String decodeFrame(byte[] frameData, int scanCodeType) {
		// Decoding uses the configured preview size, not a size taken from the frame. It returns
		// null when no size is known, no frame was given, or decoding throws.
		String scanResult = null;
		try {
			if (frameData != null && CameraManager.getInstance() != null
					&& CameraManager.getInstance().getCameraPreviewSize() != null) {
				// 捕捉一帧数据
				scanResult = decodePreview(frameData, CameraManager.getInstance()
						.getCameraPreviewSize().width, CameraManager.getInstance()
						.getCameraPreviewSize().height, scanCodeType);
				Mylog.e(logTag, "decodeToBitMap result:" + scanResult);

				return scanResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private void fireScanResult(int code, String data) {
		// Listeners always receive a non-null string.
		if (data == null)
			data = "";
		ScanManager.getInstance().fireListeners(code, data);
	}

	private void uploadNormal(Product p) {
		// Marks the product as Normal and drops any counterfeit value before it is sent.
		p.result = Product.ResultType.Normal.name();
		p.counterfeit = null;
		uploadProduct(p);
	}

	/**
	 * With checkNormal true only SUCCESS_0 passes, and with it false SUCCESS_6 passes as well. A
	 * failure is uploaded once per id prefix, and repeats of that prefix are skipped; reset does
	 * not clear lastUploadedId.
	 */
	private void checkCounterfeit(Product p, boolean checkNormal) {
		if (isCounterfeitPass(p.checkResult, checkNormal)) {

			Mylog.e(logTag, "鉴伪成功, 上传");
			if (p == null) {
				p = new Product();

			}
			p.result = Product.ResultType.Normal.name();
			// This branch is reached only on a pass, so the value is SUCCESS_0 when it matches and
			// SUCCESS_6 otherwise.
			p.counterfeit = p.checkResult.equals(Product.CheckResult.SUCCESS_0.value) ? Product.CheckResult.SUCCESS_0.value
					: Product.CheckResult.SUCCESS_6.value;
			uploadProduct(p);
		} else {

			// The prefix is the id text before its first dot.
			currentId = getIdPrefix(p.id);
			if (lastUploadedId == null || !currentId.equals(lastUploadedId)) {
				Mylog.e(logTag, "鉴伪失败, 上传");
				lastUploadedId = currentId;

				if (p == null) {
					p = new Product();

				}
				p.result = Product.ResultType.ReadFail.name();
				p.counterfeit = Product.CheckResult.FAIL.value;
				uploadProduct(p);
			} else {
				Mylog.e(logTag, "鉴伪失败, 不上传");
			}

			// The pass branch clears the buffer inside uploadProduct, so this failure branch has
			// to clear it itself.
			clearFrameBuffer();
		}
	}

	/**
	 * A code built in loadData is never null, because checkResult is built by string
	 * concatenation. With checkNormal false, SUCCESS_6 also passes.
	 */
	private boolean isCounterfeitPass(String code, boolean checkNormal) {
		if (!checkNormal) {
			return code.equals(Product.CheckResult.SUCCESS_0.value)
					|| code.equals(Product.CheckResult.SUCCESS_6.value);
		}
		if (code.equals(Product.CheckResult.SUCCESS_0.value))
			return true;
		return false;
	}

	private void handleScanResult(String scanResult) {
		final String result = scanResult;
		if (result != null) {
			// Any decoder other than sbar yields a QR result that is reported directly. Sbar
			// results carry product fields that loadData parses.
			if (Constants.DECODE_TYPE != Constants.DECODE_TYPE_SBAR) {
				// 二维码扫码的方法
				Mylog.e(logTag, "扫描到的二维码地址：" + result);
				fireScanResult(ScanListener.QRCODE_SUCCESS, result);
				clearFrameBuffer();
			} else {

				// 防伪码扫码的方法
				loadData(result);
			}

		} else {
			Mylog.e(logTag, "dealCodeData()中的result为空");
			clearFrameBuffer();
		}

	}

	private boolean checkNetwork(int scanCodeType) {
		// The check passes when no context is set or the network is up, and SDKManager.bool is
		// also true. It reports 10003 when that flag is false and 10002 when the network is down.
		if (Constants.mContext == null || SystemUtils.isNetworkAvailable(Constants.mContext)) {
			if (SDKManager.bool) {
				return true;
			}
			fireScanResult(10003, null);
			return false;
		}

		fireScanResult(10002, null);
		return false;
	}

	/**
	 * 有网并且防伪--向服务器发送
	 * @param product
	 */
	private synchronized void uploadProduct(Product product) {
		String id = product.id;
		// An empty id cannot be uploaded, so the frame is dropped.
		if (product.id == null || product.id.length() <= 0) {
			clearFrameBuffer();
			return;
		}
		product.location_x = Constants.longitude + "";
		product.location_y = Constants.latitude + "";
		product.location_adr = Constants.address;
		product.suntechkey = Constants.suntehckey;
		long currentTime = System.currentTimeMillis();
		// For example, with a previous attempt at 5000 ms, a call at 5800 ms (800 ≤ 1000) is
		// skipped, and one at 6200 ms is sent.
		boolean waitPeriod = (currentTime - lastDecodeTime) <= minIntervalMs;
		if (!waitPeriod)
		{
			// A send happens only when no id is in flight. clearUploadQueue empties the list right
			// after sendProduct returns.
			if (uploadingIds.size() == 0) {
				uploadingIds.add(product.id);
				NetWorkManager.sendProduct(product, modeError);
				modeError = false;
				clearUploadQueue();
			}
			// The timestamp advances even when a send was blocked by an in-flight id.
			lastDecodeTime = currentTime;
		}
		// The buffer is cleared on every path, so the next preview frame can be admitted.
		clearFrameBuffer();
	}

	private void loadData(String result) {
		if (result == null || result.length() == 0) {
			clearFrameBuffer();
			Mylog.e(logTag, "loaddata(result) 中result==null");
			return;
		}
		Product pd = new Product();

		// Used only as a format check. A string made only of dots splits into an empty array and
		// is rejected.
		String[] tmpResult = splitResult(result);
		if (tmpResult == null || tmpResult.length <= 0) {
			Mylog.e(logTag, "扫码结果的格式错误！result = " + result);
			clearFrameBuffer();
			return;
		}

		// The text before the first '-' becomes the id, and the second part must be an integer. A
		// NumberFormatException here propagates to the RuntimeException handler in onPreviewFrame,
		// which clears the buffer.
		String[] strIdAndScanMode = result.split("-");

		if (strIdAndScanMode != null) {
			if (strIdAndScanMode.length > 0) {
				pd.id = strIdAndScanMode[0];
			}
			if (strIdAndScanMode.length > 1) {
				pd.scanMode = Integer.parseInt(strIdAndScanMode[1]);
			}
		}


		// Everything after a fixed offset of 108 characters is split on dots. Field 0 is skipped,
		// and fields 1 to 4 are taken in order. A shorter result or fewer than five fields throws,
		// and that exception is caught in onPreviewFrame.
		String resultTail = result.substring(108);

        String[] resultFields = resultTail.split("\\.");

        String scanType = resultFields[1];

        String checkResult = resultFields[2];

        String spacing = resultFields[3];

        String quality = resultFields[4];


		pd.scanType = "" + scanType;
		pd.spacing = "" + spacing;
		pd.quality = "" + quality;
		pd.checkResult = "" + checkResult;



        Mylog.e(logTag, "/************ Constants.SCANCODE_TYPE ************/ = " 	+ Constants.SCANCODE_TYPE);
        Mylog.e(logTag, "/************ result ************/ = " 	+ result);
        Mylog.e(logTag, "/************ scanType ************/ = " 	+ pd.scanType);
		Mylog.e(logTag, "/************ checkResult ************/ = " 	+ pd.checkResult);
        Mylog.e(logTag, "/************ spacing ************/ = " 	+ pd.spacing);
		Mylog.e(logTag, "/************ scanMode ************/ = " 	+ pd.scanMode);
		Mylog.e(logTag, "/************ maxsize ************/ = " 	+ Constants.MAX_SIZE);

		if(pd.scanType == null)
		{
			pd.scanType = "";
		}

		modeError = false;


		// Mode 0 always uploads as Normal. modeError is true only when scanType is non-empty and
		// differs from the SCAN value.
		if (pd.scanMode == 0) {
			// 普通
			if (pd.scanType == null || pd.scanType.length() <= 0 || pd.scanType.equals(Product.ScanType.SCAN.value.toString())) {
				modeError = false;
				uploadNormal(pd);
			} else {
				modeError = true;
				uploadNormal(pd);
			}
		} else if (pd.scanMode == 1) {


			// A SCAN-type code read in mode 1 is uploaded as Normal with modeError set.
			if(pd.scanType.equals(Product.ScanType.SCAN.value.toString())){
				Mylog.e(logTag, "鉴伪模式 pd.scanMode 异常");
                Mylog.e(logTag, "//为查询码 isModeError = true;");
				modeError = true;
				uploadNormal(pd);
			}else{
				if (pd.spacing != null && pd.spacing.length() > 0)
				{

					Mylog.e(logTag, "鉴伪模式 ");

					int spacingValue = Integer.parseInt(pd.spacing);

					// Below MIN_SIZE the counterfeit check runs, and it is strict (SUCCESS_0 only)
					// whenever scanType is non-empty. For a MIN_SIZE of 10: spacing 9 is checked,
					// 10 is ignored, and 11 is reported as a copied code.
					if(spacingValue < Constants.MIN_SIZE){

						modeError = false;
						boolean pass = pd.scanType.length() > 0 ? true : false;
						checkCounterfeit(pd, pass);

						Mylog.e(logTag, "鉴伪正常 " );

					}else if((spacingValue < Constants.MIN_SIZE || spacingValue == Constants.MIN_SIZE) && spacingValue > Constants.MAX_SIZE){

						// This branch can be reached only when spacing equals MIN_SIZE and also
						// exceeds MAX_SIZE.
						clearFrameBuffer();

						Mylog.e(logTag, "鉴伪模糊 不做处理 " );

					}else if(spacingValue <= Constants.MIN_SIZE){

						// This catches spacing equal to MIN_SIZE; smaller values were taken by the
						// first branch.
						clearFrameBuffer();

						Mylog.e(logTag, "鉴伪模糊 不做处理 " );

					}else{

						Mylog.e(logTag, "鉴伪 复制码 " );

						// Spacing above MIN_SIZE is reported to listeners as a copied code, and
						// nothing is uploaded.
						fireScanResult(ScanListener.SCAN_RESULT_CODECOPY, null);
						clearFrameBuffer();

					}

				} else {

					clearFrameBuffer();

					Mylog.e(logTag, "鉴伪模糊 不做处理 " );

				}
			}


		}else {
			Mylog.e(logTag, "scanMode 异常");
			// Any scan mode other than 0 or 1 is reported as an exception, and the frame is
			// dropped.
			fireScanResult(ScanListener.SCAN_MODE_EXCEPTION, null);
			clearFrameBuffer();
			return;
		}


	}

	/**
	 * 
	 * @Title: splitResult
	 * @Description: 根据“.”分割结果
	 * @param result
	 * @return
	 */
	private String[] splitResult(final String result) {
		return result.split("\\.");
	}

	/**
	 * Returns null for a null id or an id made only of dots, and the whole id when it has no dot.
	 */
	private static String getIdPrefix(String id) {
		String idPrefix = null;
		if (id != null) {
			String[] idSplits = id.split("\\.");
			if (idSplits.length > 0) {
				idPrefix = idSplits[0];
			}

		}
		return idPrefix;
	}


	/**
	 * Every branch sets resize to picturedesWidth. needFlip is true only for sbar with decoderType
	 * 1.
	 */
	public String decodePreview(byte[] data, int width, int height, int decoderType){
		String strRet = null;
		try {
			boolean needFlip = false;
			int resize = Constants.previewdesWidth;
			if(Constants.DECODE_TYPE == Constants.DECODE_TYPE_ZBAR) {
				needFlip = false;
				resize = Constants.picturedesWidth;
			}else {
				if(decoderType != 1) {
					needFlip = false;
					resize = Constants.picturedesWidth;
				}else {
					needFlip = true;
					resize = Constants.picturedesWidth;
				}
			}
			// The zbar path rotates the luminance plane 90 degrees: pixel (x, y) moves to row x,
			// column height-1-y. For width 4 and height 3, pixel (0, 0) lands at index 2. The
			// decoder therefore gets height as the width.
			if(Constants.DECODE_TYPE != Constants.DECODE_TYPE_SBAR) {
				ZbarManager zbarManager = new ZbarManager();
				// The array has the full NV21 length, but only the first width*height luminance
				// bytes are written.
				byte[] rotatedData = new byte[data.length];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++)
						rotatedData[x * height + height - y - 1] = data[x + y * width];
				}
				strRet = zbarManager.decodeBarcode(rotatedData, height, width, false, 0, 0, height, width);
				Mylog.e(logTag, "二维码的解码结果 result = " + strRet);
			}else {
				DecodeManager decodeManager = new DecodeManager();
				// When the crop target is larger than the frame, the centered square of side
				// min(width, height) is pasted into a white canvas. For 640x480, new_width is 480,
				// startw is 80 and starth is 0.
				if(resize > width || resize > height) {
					int new_width = width >= height ? height:width;
					int startw = width/2 - new_width/2;
					int starth = height/2 - new_width/2;
					byte[] shrinkbytes = new byte[new_width * new_width];
					int start = starth * width + startw;
					for(int i=0; i<new_width; i++) {
						System.arraycopy(data, start, shrinkbytes, i*new_width, new_width);
						start = start + width;
					}

					// 初始化数据全部是白色
					byte[] incrementbytes = new byte[Constants.previewdesWidth * Constants.previewdesWidth];
					for(int i=0; i<incrementbytes.length;i++){
						incrementbytes[i] = (byte) 255;
					}

					// Canvas rows are addressed with previewdesHeight as the stride. A source row
					// is copied only when its target offset m lies between start2 and end2.
					int start2 = (((Constants.previewdesHeight / 2) - new_width/2)) * Constants.previewdesHeight + (Constants.previewdesWidth / 2) - new_width/2;
					int end2 = ((Constants.previewdesHeight / 2) + (new_width/2)) * Constants.previewdesHeight - (Constants.previewdesWidth / 2) - new_width/2;
					int curr = 0;
					for (int i = 0; i < Constants.previewdesHeight; i++) {
						int m = Constants.previewdesHeight * i + (Constants.previewdesWidth / 2) - new_width/2;
						if (end2 >= m && m >= start2) {
							System.arraycopy(shrinkbytes, curr, incrementbytes, m, new_width);
							curr = curr + new_width;
						}
					}

					strRet = decodeManager.decode(incrementbytes, needFlip, width, decoderType);
					return strRet;
				}


				// The normal path copies a centered resize-by-resize square row by row, with a
				// source stride of width. For 1280x720 and resize 400, copying starts at row 160,
				// column 440.
				int startw = width/2 - resize/2;
				int starth = height/2 - resize/2;
				byte[] shrinkbytes = new byte[resize * resize];
				int start = starth * width + startw;

				for(int i=0; i<resize; i++) {
					System.arraycopy(data, start, shrinkbytes, i*resize, resize);
					start = start + width;
				}

				strRet = decodeManager.decode(shrinkbytes, needFlip, width, decoderType);
			}

		} catch (Exception e) {
			// A failure in either decoder is logged and results in null.
			Mylog.e("Sys", "Error:" + e.getMessage());
		}
		return strRet;
	}

	/**
	 * 
	 * @Title: reset
	 * @Description: 复位
	 */
	public void reset() {
		clearFrameBuffer();
		clearUploadQueue();

	}

	/**
	 * 
	 * @Title: clearFrameBuffer
	 * @Description: 清除存储的预览帧数据
	 */
	public void clearFrameBuffer() {
		Mylog.e(logTag, "datalist.clear();");
		// Emptying the buffer lets onPreviewFrame accept the next frame.
		frameBuffer.clear();

	}

	public void clearUploadQueue() {
		uploadingIds.clear();
	}

	// ============================================================================================
	// 实现PreviewCallback的一些列接口
	@Override
	public void onPreviewFrame(final byte[] data, final Camera camera) {
		// The scan type is read once, so the queued decode uses the value current when the frame
		// arrived.
		final int scanType = Constants.SCANCODE_TYPE;
		if (frameCount > frameThreshold) {
			// Frames are decoded only after the latest autofocus pass succeeded.
			if (Constants.CAMERA_AUFO_IS_SUCCESS) {
				if (data != null) {
					if (frameBuffer == null) {
						frameBuffer = Collections.synchronizedList(new ArrayList<byte[]>());
						frameBuffer.clear();
					}
					// A non-empty buffer means a decode is still pending, so frames arriving
					// meanwhile are dropped.
					if (frameBuffer != null && frameBuffer.size() == 0) {
						frameBuffer.clear();

						Mylog.e(logTag, "onPreviewFrame( )  data = " + data.toString());

						frameBuffer.add(data);
						// The single-thread executor runs decodes one at a time, off the camera
						// callback thread.
						ThreadManager.getInstance().getSingleThreadExecutor().execute(new Runnable() {
							@Override
							public void run() {
								if (frameBuffer.size() > 0) {
									String scanResult = decodeFrame(frameBuffer.get(0), scanType);
									Mylog.e(logTag, "doWorkDecode result:" + scanResult);
									if (scanResult != null) {
										// The network is checked only after a successful decode,
										// and a failed check drops the frame.
										boolean check = checkNetwork(scanType);
										if (!check) {
											clearFrameBuffer();
											return;
										}
										try {
											handleScanResult(scanResult);
										} catch (RuntimeException e) {
											Mylog.e(logTag, "handleScanResult error: " + e.getMessage());
											clearFrameBuffer();
										}
									} else
										clearFrameBuffer();
								}
							}
						});
					}
				}
			}
		} else {
			// Warm-up frames are only counted and are never decoded.
			frameCount++;
		}
	}


}
