/*
 * Turns camera frames into decode results for the scan flow, held as one lazily created shared
 * instance. startDecode checks network and authorization (except in QR mode) and then queues a
 * task on a thread pool. The task copies or crops the frame, cuts out the scan rectangle computed
 * from the screen info, and sends it down one of two paths. The QR path rotates the patch and
 * reads it with the ZXing reader; the other path fits it around a 720 square and passes it to
 * DecodeManager. Two volatile flags let only the first success through until resetDecode, and
 * results reach the listener as messages on a lazily created ScanResultHandler.
 */
package com.priberio.decode.decode;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.options.hint.HintConfig;
import com.ixletra.lib.DecodeManager;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.capture.frame.CameraFrame;
import com.priberio.decode.camera.capture.frame.DecodeSource;
import com.priberio.decode.camera.capture.frame.PreviewFrame;
import com.priberio.decode.code.CodeParser;
import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.image.ImageCropper;
import com.priberio.decode.decode.image.ImageSaver;
import com.priberio.decode.decode.info.ScanResult2;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.decode.result.DecodeResultDispatcher;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.scan.result.ScanResultHandler;
import com.priberio.decode.scan.result.testinfo.TestInfo;
import com.priberio.decode.threading.ThreadPools;
import com.priberio.decode.utils.log.LogUtils;
import com.priberio.lib.utils.log.LibLog;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class DecodeEngine {
    private static final String tag = "a";

    /**
     * Insertion-ordered set that stopDecode empties.
     */
    private Set<String> decodedCodes = new LinkedHashSet<>();
    /**
     * 解码引擎
     */
    private DecodeManager decodeManager;

    /**
     * Created on the first successful DecodeManager result and reused, with its fields
     * overwritten, for every later result.
     */
    private ScanResult2 decodeResult;
    /**
     * A single ScanResult shared by postTextResult, postResult and postTestResult; each call
     * overwrites its fields before sending it, so a testInfo set by postTestResult stays on it for
     * later posts.
     */
    private ScanResult scanResult;
    /**
     * Built lazily by sendResult from the current scanListener, and dropped by stopDecode so the
     * next send picks up a new listener.
     */
    private ScanResultHandler resultHandler;
    private OnScanListener scanListener;
    private HintConfig hintConfig;
    private MultiFormatReader reader;
    private Map<DecodeHintType, Object> decodeHints;
    /**
     * 解码是否可用，在停止时置false，避免未处理部分继续返回结果
     */
    private volatile boolean decodeEnabled = true;
    /**
     * 解码是否可用
     * 在在解码成功时置false，避免重复结果
     */
    private volatile boolean decodeAllowed = true;
    /**
     * 解码是否可用
     * false 只解析二维码 ，true 扫码码和二维码
     */
    private volatile boolean codeDecodeEnabled = true;
    /**
     * Lazily created by getInstance under the class lock.
     */
    private static DecodeEngine instance;
    /**
     * previewSize and scanningFrame come from setScreenInfo; while either is null, computeScanRect
     * falls back to the whole frame.
     */
    Point previewSize;
    Rect scanningFrame;
    /**
     * Cache for computeScanRect, filled on first use and cleared only by stopDecode.
     */
    private Rect scanRect;

    private int counterA;
    private int counterB;
    private Random random;

    /**
     * 解码结果的分发器
     */
    DecodeResultDispatcher dispatcher = new DecodeResultDispatcher();
    /**
     * Static, so the mode chosen by setScanMode applies to every caller and is read again each
     * time a queued task runs.
     */
    private static ScanType scanType = ScanType.tracing;

    private DecodeEngine() {
        counterA = 0;
        counterB = 0;
        random = new Random();
        initDecoder();
    }

    /**
     * Called once from the constructor; the reader gets a hints map whose POSSIBLE_FORMATS entry
     * is an empty list.
     */
    private void initDecoder() {
        decodeManager = new DecodeManager();
        scanResult = new ScanResult();

        hintConfig = new HintConfig();
        hintConfig.addFlag(2);
        hintConfig.addFlag(1);
        ArrayList decodeConfig = new ArrayList<>();
        decodeHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeConfig);
        reader = new MultiFormatReader();
        reader.setHints(decodeHints);
    }

    /**
     * 暂停解码
     */
    public void pauseDecode() {
        decodeEnabled = false;
        decodeAllowed = false;
    }

    /**
     * Besides blocking further decoding, it removes queued result messages (the same what value,
     * 1000, that sendResult uses) and detaches the handler's listener. It also forgets the cached
     * scan rectangle so the next frame recomputes it. decodeAllowed is left as it is, so
     * resetDecode is still needed before results flow again.
     */
    synchronized public void stopDecode() {
        LogUtils.warn(tag, "stopDecode");
        decodeEnabled = false;
        if (resultHandler != null) {
            resultHandler.removeMessages(1000);
            resultHandler.clearListener();
            resultHandler = null;
        }
        scanRect = null;
        decodedCodes.clear();
    }

    /**
     * 解码是否可以进行
     */
    public static boolean requireDecodeEnable(DecodeEngine engine) {
        return engine.decodeEnabled;
    }

    /**
     * Reopens both gates; after a success, pauseDecode or stopDecode, no further result is posted
     * until this is called.
     */
    public void resetDecode() {
        LibLog.info(tag, "decodeReset");
        decodeEnabled = true;
        decodeAllowed = true;
    }

    /**
     * 在线程池中尝试解码一帧
     *
     * @param usePreview 使用预览回调还是原始数据
     * @param source     模式以及数据提供对象
     */
    public void startDecode(final boolean usePreview, final DecodeSource source, OnScanListener listener) {
        scanListener = listener;
        LogUtils.error(tag, "ttttttt");
        //二维码不验证权限
        if (ScanType.qr != scanType) {
            if (!Constants.NetInfo.isHaveNet) {
                postTextResult("网络错误", 10002, 1);
                LogUtils.error(tag, "网络错误");
                return;
            }
            if (!SDKManager.getInstance().isAuthorization()) {
                postTextResult("秘钥未授权", 10003, 1);
                LogUtils.error(tag, "秘钥未授权");
                return;
            }
        }

        //异步执行解码
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Checked on the pool thread, so frames queued before a pause or stop are dropped
                // when they run.
                if (!requireDecodeEnable(DecodeEngine.this)) {
                    return;
                }
                // usePreview picks the preview frame, which is copied with copyPrefix, over the
                // camera frame, which may be cropped. Both then take the same mode switch.
                if (usePreview) {
                    PreviewFrame frame = source.getPreviewFrame();
                    byte[] frameBytes = convertPreview(DecodeEngine.this, frame);
                    try {

                        // The mode is read again here, so a setScanMode call made after queuing
                        // decides the path: QR goes through rotation and ZXing, and every other
                        // mode goes through crop-and-fit.
                        if (ScanType.qr != getScanType()) {
                            invokeDecodeFrame(DecodeEngine.this, frameBytes, frame.getWidth(), frame.getHeight(), getScanType());
                        } else {
                            invokeRotateDecode(DecodeEngine.this, frameBytes, frame.getWidth(), frame.getHeight(), getScanType());
                        }


                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    CameraFrame frame = source.getCameraFrame();
                    byte[] frameBytes = convertFrame(DecodeEngine.this, frame);
                    try {
                        if (ScanType.qr != getScanType()) {
                            invokeDecodeFrame(DecodeEngine.this, frameBytes, frame.getWidth(), frame.getHeight(), getScanType());
                        } else {
                            invokeRotateDecode(DecodeEngine.this, frameBytes, frame.getWidth(), frame.getHeight(), getScanType());
                        }

                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };


        // The future is discarded, so exceptions thrown by the task outside the two caught types
        // are not seen by the caller.
        ThreadPools.getInstance().getExecutor().submit(task);
    }

    /**
     * 对原始帧进行剪切
     */
    private byte[] toFrameBytes(CameraFrame f) {
        // When the data already holds exactly width*height luminance bytes, it is used directly.
        // Otherwise the crop rect is cut out of the full data buffer, using the data's own width
        // and height as its dimensions.
        int size = f.getHeight() * f.getWidth();
        byte[] original = f.getData();
        if (original.length != size) {
            return ImageCropper.extractRect(
                    f.getCropRect(), f.getDataWidth(), f.getDataHeight(), f.getData()
            );
        }
        // The same array as the frame's data, not a copy.
        return original;
    }

    private byte[] toPreviewBytes(PreviewFrame frame) {
        return ImageCropper.copyPrefix(
                frame.getData(), frame.getWidth(), frame.getHeight()
        );
    }

    /**
     * 对输入的原始数据进行裁剪后尝试解码
     *
     * @param original     原始数据
     * @param originWidth  原宽（高）
     * @param originHeight 原高（宽）
     */
    private void decodeFrame(byte[] original, int originWidth, int originHeight, ScanType type) {
        // The scan rectangle is cut from the frame, then brought toward a 720x720 patch. For a
        // non-square rectangle, cropSquare is applied first and the shorter side is used as the
        // square length. Either way, when that side is larger than the fit width the patch is cut
        // with a stride crop, and otherwise cropCenter is used.
        Rect scanRect = computeScanRect(originWidth, originHeight);
        byte[] scanned = ImageCropper.cropRect(original, originWidth, originHeight, scanRect);

        // 计算拟合后正方形区域尺寸
        int fit = 720;
        // fitRect is only used on the square branch; the non-square branch centers the fit square
        // on the shorter side instead.
        Rect fitRect = ImageCropper.centerRect(scanRect.width(), scanRect.height(), fit, fit);
        byte[] applied = null;
        byte[] decodePatch = null;

        if (scanRect.width() != scanRect.height()) {

            applied = ImageCropper.cropSquare(scanned, scanRect.width(), scanRect.height());
            int length = 0;
            // length is the shorter side; a 600x400 rectangle gives length 400.
            if (scanRect.width() > scanRect.height()) {
                length = scanRect.height();
            } else {
                length = scanRect.width();
            }
            Rect squareFitRect = ImageCropper.centerRect(length, length, fit, fit);
            // A tall rectangle uses its width as the row stride of the squared data, and a wide
            // one uses its height, which matches the shorter side.
            if (scanRect.height() > scanRect.width()) {
                if (scanRect.width() > squareFitRect.width()) {
                    decodePatch = ImageCropper.cropRectStride(applied, scanRect.width(), squareFitRect);
                } else {
                    decodePatch = ImageCropper.cropCenter(applied, scanRect.width(), scanRect.width(), squareFitRect);
                }
            } else {
                if (scanRect.height() > squareFitRect.width()) {
                    decodePatch = ImageCropper.cropRectStride(applied, scanRect.height(), squareFitRect);
                } else {

                    decodePatch = ImageCropper.cropCenter(applied, scanRect.height(), scanRect.height(), squareFitRect);

                }
            }


        } else {
            if (scanRect.width() > fitRect.width()) {
                decodePatch = ImageCropper.cropRect(scanned, scanRect.width(), scanRect.height(), fitRect);
            } else {
                decodePatch = ImageCropper.cropCenter(scanned, scanRect.width(), scanRect.height(), fitRect);
            }
        }

        // The longer frame side goes to DecodeManager; a 1280x720 frame passes 1280.
        int preview = originWidth;
        if (originWidth < originHeight) {
            preview = originHeight;
        }
        // Tests the static scanType rather than the type parameter.
        if (ScanType.qr != scanType){
            decodeBytes(decodePatch, preview, type);
        }

    }

    private void decodeBytes(byte[] decodePatch, int preview, ScanType type) {
        // False only in QR mode, set by setScanMode.
        if (!codeDecodeEnabled) {
            return;
        }
        long start = System.currentTimeMillis();
        String result = decodeManager.decode(decodePatch, preview, type.getValue());
        long spendTime = System.currentTimeMillis() - start;


        if (result != null) {
            // The class lock together with decodeAllowed makes sure that, of several pool threads
            // that succeed at the same time, only the first one clears the gates and posts.
            synchronized (DecodeEngine.class) {
                if (decodeAllowed) {
                    decodeEnabled = false;
                    decodeAllowed = false;
                    // In test builds with saving on, the patch is written as a 720x720 bitmap
                    // under external storage. The file name is built from the parsed code's dot
                    // spacing, drawing quality, vid and cid.
                    if (Constants.Test.isTest) {
                        if (Constants.DecodeImageInfo.isSave) {
                            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "priberio" + File.separator + "aaa";
                            CodeDrawingInfo drawingInfo = CodeParser.parseEncryptedCodeInfo(result);
                            String ds = drawingInfo.getDotSpacing();
                            String cd = drawingInfo.getCodeDrawingQuality();
                            Code code = drawingInfo.getCode();
                            String vid = code.getVid();
                            String cid = code.getCid();
                            ImageSaver.saveBitmap(decodePatch, 720, 720, path, System.currentTimeMillis() + "_" + ds + "_" + cd + "_" + vid + "_" + cid);
                        }
                    }
                    // Authenticity scans also post the raw text with state 2, in addition to the
                    // dispatched result.
                    if (type == ScanType.authenticIdentification) {
                        postTextResult(result, 2, type.getValue());
                    }
                    if (decodeResult == null) {
                        decodeResult = new ScanResult2();
                    }
                    decodeResult.setText(result);
                    decodeResult.setType(type);
                    // The timestamp field receives the time spent inside DecodeManager.decode, in
                    // milliseconds, not a clock time.
                    decodeResult.setTimestamp(spendTime);
                    decodeResult.setData(decodePatch);

                    dispatchResult(decodeResult);
                }
            }
        }
    }


    /**
     * 对输入的原始数据进行裁剪后尝试解码
     *
     * @param original 原始数据
     * @param scope    裁剪区域
     */
    private synchronized void decodeQrCode(byte[] original, Rect scope, ScanType type) {
        int width = scope.width();
        int height = scope.height();
        PlanarYUVLuminanceSource source;

        // Width and height are passed swapped because the rotated patch is scope.height() pixels
        // wide and scope.width() pixels tall.
        source = new PlanarYUVLuminanceSource(original,
                height, width, 0, 0, height, width, false);


        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // decodeWithState throws NotFoundException when no code is found; that case is only
            // printed, and nothing is posted.
            String text = reader.decodeWithState(bitmap).getText();
            if (text != null) {
                synchronized (DecodeEngine.class) {
                    if (decodeAllowed) {
                        decodeEnabled = false;
                        decodeAllowed = false;
                        postTextResult(text, 1, type.getValue());
                    }
                }
            }
        } catch (NotFoundException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the shared reader starts clean for the next
            // frame; the synchronized method keeps two pool threads from using it at once.
            reader.reset();
        }
    }

    /**
     * 获取单例
     */
    public static DecodeEngine getInstance() {

        // The unlocked first check skips the lock once the instance exists, and the second check
        // inside the lock keeps two racing threads from each building one.
        if (instance == null) {
            synchronized (DecodeEngine.class) {
                if (instance == null) {
                    instance = new DecodeEngine();
                }
            }
        }
        return instance;
    }

    public void dispatchResult(ScanResult2 result) {
        dispatcher.onDecodeInfo(this, result);
    }

    /**
     * Also used for error texts such as the network and authorization failures, with states 10002
     * and 10003.
     */
    public void postTextResult(String text, int state, int type) {
        scanResult.result = text;
        scanResult.state = state;
        scanResult.scanType = type;
        sendResult(scanResult);

    }


    public void postResult(int state, String result, int type) {
        scanResult.result = result;
        scanResult.state = state;
        scanResult.scanType = type;
        sendResult(scanResult);
    }


    public void postTestResult(int state, String result, int type, TestInfo testInfo) {
        scanResult.result = result;
        scanResult.state = state;
        scanResult.scanType = type;
        scanResult.testInfo = testInfo;
        sendResult(scanResult);
    }

    /**
     * The handler is created at most once between stops, using whatever scanListener startDecode
     * last stored.
     */
    synchronized public void sendResult(ScanResult result) {
        if (resultHandler == null) {
            resultHandler = new ScanResultHandler(scanListener);
        }
        Message message = resultHandler.obtainMessage(1000, result);
        resultHandler.sendMessage(message);
    }

    /**
     * An unknown mode falls back to tracing with code decoding enabled, just like the trace-source
     * mode.
     */
    synchronized public void setScanMode(int mode) {
        switch (mode) {
            case Constants.DecodeConstant.DECODE_MODE_TRAC_SOURCE:

                codeDecodeEnabled = true;
                scanType = ScanType.tracing;
                break;
            case Constants.DecodeConstant.DECODE_MODE_ANTI_COUNTERFEITING:
                codeDecodeEnabled = true;
                scanType = ScanType.authenticIdentification;
                break;
            case Constants.DecodeConstant.DECODE_MODE_QR:
                // QR mode switches off the DecodeManager path, so decodeBytes returns at once.
                codeDecodeEnabled = false;
                scanType = ScanType.qr;
                break;
            default:
                codeDecodeEnabled = true;
                scanType = ScanType.tracing;
                break;
        }

    }


    /**
     * A null info is ignored and keeps the previous values. The cached scanRect is not cleared
     * here, so new screen info takes effect only after stopDecode.
     */
    synchronized public void setScreenInfo(ScreenInfo info) {
        if (info != null) {
            LibLog.info(tag, "ScreenInfo");
            previewSize = info.getPreviewSize();
            scanningFrame = info.getScanningFrameInfo();
        }
    }

    synchronized private Rect computeScanRect(int originWidth, int originHeight) {
        // Without screen info, the whole frame is scanned.
        if (previewSize == null || scanningFrame == null) {
            LibLog.error(tag, "id 失败");
            return new Rect(0, 0, originWidth, originHeight);
        }
        // The cache is returned whatever frame size is passed, so all frames until stopDecode
        // share the first rectangle.
        if (scanRect != null) {
            return scanRect;
        }
        int cameraWidth = previewSize.x;
        int cameraHeight = previewSize.y;
        int left = scanningFrame.left;
        int top = scanningFrame.top;
        int tmp;
        int w = scanningFrame.width();
        int h = scanningFrame.height();
        // A portrait preview size is turned landscape, with left/top and width/height swapped to match.
        if (cameraWidth < cameraHeight) {
            tmp = cameraWidth;
            cameraWidth = cameraHeight;
            cameraHeight = tmp;
            tmp = left;
            left = top;
            top = tmp;
            tmp = w;
            w = h;
            h = tmp;
        }
        // Screen coordinates are scaled to frame pixels with integer division. For example,
        // preview 1080x1920 and frame left 100, top 400, 600x600 swap to 1920x1080 with left 400,
        // top 100. On a 1280x720 frame this gives left 400*1280/1920=266, top 100*720/1080=66 and
        // size 400x400, so Rect(266,66,666,466).
        left = left * originWidth / cameraWidth;
        top = top * originHeight / cameraHeight;
        w = w * originWidth / cameraWidth;
        h = h * originHeight / cameraHeight;
        scanRect = new Rect(left, top, left + w, top + h);
        return scanRect;
    }

    public static ScanType getScanType() {

        return scanType;
    }

    public static byte[] convertFrame(DecodeEngine engine, CameraFrame f) {

        return engine.toFrameBytes(f);
    }

    /**
     * Static bridges that let the anonymous task call the private instance methods.
     */
    public static void invokeDecodeFrame(DecodeEngine engine, byte[] original, int originWidth, int originHeight, ScanType type) throws ExecutionException, InterruptedException {


        engine.decodeFrame(original, originWidth, originHeight, type);
    }

    public static void invokeRotateDecode(DecodeEngine engine, byte[] original, int originWidth, int originHeight, ScanType type) throws ExecutionException, InterruptedException {


        engine.rotateAndDecode(original, originWidth, originHeight, type);
    }

    private void rotateAndDecode(byte[] original, int originWidth, int originHeight, ScanType type) {
        Rect scanRect = computeScanRect(originWidth, originHeight);
        byte[] decodePatch = ImageCropper.cropRect(original, originWidth, originHeight, scanRect);
        // rotated is sized from the patch, which must hold width*height bytes.
        byte[] rotated = new byte[decodePatch.length];
        // Rotates clockwise by 90 degrees into an image scanRect.height() wide. The pixel at row
        // i, column j lands at row j, column height-1-i. With a 3x2 patch, pixel (0,0) goes to
        // index 2*0+2-0-1=1, which is row 0, column 1.
        for (int i = 0; i < scanRect.height(); i++) {
            for (int j = 0; j < scanRect.width(); j++) {
                //顺时针90
                rotated[scanRect.height() * j + scanRect.height() - i - 1] = decodePatch[scanRect.width() * i + j];

            }
        }

        // Only QR mode reaches this method from startDecode, so decodeQrCode is the path taken.
        if (ScanType.qr == type) {
            decodeQrCode(rotated, scanRect, type);
        }

    }

    public static byte[] convertPreview(DecodeEngine engine, PreviewFrame p) {
        return engine.toPreviewBytes(p);

    }


}
