/*
 * Scans QR codes with a ZXingView or takes a typed code, looks the code up with a GET request and
 * shows the returned user name, code, status and last-use date. A button toggles the camera flash:
 * below API 21 it sets torch mode on a legacy Camera opened in initView, while from API 21 on it
 * opens a back camera with a flash through CameraManager, starts a capture session on an offscreen
 * surface and sends a repeating torch request, and turning it off closes that device. The
 * scanner's camera follows the activity's visibility, started in onStart and stopped in onStop,
 * and onDestroy releases whichever flash camera is held.
 */
package com.jalronex.tinsecret;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.gson.Gson;
import com.jalronex.tinsecret.gsonResponse.QRCcodeRes;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.HttpsUrl;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import java.util.ArrayList;
import java.util.List;

public class CodeScanActivity extends AppCompatActivity implements QRCodeView.Delegate, View.OnClickListener{
    private ZXingView zXingView;
    private LinearLayout flashlight_layout;
    private ImageView flashlight_img,back_img;
    /**
     * True while the flash is on as far as the toggle button knows; each press of
     * flashlight_layout flips it and picks the on or off path.
     */
    private boolean light;
    /**
     * Legacy camera used for the torch below API 21; it stays null on newer versions.
     */
    private Camera camera;
    private TextView name_text,code_text,state_text,scan_time_text,search_text;
    private CameraManager cameraManager;
    /**
     * Set by every callback of the open request in Camera2T, including onError and onDisconnected,
     * and closed when the flash is toggled off or the activity is destroyed.
     */
    private CameraDevice cameraDevice;
    private EditText editText;
    private CaptureRequest captureRequest;
    /**
     * Offscreen target for the torch session together with surfaceTexture; the texture is never
     * drawn and only gives the capture request a surface to address, and startPreview releases the
     * old pair before making a new one.
     */
    private Surface previewSurface;
    private SurfaceTexture surfaceTexture;
    private boolean isOpenCamera = false;
    private CameraCaptureSession captureSession = null;
    /**
     * On configuration, sets a repeating preview request with FLASH_MODE_TORCH to the offscreen
     * surface; on API 21+ this request is what lights the torch.
     */
    private  final CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback(){
        /**
         * 摄像头完成配置，可以处理Capture请求了
         */
        @Override
        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
            captureSession = cameraCaptureSession;
            try {
                // The request comes from the preview template and has exactly one target, the
                // surface passed to createCaptureSession in startPreview; a target outside the
                // session's outputs would make setRepeatingRequest reject the request.
                CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                //设置的打开闪光灯
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                builder.addTarget(previewSurface);
                CaptureRequest cr = builder.build();
                // A repeating request with no listener and no handler; the built request is kept in
                // captureRequest.
                captureSession.setRepeatingRequest(cr, null, null);
                captureRequest = cr;
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
            captureSession = cameraCaptureSession;
        }
    };
    /**
     * Both handlers have empty handleMessage bodies and only tell the camera framework which
     * thread runs its callbacks; built without a Looper argument while the activity is
     * constructed, they bind to that thread, so the open and session callbacks arrive there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    private Handler sessionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_scan);

        initView();

    }

    /**
     * Must run after setContentView, since every view here is found by id; the ZXingView shows its
     * scan frame at once, but the camera itself starts only in onStart.
     */
    public void initView(){
        // Opened at creation only below API 21, where the legacy torch methods use it; from API 21
        // on the back camera is left to the scanner, which opens it in startCamera.
        if (!isLOLLIPOP()) {
            camera=Camera.open();
        }

        zXingView = (ZXingView) findViewById(R.id.zxingview);
        zXingView.setDelegate(this);
        zXingView.startSpotAndShowRect();//显示扫描框
        flashlight_layout = (LinearLayout) findViewById(R.id.flashlight_layout);
        flashlight_img = (ImageView) findViewById(R.id.flashlight_img);
        back_img = (ImageView) findViewById(R.id.back_img);
        flashlight_layout.setOnClickListener(this);
        back_img.setOnClickListener(this);
        search_text = (TextView) findViewById(R.id.search_text);
        search_text.setOnClickListener(this);
        name_text = (TextView) findViewById(R.id.name_text);
        code_text = (TextView) findViewById(R.id.code_text);
        state_text = (TextView) findViewById(R.id.state_text);
        scan_time_text = (TextView) findViewById(R.id.scan_time_text);
        editText= (EditText) findViewById(R.id.editText);
    }

