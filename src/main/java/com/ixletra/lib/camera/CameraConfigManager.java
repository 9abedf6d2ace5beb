/*
 * Builds and applies the camera parameters before preview starts. setCameraParameters reads the
 * camera's Parameters and sets NV21 preview format, a preview size chosen by CameraUtils, flash
 * values and an optional zoom index. It then writes them back in one setParameters call and keeps
 * the chosen size for the decoder. configure runs that step first and then sets a 90-degree
 * orientation. getPreviewSize is only meaningful after configure has run on an open camera.
 */
package com.ixletra.lib.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.priberio.sdk.common.Constants;

import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Pattern;

public class CameraConfigManager{
	private static final String logTag = CameraConfigManager.class.getSimpleName();
	private static final Pattern commaPattern = Pattern.compile(",");
	private Camera.Size previewSize = null;
	
	/**
	 * Returns the index of the first ratio that is at least n. If none qualifies it returns 0, the
	 * no-zoom entry, not the last index. Example: ratios [100, 120, 150] with n = 130 returns 2;
	 * with n = 200 it returns 0.
	 */
	private int indexOfFirstAtLeast(final List<Integer> a,int n){
		int r=0;
		for(int j = 0; j < a.size(); ++j){
			if(a.get(j) >= n){
				r=j;
				break;
			}
		}
		return r;
	}
	
	private Camera.Size choosePreviewSize(Camera.Parameters parameters){
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		// The choice among supported sizes is delegated to CameraUtils, with
		// Constants.CAMERA_PREVIEW_PIXELS as the target.
		return CameraUtils.getInstance().selectPreviewSize(sizes, Constants.CAMERA_PREVIEW_PIXELS);
	}
	
	private void setCameraRotation(Camera.Parameters parameters, Camera camera){
		// Build.VERSION.SDK is a string, so it is parsed before comparing it with the FROYO API
		// level. Older releases get setRotation; newer ones get setDisplayOrientation through
		// reflection.
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO){
			parameters.setRotation(90);
		}else{
			setDisplayOrientationCompat(camera, 90);
		}
	}
	
	private void setDisplayOrientationCompat(Camera mCamera, int degrees) {
		try{
			// getMethod throws NoSuchMethodException instead of returning null, so a missing
			// method ends in the catch block and only logs an error.
			Method method = mCamera.getClass().getMethod("setDisplayOrientation", new Class[]{
				int.class
			});
			if(method != null){
				method.invoke(mCamera, new Object[]{
					Integer.valueOf(degrees)
				});
			}
		}catch(Exception e){
			Log.e("Came_e", "图像出错");
		}
	}
	
	private void setFlashParameters(Camera.Parameters parameters){
		String model = Build.MODEL;
		int sdk = Build.VERSION.SDK_INT;
		// Flash value 1 is used only when the model name contains "Behold II" and SDK_INT is
		// exactly 3. Every other device gets 2.
		if(!model.contains("Behold II") || sdk != 3){
			parameters.set("flash-value", 2);
		}else{
			parameters.set("flash-value", 1);
		}
		// 关闭手电筒
		parameters.set("flash-mode", "off");
	}
	
	private void setZoomParameters(Camera.Parameters parameters){
		// Zoom is written only when one of these vendor keys exists. The value written is an index
		// into getZoomRatios, not a ratio, and it comes from the target in
		// Constants.CURRENT_CAMERA_ZOOM.
		if(parameters.get("max-zoom") != null || parameters.get("mot-zoom-values") != null){
			parameters.set("zoom", String.valueOf(indexOfFirstAtLeast(parameters.getZoomRatios(), Constants.CURRENT_CAMERA_ZOOM)));
		}
	}
	
	/**
	 * This is null until setCameraParameters has run at least once.
	 */
	public Camera.Size getPreviewSize(){
		return previewSize;
	}
	
	public void configure(Camera camera){
		if(camera != null){
			// The camera parameters are applied and committed first, and the display orientation
			// is set afterwards.
			Camera.Parameters parameters = camera.getParameters();
			setCameraParameters(camera);
			setCameraRotation(parameters, camera);
		}
	}
	
	/**
	 * 
	 * @Title: setCameraParameters 
	 * @Description: 设置摄像头参数
	 * @param camera
	 */
	@SuppressWarnings("deprecation")
	void setCameraParameters(final Camera camera){
		// getParameters returns a snapshot, so nothing below takes effect until setParameters is
		// called at the end.
		Camera.Parameters parameters = camera.getParameters();
		// 设置预览图片颜色格式
		// 默认使用的ImageFormat.NV21 = 17
		parameters.setPreviewFormat(ImageFormat.NV21);
		// 取相机可以使用的图片尺寸
		previewSize = choosePreviewSize(parameters);
		// 设置预览宽高
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		// 设置闪光灯模式
		setFlashParameters(parameters);
		// 设置相机焦距
		setZoomParameters(parameters);
		
		// All values are committed together. The platform throws a RuntimeException if any value
		// is rejected, and that exception is not caught here.
		camera.setParameters(parameters);
	}
}
