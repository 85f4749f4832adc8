// Stand-in for the Tencent interactive whiteboard (com.tencent.teduboard.TEduBoardController).
// The real board is an H5 page kept in sync through IM; here it is a plain local View for one user:
// the controller keeps the files, their boards (pages), the current page and the pen strokes and
// images on each page, draws the strokes, and reports each change through the registered callbacks.
package com.tencent.teduboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TEduBoardController {
    private static final String DEFAULT_FILE_ID = "#DEFAULT";
    private static final int TOOL_TYPE_PEN = 1;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<TEduBoardCallback> mCallbacks = new CopyOnWriteArrayList<>();

    private BoardView mView;
    private boolean mInit;
    private boolean mDrawEnable = true;
    private int mToolType = TOOL_TYPE_PEN;
    private TEduBoardColor mBrushColor = new TEduBoardColor(255, 0, 0, 255);
    private int mBrushThin = 100;
    private TEduBoardColor mTextColor = new TEduBoardColor(0, 0, 0, 255);
    private int mTextSize = 320;

    private final List<TEduBoardFileInfo> mFiles = new ArrayList<>();
    // board ids of each file, in page order; the page each file is showing
    private final Map<String, List<String>> mFileBoards = new HashMap<>();
    private final Map<String, Integer> mFilePage = new HashMap<>();
    // strokes and elements on each board, oldest first
    private final Map<String, List<Element>> mBoardElements = new HashMap<>();
    private String mCurrentFileId;
    private int mNextId;

    public TEduBoardController(Context context) {
        mContext = context;
    }

    public static String getVersion() {
        return TEduBoardConstants.WEB_VERSION;
    }

    // There is no resource CDN here, so the board keeps no download cache.
    public static boolean enableCache() {
        return false;
    }

    public void addCallback(TEduBoardCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(TEduBoardCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * authParam and roomId are not read, and of initParam only brushColor and drawEnable are; the
     * SDK logs in with the credentials and joins the room's board.
     */
    public void init(TEduBoardAuthParam authParam, int roomId, TEduBoardInitParam initParam) {
        resetState();
        if (initParam != null) {
            if (initParam.brushColor != null) {
                mBrushColor = initParam.brushColor;
            }
            mDrawEnable = initParam.drawEnable;
        }
        mView = new BoardView(mContext);
        addFile(DEFAULT_FILE_ID, "", null, 1);
        mCurrentFileId = DEFAULT_FILE_ID;
        mInit = true;
        // the page loads asynchronously; a lone user has no history to sync
        mHandler.post(() -> {
            if (!mInit) {
                return;
            }
            for (TEduBoardCallback callback : mCallbacks) {
                callback.onTEBInit();
            }
            for (TEduBoardCallback callback : mCallbacks) {
                callback.onTEBHistroyDataSyncCompleted();
            }
        });
    }

    public void uninit() {
        mInit = false;
        mView = null;
        resetState();
    }

    public View getBoardRenderView() {
        return mView;
    }

    public void setDrawEnable(boolean enable) {
        mDrawEnable = enable;
    }

    public void setToolType(int type) {
        mToolType = type;
    }

    public void setBrushColor(TEduBoardColor color) {
        mBrushColor = color;
    }

    public void setBrushThin(int thin) {
        mBrushThin = thin;
    }

    public void setTextColor(TEduBoardColor color) {
        mTextColor = color;
    }

    public void setTextSize(int size) {
        mTextSize = size;
    }

    public List<TEduBoardFileInfo> getFileInfoList() {
        return new ArrayList<>(mFiles);
    }

    /** Adds a blank page after the current one in the current file; returns its board id. */
    public String addBoard(String url, int backgroundMode, int fitMode, boolean needSwitch) {
        // url, backgroundMode and fitMode are not read, so the new page stays blank where the SDK
        // would show url as its background.
        if (!mInit) {
            return null;
        }
        String boardId = "board_" + (++mNextId);
        List<String> boards = mFileBoards.get(mCurrentFileId);
        int index = mFilePage.get(mCurrentFileId) + 1;
        boards.add(index, boardId);
        mBoardElements.put(boardId, new ArrayList<>());
        List<String> added = new ArrayList<>();
        added.add(boardId);
        for (TEduBoardCallback callback : mCallbacks) {
            callback.onTEBAddBoard(added, boardId);
        }
        if (needSwitch) {
            gotoPage(index);
        }
        return boardId;
    }

    /** Adds a transcoded courseware file, one page per transcoded page; returns its file id. */
    public String addTranscodeFile(TEduBoardTranscodeFileResult result, boolean needSwitch) {
        // result.url is kept only as the file's downloadUrl and its slides are never loaded; a
        // pages value of 0 or less still gives one page.
        if (!mInit || result == null) {
            return null;
        }
        String fileId = "file_" + (++mNextId);
        addFile(fileId, result.title, result.url, Math.max(1, result.pages));
        for (TEduBoardCallback callback : mCallbacks) {
            callback.onTEBAddTranscodeFile(fileId);
        }
        if (needSwitch) {
            switchFile(fileId);
        }
        return fileId;
    }

    public void switchFile(String fileId) {
        if (!mInit || !mFileBoards.containsKey(fileId)) {
            return;
        }
        mCurrentFileId = fileId;
        for (TEduBoardCallback callback : mCallbacks) {
            callback.onTEBSwitchFile(fileId);
        }
        gotoPage(mFilePage.get(fileId));
    }

    public void prevStep() {
        if (mInit && mFilePage.get(mCurrentFileId) > 0) {
            gotoPage(mFilePage.get(mCurrentFileId) - 1);
        }
    }

    public void nextStep() {
        if (mInit && mFilePage.get(mCurrentFileId) < mFileBoards.get(mCurrentFileId).size() - 1) {
            gotoPage(mFilePage.get(mCurrentFileId) + 1);
        }
    }

    /** Adds an element (type 1: image at the given path) to the current page; returns its id. */
    public String addElement(int type, String value) {
        if (!mInit) {
            return null;
        }
        // The element is kept and reported, but only pen strokes are drawn, so an image added here
        // never appears, unlike on the SDK's board.
        Element element = new Element("element_" + (++mNextId), type);
        element.value = value;
        currentElements().add(element);
        for (TEduBoardCallback callback : mCallbacks) {
            callback.onTEBAddElement(element.id, type, mCurrentFileId);
        }
        changed();
        return element.id;
    }

    /**
     * Drops the newest stroke or element of the current page; there is no redo here, and
     * onTEBRedoStatusChanged is never reported, unlike in the SDK.
     */
    public void undo() {
        List<Element> elements = currentElements();
        if (elements != null && !elements.isEmpty()) {
            elements.remove(elements.size() - 1);
            changed();
        }
    }

    /**
     * clearBackground is not read; pages here have no background to clear.
     */
    public void clear(boolean clearBackground) {
        List<Element> elements = currentElements();
        if (elements != null && !elements.isEmpty()) {
            elements.clear();
            changed();
        }
    }

    private void resetState() {
        mFiles.clear();
        mFileBoards.clear();
        mFilePage.clear();
        mBoardElements.clear();
        mCurrentFileId = null;
    }

    private void addFile(String fileId, String title, String url, int pages) {
        TEduBoardFileInfo info = new TEduBoardFileInfo();
        info.fileId = fileId;
        info.title = title;
        info.downloadUrl = url;
        mFiles.add(info);
        List<String> boards = new ArrayList<>();
        for (int i = 0; i < pages; i++) {
            String boardId = "board_" + (++mNextId);
            boards.add(boardId);
            mBoardElements.put(boardId, new ArrayList<>());
        }
        mFileBoards.put(fileId, boards);
        mFilePage.put(fileId, 0);
    }

    private void gotoPage(int index) {
        List<String> boards = mFileBoards.get(mCurrentFileId);
        mFilePage.put(mCurrentFileId, index);
        for (TEduBoardCallback callback : mCallbacks) {
            callback.onTEBGotoBoard(boards.get(index), mCurrentFileId);
            callback.onTEBGotoStep(index + 1, boards.size());
        }
        changed();
    }

    private List<Element> currentElements() {
        if (mCurrentFileId == null) {
            return null;
        }
        String boardId = mFileBoards.get(mCurrentFileId).get(mFilePage.get(mCurrentFileId));
        return mBoardElements.get(boardId);
    }

    private void changed() {
        List<Element> elements = currentElements();
        boolean canUndo = elements != null && !elements.isEmpty();
        for (TEduBoardCallback callback : mCallbacks) {
            callback.onTEBUndoStatusChanged(canUndo);
        }
        if (mView != null) {
            mView.invalidate();
        }
    }

    /** A stroke (path) or an added element on one page. */
    private static class Element {
        final String id;
        final int type;
        String value;
        Path path;
        int color;
        float width;

        Element(String id, int type) {
            this.id = id;
            this.type = type;
        }
    }

    /**
     * The board surface: white, showing the current page's pen strokes (and a courseware page's title
     * and number); draws with the pen tool.
     */
    private class BoardView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Element mStroke;

        BoardView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            mText.setColor(Color.GRAY);
            mText.setTextAlign(Paint.Align.CENTER);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // a courseware file's page (its H5 slide is not rendered here): its title and page number
            if (mCurrentFileId != null && !DEFAULT_FILE_ID.equals(mCurrentFileId)) {
                for (TEduBoardFileInfo info : mFiles) {
                    if (info.fileId.equals(mCurrentFileId)) {
                        // in the right half, clear of the tools a classroom lays over the board's left
                        mText.setTextSize(getHeight() / 12f);
                        mText.setTextSize(Math.min(getHeight() / 12f, getHeight() / 12f * getWidth() / 2f / mText.measureText(info.title)));
                        canvas.drawText(info.title, getWidth() * 0.62f, getHeight() / 2f, mText);
                        canvas.drawText((mFilePage.get(mCurrentFileId) + 1) + " / " + mFileBoards.get(mCurrentFileId).size(),
                                getWidth() * 0.62f, getHeight() / 2f + getHeight() / 8f, mText);
                    }
                }
            }
            List<Element> elements = currentElements();
            if (elements == null) {
                return;
            }
            for (Element element : elements) {
                if (element.path != null) {
                    mPaint.setColor(element.color);
                    mPaint.setStrokeWidth(element.width);
                    canvas.drawPath(element.path, mPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only the pen draws here; under any other tool, such as the eraser or text, the view
            // takes no touches, whereas the SDK acts on them.
            if (!mInit || !mDrawEnable || mToolType != TOOL_TYPE_PEN) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStroke = new Element("element_" + (++mNextId), 0);
                    mStroke.path = new Path();
                    mStroke.path.moveTo(event.getX(), event.getY());
                    mStroke.color = mBrushColor.toArgb();
                    mStroke.width = Math.max(1f, mBrushThin * getHeight() / 10000f);
                    currentElements().add(mStroke);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mStroke != null) {
                        mStroke.path.lineTo(event.getX(), event.getY());
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mStroke != null) {
                        mStroke.path.lineTo(event.getX(), event.getY());
                        mStroke = null;
                        changed();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    public static class TEduBoardColor {
        private final int mRed;
        private final int mGreen;
        private final int mBlue;
        private final int mAlpha;

        public TEduBoardColor(int red, int green, int blue, int alpha) {
            mRed = red;
            mGreen = green;
            mBlue = blue;
            mAlpha = alpha;
        }

        /** From a 0xAARRGGBB value. */
        public TEduBoardColor(int argb) {
            this(Color.red(argb), Color.green(argb), Color.blue(argb), Color.alpha(argb));
        }

        int toArgb() {
            return Color.argb(mAlpha, mRed, mGreen, mBlue);
        }
    }

    public static class TEduBoardAuthParam {
        public int sdkAppId;
        public String userId;
        public String userSig;

        public TEduBoardAuthParam(int sdkAppId, String userId, String userSig) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
        }
    }

    public static class TEduBoardInitParam {
        public TEduBoardColor brushColor;
        public String ratio = "16:9";
        public boolean drawEnable = true;
    }

    public static class TEduBoardFileInfo {
        public String fileId;
        public String title;
        public String downloadUrl;
    }

    public static class TEduBoardTranscodeFileResult {
        public String url;
        public String resolution;
        public int pages;
        public String taskid;
        public String title;
        public String thumbnailResolution;
    }

    /** An element on the board as reported to selection callbacks (none are reported here). */
    public static class ElementItem {
    }

    /**
     * Of these, the controller here only ever calls onTEBInit, onTEBHistroyDataSyncCompleted,
     * onTEBAddBoard, onTEBAddTranscodeFile, onTEBSwitchFile, onTEBGotoBoard, onTEBGotoStep,
     * onTEBAddElement and onTEBUndoStatusChanged; the rest are never raised, whereas the SDK
     * raises them as the board changes.
     */
    public interface TEduBoardCallback {
        void onTEBAddBoard(List<String> boardIdList, String currentBoardId);

        void onTEBAddElement(String id, int type, String fileId);

        void onTEBAddImageElement(String url);

        void onTEBAddImagesFile(String fileId);

        void onTEBAddTranscodeFile(String fileId);

        void onTEBAudioStatusChanged(String id, int status, float duration, float currentTime);

        void onTEBBackgroundH5StatusChanged(String boardId, String url, int status);

        void onTEBClassGroupStatusChanged(boolean enable, String classGroupId, int operationType, String message);

        void onTEBCursorPositionChanged(Point point);

        void onTEBDeleteBoard(List<String> boardIdList, String fileId);

        void onTEBDeleteElement(List<String> elementIdList);

        void onTEBDeleteFile(String fileId);

        void onTEBElementPositionChange(List<ElementItem> elementItemList);

        void onTEBError(int code, String msg);

        void onTEBFileTranscodeProgress(String path, String errorCode, String errorMsg, TEduBoardTranscodeFileResult result);

        void onTEBFileUploadProgress(String path, int currentBytes, int totalBytes, int uploadSpeed, float percent);

        void onTEBFileUploadStatus(String path, int status, int code, String statusMsg);

        void onTEBGotoBoard(String boardId, String fileId);

        void onTEBGotoStep(int currentStep, int totalStep);

        void onTEBH5FileStatusChanged(String fileId, int status);

        void onTEBH5PPTStatusChanged(int status, String fileId, String message);

        void onTEBHistroyDataSyncCompleted();

        void onTEBImageElementStatusChanged(int status, String currentBoardId, String imgUrl, String currentImgUrl);

        void onTEBImageStatusChanged(String boardId, String url, int status);

        void onTEBInit();

        void onTEBMathGraphEvent(int code, String boardId, String graphId, String message);

        void onTEBOfflineWarning(int count);

        void onTEBPermissionChanged(List<String> userIdList, Map<String, List<String>> permissions);

        void onTEBPermissionDenied(String permission);

        void onTEBRectSelected();

        void onTEBRedoStatusChanged(boolean canRedo);

        void onTEBRefresh();

        void onTEBScrollChanged(String boardId, int trigger, double scrollLeft, double scrollTop, double scale);

        void onTEBSelectElement(List<ElementItem> elementItemList);

        void onTEBSetBackgroundImage(String url);

        void onTEBSnapshot(String path, int code, String msg);

        void onTEBSwitchFile(String fileId);

        void onTEBSyncData(String data);

        void onTEBTextElementStatusChange(String status, String id, String value, int left, int top);

        void onTEBTextElementWarning(String code, String message);

        void onTEBUndoStatusChanged(boolean canUndo);

        void onTEBVideoStatusChanged(String fileId, int status, float progress, float duration);

        void onTEBWarning(int code, String msg);

        void onTEBZoomDragStatus(String fileId, int scale, int xOffset, int yOffset);
    }
}