    /**
     * Called by the scanner with the decoded text; an empty or null result skips the lookup but
     * still vibrates, and startSpot is called again so recognition goes on after each result.
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i("codescan", "result:" + result);
        if(!TextUtils.isEmpty(result)){
            dealCode(result);
        }
        vibrate();
        zXingView.startSpot();
    }

    /**
     * The scanner could not open the camera, so the activity shows a toast and closes itself.
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e("zhh", "打开相机出错");
        Toast.makeText(this,"打开相机出错",Toast.LENGTH_SHORT).show();
        this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        zXingView.startCamera();// 打开后置摄像头开始预览，但是并未开始识别
    }

    @Override
    protected void onStop() {
        zXingView.stopCamera();//关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * Tears down the scanner first, then releases the legacy camera and closes the Camera2 device
     * if either was opened; either may be null depending on the API level and whether the flash
     * was used.
     */
    @Override
    protected void onDestroy() {
        zXingView.onDestroy();// 销毁二维码扫描控件
        if (camera != null) {
            camera.release();
        }
        if (cameraDevice != null) {
            cameraDevice.close();
        }
        super.onDestroy();
    }

    /**
     * Opens the first camera that is not front-facing, has a stream configuration map and reports a
     * flash; once it opens it runs startPreview and cameraDevice holds it.
     */
    public void Camera2T() {
        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] camearid_list = cameraManager.getCameraIdList();
            for (String id : camearid_list) {
                CameraCharacteristics cmr = cameraManager.getCameraCharacteristics(id);
                System.out.println(id);
                System.out.println(cmr);
                Integer facing = cmr.get(
                        CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue; // 不要前置摄像头
                }
                StreamConfigurationMap m = cmr.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (m == null) {
                    continue;
                }
                Boolean available = cmr.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // Only a camera whose flash-available flag is true is opened, and the break stops
                // at the first such one; a camera that passes the other checks but lacks a flash
                // is skipped and the search goes on, so ids "0" back without flash and "1" back
                // with flash open "1".
                if (available.booleanValue()) {
                    // 打开摄像头
                    cameraManager.openCamera(id, new CameraDevice.StateCallback() {
                        @Override
                        public void onOpened(CameraDevice camera) {
                            cameraDevice = camera;
                            // 开始预览
                            startPreview();
                        }

                        @Override
                        public void onError(CameraDevice camera, int error) {
                            cameraDevice = camera;
                        }

                        @Override
                        public void onDisconnected(CameraDevice camera) {
                            cameraDevice = camera;
                        }
                    }, handler);
                    break;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the check by API level: the camera characteristics from CameraManager from API 21
     * on, the PackageManager list of system features below it.
     */
    private boolean isSupportFlash() {
        boolean isSupport = false;
        if (isLOLLIPOP()) {
            // API 5.0以上，用CameraManager判断
            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] camearid_list = cameraManager.getCameraIdList();
                for (String id : camearid_list) {
                    CameraCharacteristics cmr = cameraManager.getCameraCharacteristics(id);
                    System.out.println(id);
                    System.out.println(cmr);
                    Integer facing = cmr.get(
                            CameraCharacteristics.LENS_FACING);
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        continue; // 不要前置摄像头
                    }
                    StreamConfigurationMap m = cmr.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (m == null) {
                        continue;
                    }
                    Boolean available = cmr.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    isSupport = available.booleanValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // API 5.0以下，用PackageManager判断
            PackageManager pm = this.getPackageManager();
            FeatureInfo[] features = pm.getSystemAvailableFeatures();
            for (FeatureInfo f : features) {
                isSupport = PackageManager.FEATURE_CAMERA_FLASH.equals(f.name);
            }
        }
        return isSupport;
    }

    /**
     * True from API 21, the level where the Camera2 classes this activity uses exist.
     */
    private boolean isLOLLIPOP() {
        // API5.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return false;
    }


    /**
     * Must run only once cameraDevice is set; it builds an offscreen surface sized by
     * chooseOutputSize and asks the device for a session with that single output, whose configure
     * callback then sends the torch request. Releasing the previous surface and texture first
     * keeps repeated flash toggles from leaving them behind.
     */
    private void startPreview() {
        if (previewSurface != null) {
            previewSurface.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        // The texture is attached to no view, so nothing is displayed; the buffer size set next
        // comes from the sizes the camera lists for SurfaceTexture output.
        surfaceTexture = new SurfaceTexture(0, false);
        Size previewSize = chooseOutputSize(cameraDevice.getId());
        surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        previewSurface = new Surface(surfaceTexture);
        List<Surface> outputSurfaces = new ArrayList<Surface>(1);
        outputSurfaces.add(previewSurface);
        try {
            cameraDevice.createCaptureSession(outputSurfaces, sessionStateCallback, sessionHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the SurfaceTexture output sizes from the camera's stream map and returns the first one
     * listed; maxPreviewSize and size both hold that entry, so the size check never changes the
     * result. A camera listing 1920x1080 then 1280x720 gives 1920x1080. An empty or unreadable
     * list throws IllegalStateException, which propagates out of startPreview.
     */
    private Size chooseOutputSize(String cameraId) {
        Size size = null;
        Size[] outputSize = null;
        try {
            outputSize = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        if (outputSize == null || outputSize.length == 0) {
            throw new IllegalStateException("Camera " + cameraId + "doesn't support any outputSize.");
        }
        int outputSizeSize = 0;
        outputSizeSize = outputSize.length;
        Size maxPreviewSize = outputSize[0];
        if (outputSizeSize > 0) {
            size = outputSize[0];
            if (maxPreviewSize.getWidth() < size.getWidth()
                    || maxPreviewSize.getHeight() < size.getHeight()) {
                return maxPreviewSize;
            }
        }
        return size;
    }



    /**
     * Path below API 21: reads the given camera's parameters and switches to torch only when the
     * torch is not already on and the camera lists it among its supported modes; with no supported
     * flash modes at all it returns with no change.
     */
    public void turnLightOn(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Check if camera flash exists
        if (flashModes == null) {
            return;
        }
        String flashMode = parameters.getFlashMode();
        Log.i("scan=", "Flash mode: " + flashMode);
        Log.i("scan=", "Flash modes: " + flashModes);
        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            // Turn on the flash
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }
        }
    }
    /**
     * Mirrors turnLightOn, but returns at once on a null camera, and logs an error rather than
     * changing anything when the camera does not list the off mode.
     */
    public void turnLightOff(Camera camera) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Check if camera flash exists
        String flashMode = parameters.getFlashMode();
        if (flashModes == null) {
            return;
        }
        Log.i("scan=", "Flash mode: " + flashMode);
        Log.i("scan=", "Flash modes: " + flashModes);
        if(!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            // Turn off the flash
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            } else {
                Log.e("scan=", "FLASH_MODE_OFF not supported");
            }
        }
    }

    /**
     * Sends the code as the "code" parameter of a GET request to HttpsUrl.QRCode; the listener
     * later fills or clears the four result views. Any exception while building or sending the
     * request is caught and dropped, so nothing is shown in that case.
     */
    public void dealCode(String code){
        try {
            Log.i("scancode","code--------->"+code);
            Log.i("scancode","url--------->"+HttpsUrl.QRCode);
            RequestParams requestParams = new RequestParams();
            requestParams.put("code", code);
            CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(HttpsUrl.QRCode,requestParams), new CommonJsonCallback(new DisposeDataHandle(
                    new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            // The response text is parsed with Gson into QRCcodeRes, and its data
                            // block supplies the four fields; the views are set inside this
                            // callback, so the result appears only when the reply arrives.
                            Log.i("scancode", "success------->" + responseObj.toString());
                            Gson gson = new Gson();
                            QRCcodeRes res = gson.fromJson(responseObj.toString(), QRCcodeRes.class);
                            name_text.setText(res.getData().getUsername());
                            code_text.setText(res.getData().getCode());
                            state_text.setText(res.getData().getStatus());
                            scan_time_text.setText(res.getData().getLastUseDate());
                        }

                        @Override
                        public void onFailure(Object reasonObj) {
                            Log.i("scancode", "fail------->" + reasonObj.toString());
                            // On failure the previous result is cleared first so no earlier code's
                            // data stays next to the error; the failure body is then parsed the
                            // same way, and its msg is shown if non-empty, otherwise a fixed
                            // fallback message.
                            name_text.setText("");
                            code_text.setText("");
                            state_text.setText("");
                            scan_time_text.setText("");
                            Gson gson = new Gson();
                            QRCcodeRes res = gson.fromJson(reasonObj.toString(), QRCcodeRes.class);
                            if(!TextUtils.isEmpty(res.getMsg())){
                                Toast.makeText(CodeScanActivity.this,res.getMsg(),Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(CodeScanActivity.this,"二维码扫描失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            )));
        }catch (Exception e){

        }
    }

    /**
     * Dispatches on the view id: back closes the activity, search looks up the trimmed typed code
     * (an empty entry only shows a prompt), and the flashlight button toggles the torch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_img:{
                finish();
                break;
            }
            case R.id.search_text:
                String code = editText.getText().toString().trim();
                if(TextUtils.isEmpty(code)){
                    Toast.makeText(this,"请输入CODE",Toast.LENGTH_SHORT).show();
                }else{
                    dealCode(code);
                }
                break;
            case R.id.flashlight_layout:{
                // light true means the torch is on, so this branch turns it off and flips the icon
                // first; below API 21 it changes the legacy camera's flash mode, and from 21 on it
                // closes the Camera2 device, which ends the session and its repeating torch
                // request.
                if (light) {
                    light = false;
                    flashlight_img.setImageResource(R.drawable.flashlight_off);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        turnLightOff(camera);
                    }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        if (cameraDevice != null) {
                            cameraDevice.close();
                        }
                    }
                } else {
                    // Turning on uses the legacy torch below API 21, otherwise Camera2T opens a
                    // flash camera and the torch lights only once the device opens and the session
                    // is configured, so the icon changes before the light does.
                    light = true;
                    flashlight_img.setImageResource(R.drawable.flashlight_on);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        turnLightOn(camera);
                    }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        Camera2T();
                    }
                }

                break;
            }
        }
    }
}
